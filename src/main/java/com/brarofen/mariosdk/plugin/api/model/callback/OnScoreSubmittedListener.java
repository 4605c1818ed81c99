package com.brarofen.mariosdk.plugin.api.model.callback;

import com.brarofen.mariosdk.plugin.api.model.model.result.WandouGamesError;

/**
 * Both callbacks pass back the ranking list id and score; on failure the error comes first.
 */
public interface OnScoreSubmittedListener {
  /**
   * 提交成功
   * 
   * @param rankingListId
   * @param score
   */
  public void onScoreSubmittedSuccess(long rankingListId, double score);

  /**
   * 提交失败
   * 
   * @param error
   * @param rankingListId
   * @param score
   */
  public void onScoreSubmittedFailed(WandouGamesError error, long rankingListId, double score);
}
