/*
 * Stream helpers for plugin files: copy writes a stream into a file and, even on failure, closes
 * both ends through close, which drops close errors.
 */
package com.brarofen.pluginframework.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IoUtils {

  /**
   * Closes quietly; null is ignored.
   */
  public static void close(Closeable closeable) {
    if (closeable == null) {
      return;
    }
    // Errors on close are dropped so cleanup in a finally block cannot hide the first exception.
    try {
      closeable.close();
    } catch (IOException ignore) {
    }
  }

  /**
   * Copies the whole stream into the file, replacing it, and closes the stream.
   */
  public static void copy(InputStream in, File target) throws IOException {
    if (in == null) {
      throw new IOException("no stream to copy into " + target);
    }
    OutputStream out = null;
    try {
      // Truncates any existing file, so a copy that fails midway leaves a partial file.
      out = new FileOutputStream(target);
      byte[] buffer = new byte[8192];
      int count;
      while ((count = in.read(buffer)) != -1) {
        out.write(buffer, 0, count);
      }
    } finally {
      close(out);
      close(in);
    }
  }
}
