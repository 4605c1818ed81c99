/*
 * Holds the query settings for fetching one ranking list: its id plus the time span, score kind
 * and player scope. Instances come only from the nested Builder, and its create fills any unset
 * choice with a default. A params object read through its getters therefore never returns a null
 * enum.
 */
package com.brarofen.mariosdk.plugin.api.model;

public class RankingListParams {

  public static enum SpanType {
    HISTORY, WEEKLY
  }

  public static enum ScoreType {
    HIGH_SCORE, TOTAL_SCORE
  }

  public static enum PlayerType {
    GLOBAL_PLAYER, FRIENDS
  }

  private long rankingListId;
  private SpanType spanType;
  private ScoreType scoreType;
  private PlayerType playerType;

  private RankingListParams(long rankingListId, SpanType spanType, ScoreType scoreType,
      PlayerType playerType) {
    this.rankingListId = rankingListId;
    this.spanType = spanType;
    this.scoreType = scoreType;
    this.playerType = playerType;
  }

  public long getRankingListId() {
    return rankingListId;
  }

  public SpanType getSpanType() {
    return spanType;
  }

  public ScoreType getScoreType() {
    return scoreType;
  }

  public PlayerType getPlayerType() {
    return playerType;
  }

  /**
   * Collects choices in any order; each setter returns the builder so calls can chain.
   */
  public static class Builder {

    private long rankingListId;
    private SpanType spanType;
    private ScoreType scoreType;
    private PlayerType playerType;

    public Builder(long rankingListId) {
      this.rankingListId = rankingListId;
    }

    public Builder setSpanType(SpanType spanType) {
      this.spanType = spanType;
      return this;
    }

    public Builder setScoreType(ScoreType scoreType) {
      this.scoreType = scoreType;
      return this;
    }

    public Builder setPlayerType(PlayerType playerType) {
      this.playerType = playerType;
      return this;
    }

    /**
     * Unset fields become HISTORY, HIGH_SCORE and GLOBAL_PLAYER, and these defaults are written
     * into the builder itself, so a later create on the same builder keeps them.
     */
    public RankingListParams create() {
      if (spanType == null) {
        spanType = SpanType.HISTORY;
      }
      if (scoreType == null) {
        scoreType = ScoreType.HIGH_SCORE;
      }
      if (playerType == null) {
        playerType = PlayerType.GLOBAL_PLAYER;
      }
      return new RankingListParams(rankingListId, spanType, scoreType, playerType);
    }
  }

}
