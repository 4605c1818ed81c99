package com.brarofen.pluginframework.util;

import android.content.Context;

import java.io.File;

public class LibDirPreparer {

  /**
   * Makes the plugin's lib dir and the libraries extracted into it readable and executable, so the
   * app can load them with System.load.
   */
  public static void prepare(Context context, File libDir) {
    libDir.mkdirs();
    libDir.setExecutable(true, false);
    libDir.setReadable(true, false);
    File[] libs = libDir.listFiles();
    if (libs == null) {
      return;
    }
    for (File lib : libs) {
      lib.setReadable(true, false);
      lib.setExecutable(true, false);
    }
  }
}
