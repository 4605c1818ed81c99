package com.brarofen.pluginframework.util;

import android.content.Context;

import java.io.File;
import java.util.Set;
import java.util.regex.Pattern;

public class PluginCleaner {

  /**
   * Deletes what earlier installs of the given plugins left in the cache dir: the temp file named
   * after the plugin and a time stamp that a failed install leaves behind. The given paths stay.
   */
  public static void clean(Context context, Set<String> currentPaths) {
    File[] cached = context.getCacheDir().listFiles();
    if (cached == null) {
      return;
    }
    for (String path : currentPaths) {
      String baseName = new File(path).getName().replaceFirst("\\.apk$", "");
      for (File file : cached) {
        if (!currentPaths.contains(file.getAbsolutePath())
            && file.getName().toLowerCase().matches(Pattern.quote(baseName) + "\\d+")) {
          file.delete();
        }
      }
    }
  }
}
