package com.brarofen.mariosdk.plugin.api.model.callback;

/**
 * Hears that the session has ended.
 */
public interface OnLogoutFinishedListener {

  public void onLogoutFinished();
}
