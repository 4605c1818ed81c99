package com.brarofen.mariosdk.plugin.api.model.model;

/**
 * Minimal player view: id, remark used as the nickname, and avatar URL.
 */
public interface PlayerMiniPofileModel {

  /**
   * @return 用户id
   */
  public String getId();

  /**
   * @return 用户备注（昵称）
   */
  public String getRemark();

  /**
   * @return 用户头像url
   */
  public String getAvatar();
}
