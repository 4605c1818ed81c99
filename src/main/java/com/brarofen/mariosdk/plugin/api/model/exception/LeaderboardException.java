package com.brarofen.mariosdk.plugin.api.model.exception;

/**
 * No ranking could be read: signed out, no score on that list, or a failed call.
 */
public class LeaderboardException extends Exception {

  public LeaderboardException(String message) {
    super(message);
  }
}
