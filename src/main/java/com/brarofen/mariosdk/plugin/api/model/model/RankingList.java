package com.brarofen.mariosdk.plugin.api.model.model;

import java.util.List;

/**
 * getWholeListSize counts the entire ranking list, which can exceed the entries returned.
 */
public interface RankingList {
  /**
   * Ranking list的对应ID
   * 
   * @return
   */
  public long getRankingListId();

  /**
   * 整个Ranking list的大小
   * 
   * @return
   */
  public long getWholeListSize();

  /**
   * 该ranking list对应的ranking entity的集合
   * 
   * @return
   */
  public List<Ranking> getRankingList();
}
