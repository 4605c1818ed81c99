package com.brarofen.mariosdk.plugin.api.model.callback;

/**
 * Hears whether the server still takes the session's token.
 */
public interface OnCheckLoginCompletedListener {

  public void onCheckCompleted(boolean isLoginned);
}
