/*
 * Callback for a status update on a batch of messages: success and failure each receive a list of
 * MessageStatusModel, and failure also gets a WandouGamesError.
 */
package com.brarofen.mariosdk.plugin.api.model.callback;

import com.brarofen.mariosdk.plugin.api.model.model.MessageStatusModel;
import com.brarofen.mariosdk.plugin.api.model.model.result.WandouGamesError;

import java.util.List;

public interface OnMessageStatusUpdatedListener {

  /**
   * 状态更新成功
   * 
   * @param messages
   */
  public void onMessageStatusUpdatedSuccess(List<MessageStatusModel> messages);

  /**
   * 状态更新失败
   * 
   * @param messages
   * @param exception
   */
  public void onMessageStatusUpdatedFailed(List<MessageStatusModel> messages,
      WandouGamesError exception);
}
