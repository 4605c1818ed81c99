package com.brarofen.mariosdk.plugin.api.model.model;

/**
 * Unlike InviterHistory, this exposes no account type for reading getId.
 */
public interface Inviter {

  /**
   * @return 不同的账号类型用户id的值
   */
  public String getId();

  /**
   * @return 用户头像url
   */
  public String getAvatar();

  /**
   * @return 用户的豌豆荚昵称
   */
  public String getWdjNick();
}
