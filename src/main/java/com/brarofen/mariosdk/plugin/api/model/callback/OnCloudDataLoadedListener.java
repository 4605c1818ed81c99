package com.brarofen.mariosdk.plugin.api.model.callback;

import com.brarofen.mariosdk.plugin.api.model.model.result.CloudDataResult;
import com.brarofen.mariosdk.plugin.api.model.model.result.WandouGamesError;

/**
 * Both callbacks pass back the key, which lets one listener tell concurrent loads apart.
 */
public interface OnCloudDataLoadedListener {

  /**
   * 拉取成功
   *
   * @param key
   * @param cloudDataResult 云数据
   */
  public void onLoadedSuccess(String key, CloudDataResult cloudDataResult);

  /**
   * 拉取失败
   *
   * @param key
   * @param error 错误信息
   */
  public void onLoadedFailed(String key, WandouGamesError error);

}
