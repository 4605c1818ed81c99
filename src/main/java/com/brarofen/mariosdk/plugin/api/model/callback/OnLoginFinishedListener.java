/*
 * Callback pair reporting a login's outcome, with a code and message on failure.
 */
package com.brarofen.mariosdk.plugin.api.model.callback;

public interface OnLoginFinishedListener {
  public void onLoginSuccess();

  public void onLoginFailed(int errorCode, String msg);
}
