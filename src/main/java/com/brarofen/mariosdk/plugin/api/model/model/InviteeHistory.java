package com.brarofen.mariosdk.plugin.api.model.model;

/**
 * As with Invitee, read getId together with getIdtype. There is no remark here.
 */
public interface InviteeHistory {

  /**
   * @return 账号类型
   */
  public AccountType getIdtype();

  /**
   * @return 不同的账号类型用户id的值
   */
  public String getId();

  /**
   * @return 用户头像url
   */
  public String getAvatar();

  /**
   * @return 用户的昵称
   */
  public String getWdjNick();
}
