/*
 * Sets up the plugin manager once, reads the configured plugin list, installs each item whose
 * installed version needs replacing, and then starts the configured plugins. The config loader is
 * closed after loading even when loading throws. If one item fails to install, the error is logged
 * and the overall result becomes false, but the remaining items are still tried.
 */
package com.brarofen.pluginframework;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Log;

import com.brarofen.pluginframework.util.IoUtils;
import com.brarofen.pluginframework.config.ConfigLoader;
import com.brarofen.pluginframework.config.PluginItem;
import com.brarofen.pluginframework.config.PluginType;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PluginFrameworkInitor {

  public static boolean init(Context appContext, ConfigLoader configLoader,
      PluginType pluginType) {
    // This must run before any getInstance call below. A repeated init keeps the first manager and
    // its plugin type.
    PluginManager.init(appContext, pluginType);
    List<PluginItem> items;
    try {
      // An exception here leaves init after the loader is closed, so nothing is installed or
      // started.
      items = configLoader.loadPlugins();
    } finally {
      IoUtils.close(configLoader);
    }

    boolean result = true;
    for (PluginItem item : filterInstallable(items)) {
      System.out.println("install plugin is = " + item.name);
      InputStream is = null;
      try {
        is = openPluginStream(appContext, Uri.parse(item.uri));
        PluginManager.getInstance().install(item.name, is);
      } catch (IOException e) {
        e.printStackTrace();
        result = false;
      } catch (PluginManager.PluginVerifyException e) {
        e.printStackTrace();
        result = false;
      } finally {
        IoUtils.close(is);
      }
    }
    // Every configured item that has an installed file is started, not only the ones just
    // installed; one with no file (its first install failed) is skipped and init returns false.
    for (PluginItem item : items) {
      if (!PluginManager.getPluginFile(appContext, item.name).exists()) {
        result = false;
        continue;
      }
      System.out.println("start plugin is = " + item.name);
      PluginManager.getInstance().start(item.name);
    }

    return result;
  }

  /**
   * Compares each configured version with the installed one, where -1 means the plugin is missing
   * or its file cannot be parsed. A downgradable item is taken on any difference: installed 5 with
   * configured 3 is taken. Any other item is taken only when the configured version is higher:
   * installed 5 with configured 3 is skipped, while -1 with 1 is taken.
   */
  private static List<PluginItem> filterInstallable(List<PluginItem> items) {
    List<PluginItem> result = new ArrayList<PluginItem>();
    for (PluginItem item : items) {
      int versionCode = PluginManager.getInstance().getPluginVersionCode(item.name);
      if (item.canDegrade) {
        if (versionCode != item.version) {
          result.add(item);
        }
      } else {
        if (versionCode < item.version) {
          result.add(item);
        }
      }
    }

    Log.v("PluginFrameworkInitor", "need install plugins:" + result);
    return result;
  }

  private static InputStream openPluginStream(Context appContext, Uri pluginUri) throws IOException {
    String scheme = pluginUri.getScheme();
    if ("file".equals(scheme)) {
      String path = pluginUri.getPath();
      if (path.startsWith("/android_assets/")) {
        String assetPath = path.substring("/android_assets/".length());
        AssetManager am = appContext.getAssets();
        return am.open(assetPath);
      }
      return new FileInputStream(path);
    }

    return null;
  }
}
