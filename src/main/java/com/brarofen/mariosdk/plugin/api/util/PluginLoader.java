/*
 * Chooses which plugin package the framework loads and starts the framework with it. A verify APK
 * in a folder per app key is used only when its versionCode is above the bundled version;
 * otherwise it is deleted and the bundled APK from assets is used. If the framework fails to start
 * with the chosen loader, the file is removed and the bundled entry is tried. runWhenReady picks
 * between two callbacks using the readiness flag on WandouGamesApi.
 */
package com.brarofen.mariosdk.plugin.api.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.brarofen.mariosdk.plugin.api.api.WandouGamesApi;
import com.brarofen.mariosdk.plugin.api.config.DefaultConfigLoader;
import com.brarofen.mariosdk.plugin.api.config.UriConfigLoader;
import com.brarofen.pluginframework.PluginFrameworkInitor;
import com.brarofen.pluginframework.config.ConfigLoader;
import com.brarofen.pluginframework.config.PluginType;

import java.io.File;

public class PluginLoader {

  public static void ensurePluginLoaded(Context context, long _appKey, String _securityKey) {
    // A null context or class loader makes the call do nothing.
    if (context == null || context.getClassLoader() == null) return;

    // The plugin's classes ship inside the SDK, so finding them says nothing of its resources: the
    // plugin is always passed to the framework, which installs it only when missing or older.
    installPlugin(context, _appKey);
  }

  private static void installPlugin(Context context, long _appKey) {
    String path;
    // For app key 42 with mounted storage, the path is <external
    // root>/MarioPlugin/42/mario-sdk-verify.apk; otherwise the app's internal files directory is
    // the root.
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      path = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath())
          .append(File.separator).append("MarioPlugin").append(File.separator)
          .append(_appKey).append(File.separator).append("mario-sdk-verify.apk").toString();
    } else {
      path = new StringBuilder(context.getFilesDir().getAbsolutePath())
          .append(File.separator).append("MarioPlugin").append(File.separator)
          .append(_appKey).append(File.separator).append("mario-sdk-verify.apk").toString();
    }

    File verifyApk = new File(path);
    ConfigLoader loader;
    if (verifyApk.exists()) {
      PackageInfo info = context.getPackageManager()
          .getPackageArchiveInfo(verifyApk.getAbsolutePath(), 0);
      // A file the package manager cannot parse gives null info and is handled like an outdated
      // one.
      if (info == null || info.versionCode <= 523) {
        verifyApk.delete();
        loader = new DefaultConfigLoader();
      } else {
        loader = new UriConfigLoader(info.versionCode, verifyApk.toURI().toString());
      }
    } else {
      loader = new DefaultConfigLoader();
    }

    // On failure the downloaded file is dropped, so this retry and later launches use the bundled
    // APK; the retry's result is not checked.
    if (!PluginFrameworkInitor.init(context, loader, PluginType.SDK_USE)) {
      if (verifyApk.exists()) {
        verifyApk.delete();
      }
      PluginFrameworkInitor.init(context, new DefaultConfigLoader(), PluginType.SDK_USE);
    }
  }

  public static void runWhenReady(Context context, Runnable notReadyRunnable, Runnable readyRunnable) {
    // The flag is read at call time, and the chosen runnable runs synchronously on the calling
    // thread; a null one is skipped.
    if (WandouGamesApi.isReady) {
      if (readyRunnable != null) readyRunnable.run();
    } else {
      if (notReadyRunnable != null) notReadyRunnable.run();
    }
  }

}
