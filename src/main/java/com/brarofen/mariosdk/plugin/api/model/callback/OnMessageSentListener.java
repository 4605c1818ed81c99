package com.brarofen.mariosdk.plugin.api.model.callback;

import com.brarofen.mariosdk.plugin.api.model.model.WandouMessage;
import com.brarofen.mariosdk.plugin.api.model.model.result.WandouGamesError;

/**
 * Both outcomes pass back the WandouMessage that was sent, so results can be matched to messages.
 */
public interface OnMessageSentListener {

  /**
   * 消息发送成功
   *
   * @param message 发送的消息
   */
  public void onMessageSentSuccess(WandouMessage message);

  /**
   * 消息发送失败
   *
   * @param message 发送的消息
   * @param exception 异常
   */
  public void onMessageSentFailed(WandouMessage message, WandouGamesError exception);
}
