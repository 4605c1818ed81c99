package com.brarofen.mariosdk.plugin.api.model.callback;

import com.brarofen.mariosdk.plugin.api.model.model.result.ConflictResult;
import com.brarofen.mariosdk.plugin.api.model.model.result.WandouGamesError;

/**
 * Failure carries the key, the error and a ConflictResult with the source and target data of a
 * save conflict.
 */
public interface OnCloudDataSavedListener {

  /**
   * 保存成功
   *
   * @param key
   */
  public void onSavedSuccess(String key);

  /**
   * 保存失败
   *
   * @param key
   * @param error 错误信息
   * @param conflictResult 云存档冲突的源数据和目标数据
   */
  public void onSavedFailed(String key, WandouGamesError error, ConflictResult conflictResult);
}
