/*
 * Started service that, once PluginLoader is ready, registers itself with GameApiImpl and passes
 * start commands to ServiceHandler.handleCommand, then calls ServiceHandler.stop on destroy. It
 * serves resources and a theme from GameApiImpl instead of its own package, and skips commands
 * until SdkPrefs holds both keys.
 */
package com.brarofen.mariosdk.plugin.api;

import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.IBinder;
import android.text.TextUtils;

import com.brarofen.mariosdk.plugin.api.core.GameApiImpl;
import com.brarofen.mariosdk.plugin.api.core.ServiceHandler;
import com.brarofen.mariosdk.plugin.api.util.PluginLoader;
import com.brarofen.mariosdk.plugin.api.util.SdkPrefs;

public class WandouPluginService extends Service {

  @Override
  public IBinder onBind(Intent intent) {
    // Binding is not offered; the service is reached only through start Intents.
    return null;
  }

  @Override
  public int onStartCommand(final Intent intent, final int flags, final int startId) {
    SdkPrefs.init(this);
    // With START_STICKY a killed service is restarted with a null Intent, so null or action-less
    // Intents are ignored while the service stays sticky.
    if (intent == null || TextUtils.isEmpty(intent.getAction())) {
      return START_STICKY;
    }
    if (SdkPrefs.getAppKey() == 0 || TextUtils.isEmpty(SdkPrefs.getSecurityKey())) {
      return START_STICKY;
    }
    PluginLoader.runWhenReady(this,
                              new Runnable() {
                                @Override
                                public void run() {
                                }
                              },
                              new Runnable() {
                                @Override
                                public void run() {
                                  GameApiImpl.setService(WandouPluginService.this);
                                  ServiceHandler.handleCommand(intent, flags, startId,
                                                               WandouPluginService.this);
                                }
                              });
    return START_STICKY;
  }

  @Override
  public void onDestroy() {
    ServiceHandler.stop(this);
    super.onDestroy();
  }

  @Override
  public Resources getResources() {
    return GameApiImpl.getResources();
  }

  private Resources.Theme theme;

  @Override
  public Resources.Theme getTheme() {
    // Built lazily and cached; newTheme gives an empty theme from the resources GameApiImpl
    // supplies.
    if (theme == null) {
      theme = getResources().newTheme();
    }
    return theme;
  }
}
