package com.brarofen.mariosdk.plugin.api.model.callback;

import com.brarofen.mariosdk.plugin.api.model.model.Invitee;
import com.brarofen.mariosdk.plugin.api.model.model.result.WandouGamesError;

/**
 * Both outcomes pass back the Invitee the invite was meant for; failure adds the error.
 */
public interface OnInviteSentListener {

  /**
   * 邀请发送成功
   *
   * @param invitee 邀请对象
   */
  public abstract void sentSuccess(Invitee invitee);

  /**
   * 邀请发送失败
   *
   * @param invitee 邀请对象
   * @param exception 异常
   */
  public abstract void sentFailed(Invitee invitee, WandouGamesError exception);
}
