package com.brarofen.mariosdk.plugin.api.model.model;

/**
 * HIDDEN until revealed or unlocked.
 */
public enum AchievementStatus {
  HIDDEN, REVEALED, UNLOCKED
}
