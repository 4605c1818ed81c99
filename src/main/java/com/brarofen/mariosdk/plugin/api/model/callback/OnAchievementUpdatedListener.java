package com.brarofen.mariosdk.plugin.api.model.callback;

import com.brarofen.mariosdk.plugin.api.model.model.result.WandouGamesError;

/**
 * Both callbacks pass back the achievement id, so one listener can serve several achievements.
 */
public interface OnAchievementUpdatedListener {
  /**
   * 更新成功
   *
   * @param achievementId
   * @param isNewlyUnlocked 该成就是新点亮的，为true
   */
  public void onUpdatedSuccess(String achievementId, boolean isNewlyUnlocked);

  /**
   * 更新失败
   *
   * @param achievementId
   * @param error 错误信息
   */
  public void onUpdatedFailed(String achievementId, WandouGamesError error);
}
