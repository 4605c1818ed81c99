/*
 * Broadcast receiver that passes incoming Intents to BroadcastHandler.handleBroadcast once
 * PluginLoader.runWhenReady runs its second runnable. It returns at once until SdkPrefs holds a
 * non-zero app key and a non-empty security key, which the WandouGamesApi constructor stores.
 */
package com.brarofen.mariosdk.plugin.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.brarofen.mariosdk.plugin.api.core.BroadcastHandler;
import com.brarofen.mariosdk.plugin.api.util.PluginLoader;
import com.brarofen.mariosdk.plugin.api.util.SdkPrefs;

public class WandouPluginReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(final Context context, final Intent intent) {

    // SdkPrefs must be initialized with this context before its keys are read below.
    SdkPrefs.init(context);
    if (SdkPrefs.getAppKey() == 0 || TextUtils.isEmpty(SdkPrefs.getSecurityKey())) {
      return;
    }

    PluginLoader.runWhenReady(context,
                              new Runnable() {
                                @Override
                                public void run() {
                                }
                              },
                              new Runnable() {
                                @Override
                                public void run() {
                                  // Both onReceive parameters are declared final so this anonymous
                                  // Runnable can capture them.
                                  BroadcastHandler.handleBroadcast(context, intent);
                                }
                              });
  }

}
