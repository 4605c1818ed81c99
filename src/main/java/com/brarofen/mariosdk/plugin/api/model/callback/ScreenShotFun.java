package com.brarofen.mariosdk.plugin.api.model.callback;

import android.graphics.Bitmap;

/**
 * Gives the game's screen, which the SDK's screens draw behind them.
 */
public interface ScreenShotFun {

  public Bitmap getScreenShot();
}
