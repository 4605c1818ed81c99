package com.brarofen.mariosdk.plugin.api.model.model;

/**
 * STANDARD unlocks at once; INCREMENTAL unlocks when its steps reach the goal.
 */
public enum AchievementType {
  STANDARD, INCREMENTAL
}
