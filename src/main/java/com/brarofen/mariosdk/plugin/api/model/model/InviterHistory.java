package com.brarofen.mariosdk.plugin.api.model.model;

/**
 * getId is the inviting user's id under the account type from getIdtype.
 */
public interface InviterHistory {

  /**
   * @return 账号类型
   */
  public AccountType getIdtype();

  /**
   * @return 邀请该用户的用户在该账号类型下的id值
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
