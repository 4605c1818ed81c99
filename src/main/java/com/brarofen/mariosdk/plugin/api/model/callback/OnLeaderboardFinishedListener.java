package com.brarofen.mariosdk.plugin.api.model.callback;

/**
 * Hears that the SDK's screen has closed.
 */
public interface OnLeaderboardFinishedListener {

  public void onFinished();
}
