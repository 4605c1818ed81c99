package com.brarofen.mariosdk.plugin.api.model.model;

/**
 * One entry of a ranking list: its rank, its score as a double, and the player.
 */
public interface Ranking {

  /**
   * Ranking在排行榜中的排名
   *
   * @return
   */
  public long getRank();

  /**
   * Ranking在排行榜中的分数
   *
   * @return
   */
  public double getScore();

  /**
   * 该Ranking对应的用户实体
   *
   * @return
   */
  public WandouPlayer getPlayer();
}
