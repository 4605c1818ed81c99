package com.brarofen.mariosdk.plugin.api.model.model;

/**
 * 用户实体
 */
public interface WandouPlayer {

  /**
   * @return 用户id
   */
  public String getId();

  /**
   * @return 用户昵称
   */
  public String getNick();

  /**
   * @return 用户头像url
   */
  public String getAvatar();
}
