package com.brarofen.mariosdk.plugin.api.model.model;

/**
 * getId only makes sense together with getIdtype, because the id value depends on the account
 * type.
 */
public interface Invitee {

  /**
   * @return 账号类型
   */
  public AccountType getIdtype();

  /**
   * @return 不同的账号类型用户id的值
   */
  public String getId();

  /**
   * @return 备注
   */
  public String getRemark();

  /**
   * @return 用户头像url
   */
  public String getAvatar();

  /**
   * @return 用户的豌豆荚nick
   */
  public String getWdjNick();
}
