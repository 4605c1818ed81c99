package com.brarofen.mariosdk.plugin.api.model.model;

/**
 * Read-only view of one achievement. Progress is a current value against a goal value, both long.
 * Points are what unlocking earns.
 */
public interface Achievement {

  /**
   * @return 成就ID
   */
  public String getAchievementId();

  /**
   * @return 成就标题
   */
  public String getTitle();

  /**
   * @return 成就描述
   */
  public String getDescription();

  /**
   * @return 图标URL
   */
  public String getIconUrl();

  /**
   * 成就类型
   * 
   * @return
   */
  public AchievementType getAchievementType();

  /**
   * @return 成就状态
   */
  public AchievementStatus getStatus();

  /**
   * @return 当前达到的进度值
   */
  public long getCurrentProgressValue();

  /**
   * @return 预期的进度目标值
   */
  public long getProgressGoalValue();

  /**
   * @return 成就解锁得到的点数
   */
  public long getPoints();

  /**
   * @return 第一次解锁的时间
   */
  public long getFirstTime();

  /**
   * @return 最近一次解锁的时间
   */
  public long getLastTime();
}
