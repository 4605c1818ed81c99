/*
 * Installs plugin archives into the app's private files directory and turns installed ones into
 * cached in-memory Plugin objects. install copies a stream to a cache file, checks its signing
 * certificates against the host app for the P4_USE type, renames the file into the plugins
 * directory and unpacks its native libraries. start then builds resources and an Application for
 * an installed file and caches the result. A single process-wide instance is created by init and
 * must exist before getInstance. Names are lower-cased and given an ".apk" suffix everywhere, so
 * "Foo" and "foo.apk" share one file and one cache entry.
 */
package com.brarofen.pluginframework;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.brarofen.pluginframework.util.IoUtils;
import com.brarofen.pluginframework.util.LibDirPreparer;
import com.brarofen.pluginframework.util.PluginCleaner;
import com.brarofen.pluginframework.util.ReflectionUtils;
import com.brarofen.pluginframework.config.PluginType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PluginManager {

  private static PluginManager instance;

  private final Context appContext;
  /**
   * Started plugins, keyed by normalized name. Reads and writes happen in the synchronized
   * getPlugin, uninstall and start.
   */
  private final Map<String, Plugin> plugins;
  private PluginType pluginType;

  private PluginManager(Context appContext, PluginType pluginType) {
    // Unwraps every ContextWrapper layer, so the stored context is the innermost base context.
    while (appContext instanceof ContextWrapper) {
      appContext = ((ContextWrapper) appContext).getBaseContext();
    }

    this.pluginType = pluginType;
    this.appContext = appContext;
    this.plugins = new HashMap<String, Plugin>();
  }

  /**
   * The first call wins. Later calls return without changing the context or the plugin type.
   */
  public synchronized static void init(Context context, PluginType pluginType) {
    if (instance != null) {
      return;
    }

    Log.d("tango", "new pluginmanager");
    instance = new PluginManager(context, pluginType);
  }

  public static synchronized PluginManager getInstance() {
    if (instance == null) {
      // Thrown whenever init has not run yet.
      throw new IllegalArgumentException("Make sure you have called init.");
    }
    return instance;
  }

  public synchronized Plugin getPlugin(String pluginName) {
    pluginName = normalizePluginName(pluginName);
    return plugins.get(pluginName);
  }

  /**
   * An already started Plugin stays in the map after a reinstall until uninstall removes it.
   * Appending the current time in milliseconds to the name keeps repeated installs of one plugin
   * in separate cache files.
   */
  public void install(String pluginName, InputStream stream) throws IOException,
      PluginVerifyException {
    String tempFileName = pluginName + System.currentTimeMillis();
    File tempFile = new File(appContext.getCacheDir(), tempFileName);

    IoUtils.copy(stream, tempFile);
    // A rejected archive is deleted from the cache before the exception is thrown.
    if (pluginType == PluginType.P4_USE && !verifySignature(appContext, tempFile.getAbsolutePath())) {
      tempFile.delete();
      throw new PluginVerifyException("plugin signature is illegal.");
    }

    File pluginFile = getPluginFile(appContext, pluginName);
    // Deleting the previous file first lets renameTo take its path. If the rename still fails, the
    // exception leaves no file at the plugin path, and the temp file remains in the cache.
    pluginFile.delete();
    if (!tempFile.renameTo(pluginFile)) {
      throw new IOException("Rename to target plugin file failed!");
    }
    File libDir = getPluginLibDir(appContext, pluginName);
    extractNativeLibs(pluginFile, libDir);
  }

  /**
   * Removes the archive and any cached Plugin. The native library directory under files/libs is
   * left in place.
   */
  public synchronized void uninstall(String pluginName) {
    File installedFile = getPluginFile(appContext, pluginName);
    installedFile.delete();
    plugins.remove(normalizePluginName(pluginName));
  }

  /**
   * A plugin already in the map is returned as is, without checking the file on disk.
   */
  public synchronized Plugin start(String pluginName) {
    String pluginKey = normalizePluginName(pluginName);
    if (plugins.containsKey(pluginKey)) {
      return plugins.get(pluginKey);
    }

    File pluginFile = getPluginFile(appContext, pluginName);
    if (!pluginFile.exists()) {
      throw new IllegalArgumentException("plugin not installed.");
    }
    String pluginPath = pluginFile.getAbsolutePath();
    Set<String> currentPath = new HashSet<String>();
    currentPath.add(pluginPath);
    // PluginCleaner.clean receives a one-element set holding only this plugin's path.
    PluginCleaner.clean(appContext, currentPath);
    File pluginLibDir = getPluginLibDir(appContext, pluginName);
    LibDirPreparer.prepare(appContext, pluginLibDir);
    Resources resources = createResources(appContext, pluginPath);
    Application pluginApplication = createApplication(appContext, pluginPath);
    // Resources and application may each be null. Resources are null when reflection fails, and
    // the application is null when the archive declares no Application class or loading fails. The
    // Plugin is cached in either case.
    Plugin plugin = new Plugin(pluginName, resources, pluginApplication);
    plugins.put(pluginKey, plugin);
    return plugin;
  }

  /**
   * Returns -1 for a missing file and also, through getArchiveVersionCode, for a file that cannot
   * be parsed.
   */
  public int getPluginVersionCode(String pluginName) {
    File pluginFile = getPluginFile(appContext, pluginName);
    if (!pluginFile.exists()) {
      return -1;
    }

    return getArchiveVersionCode(appContext, pluginFile.getAbsolutePath());
  }

  /**
   * Compares the archive's signing certificates with the host package's own. If the host lookup
   * throws, its signatures stay null and the check returns false.
   */
  private static boolean verifySignature(Context context, String pluginPath) {
    // An unsigned archive is not parsed at all: no info, so no signatures.
    PackageInfo archiveInfo = context.getPackageManager().getPackageArchiveInfo(pluginPath,
        PackageManager.GET_SIGNATURES);
    Signature[] archiveSignatures = archiveInfo == null ? null : archiveInfo.signatures;
    Signature[] currentSignatures = null;
    try {
      currentSignatures =
          context.getPackageManager()
              .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
    } catch (PackageManager.NameNotFoundException e) {
    }

    return signaturesMatch(currentSignatures, archiveSignatures);
  }

  /**
   * The comparison ignores order: {A,B} matches {B,A}. Lengths must match first, so {A,A} against
   * {A,B} fails on the set comparison, and null on either side fails at once.
   */
  private static boolean signaturesMatch(Signature[] firstSig, Signature[] secondSig) {
    if (firstSig == null || secondSig == null || firstSig.length != secondSig.length) {
      return false;
    }

    Set<Signature> firstSigSet = new HashSet<Signature>();
    for (Signature sig : firstSig) {
      firstSigSet.add(sig);
    }

    Set<Signature> secondSigSet = new HashSet<Signature>();
    for (Signature sig : secondSig) {
      secondSigSet.add(sig);
    }

    return firstSigSet.equals(secondSigSet);
  }

  /**
   * Copies each "lib/<abi>/...so" entry whose ABI the device supports into targetLibDir, flattened
   * to its bare file name. An IOException returns false, possibly after some libraries were
   * already written.
   */
  private static boolean extractNativeLibs(File apkFile, File targetLibDir) {
    ZipFile zipFile = null;
    try {
      zipFile = new ZipFile(apkFile);
      Enumeration<? extends ZipEntry> entries = zipFile.entries();

      Map<String, String> matchedFiles = new HashMap<String, String>();
      String libPathPrefix = "lib/";
      final int LIB_PATH_PREFIX_LEN = libPathPrefix.length();
      String libPathSuffix = ".so";
      Map<String, ZipEntry> libEntries = new HashMap<String, ZipEntry>();
      List<String> sysSupportedABIs = new ArrayList<String>();

      // Init all supported ABI entries
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // SUPPORTED_ABIS is in the device's preference order. After the reversal below,
        // {arm64-v8a, armeabi-v7a} tries armeabi-v7a first.
        String[] buildSupportedABIs = Build.SUPPORTED_ABIS;
        if (buildSupportedABIs != null) {
          for (String buildSupportedABI : buildSupportedABIs) {
            if (!TextUtils.isEmpty(buildSupportedABI)) {
              sysSupportedABIs.add(buildSupportedABI);
            }
          }
        }
      } else {
        // Older devices expose at most two ABIs through CPU_ABI and CPU_ABI2, and empty values are
        // skipped.
        if (!TextUtils.isEmpty(Build.CPU_ABI)) {
          sysSupportedABIs.add(Build.CPU_ABI);
        }

        if (!TextUtils.isEmpty(Build.CPU_ABI2)) {
          sysSupportedABIs.add(Build.CPU_ABI2);
        }
      }

      // Reverse the list, so the last supported ABI is tried first.
      Collections.reverse(sysSupportedABIs);

      // Filter all "lib/" entries.
      while (entries.hasMoreElements()) {
        ZipEntry entry = entries.nextElement();
        String entryName = entry.getName();
        // Only "lib/<abi>/" entries ending in ".so" are kept.
        if (!entryName.startsWith(libPathPrefix) || !entryName.endsWith(libPathSuffix)
            || entryName.indexOf('/', LIB_PATH_PREFIX_LEN) < 0) {
          // "lib/x.so" has no slash after the prefix and is skipped here, while
          // "lib/armeabi/libx.so" is kept.
          continue;
        }

        libEntries.put(entryName, entry);
      }

      // Extract libs by supported ABI. Each library file name is extracted only once,
      // from the first ABI in the list that has it.
      for (String sysSupportedABI : sysSupportedABIs) {
        for (Map.Entry<String, ZipEntry> libEntry : libEntries.entrySet()) {
          String entryName = libEntry.getKey();
          String entryFileName = getFileNameFromPath(entryName);
          // Once a file name is taken from an earlier ABI, same-named entries under later ABIs are
          // skipped.
          if (matchedFiles.containsKey(entryFileName)) {
            continue;
          }

          // The ABI is the segment between "lib/" and the next slash. "lib/armeabi-v7a/libfoo.so"
          // gives "armeabi-v7a", and "lib/a/b/libx.so" gives "a" with file name "libx.so".
          String entryAbi =
              entryName.substring(LIB_PATH_PREFIX_LEN,
                  entryName.indexOf('/', LIB_PATH_PREFIX_LEN));
          if (!TextUtils.equals(entryAbi, sysSupportedABI)) {
            continue;
          }

          matchedFiles.put(entryFileName, sysSupportedABI);
          extractLibEntry(targetLibDir, zipFile, libEntry.getValue(), entryFileName);
        }
      }
    } catch (IOException e) {
      return false;
    } finally {
      if (zipFile != null) {
        try {
          zipFile.close();
        } catch (IOException ignore) {
        }
      }
    }

    return true;
  }

  private static void extractLibEntry(File targetLibDir, ZipFile zipFile,
      ZipEntry entry, String entryFileName)
      throws IOException {
    // The library for every ABI lands in the same flat directory under its bare file name.
    File targetFile = new File(targetLibDir, entryFileName);
    IoUtils.copy(zipFile.getInputStream(entry), targetFile);
  }

  /**
   * The file is placed at files/plugins/<normalized name>, so "Foo" becomes plugins/foo.apk.
   */
  public static File getPluginFile(Context context, String pluginName) {
    return new File(getPluginDir(context), normalizePluginName(pluginName));
  }

  /**
   * Creating the directory is a side effect of this getter, and the result of mkdirs is not
   * checked.
   */
  public static File getPluginLibDir(Context context, String pluginName) {
    File pluginLibDir = new File(getLibsDir(context), normalizePluginName(pluginName));
    pluginLibDir.mkdirs();
    return pluginLibDir;
  }

  /**
   * Builds a Resources object over a fresh AssetManager that a reflectively invoked addAssetPath
   * points at the archive. It reuses the host's display metrics and configuration, and any
   * exception returns null.
   */
  private static Resources createResources(Context appContext, String pluginPath) {
    AssetManager newAssetManager;
    try {
      newAssetManager = AssetManager.class.newInstance();
      ReflectionUtils.invoke(newAssetManager, "addAssetPath", new Object[] {pluginPath});
      Resources oldRes = appContext.getResources();
      return new Resources(newAssetManager,
          oldRes.getDisplayMetrics(),
          oldRes.getConfiguration());
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Loads the archive's declared Application class through the host context's class loader, so
   * this succeeds only if that loader can see the class. The instance is then attached to the host
   * context. Returns null when the archive cannot be parsed, declares no class, or instantiation
   * throws one of the caught exceptions.
   */
  private static Application createApplication(Context appContext, String pluginPath) {
    PackageManager pm = appContext.getPackageManager();
    PackageInfo packageArchiveInfo = pm.getPackageArchiveInfo(pluginPath, 0);
    if (packageArchiveInfo == null) {
      return null;
    }

    if (TextUtils.isEmpty(packageArchiveInfo.applicationInfo.className)) {
      return null;
    }

    Application application;
    try {
      application =
          (Application) appContext.getClassLoader()
              .loadClass(packageArchiveInfo.applicationInfo.className).newInstance();
      ReflectionUtils.invoke(application, "attach", new Object[] {appContext});
      return application;
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InstantiationException e) {
      e.printStackTrace();
    }

    return null;
  }

  /**
   * Makes sure files/plugins is a directory, either by creating it or by replacing a plain file of
   * that name. Throws if neither works.
   */
  private static File getPluginDir(Context context) {
    File target = new File(context.getFilesDir(), "plugins");
    if (!target.exists()) {
      if (target.mkdirs()) {
        return target;
      }
    } else if (target.isFile()) {
      if (target.delete() && target.mkdirs()) {
        return target;
      }
    } else if (target.isDirectory()) {
      return target;
    }

    throw new IllegalArgumentException("create plugin dir meet ex.");
  }

  /**
   * Applies the same rules as getPluginDir to files/libs, with the same exception message.
   */
  private static File getLibsDir(Context context) {
    File target = new File(context.getFilesDir(), "libs");
    if (!target.exists()) {
      if (target.mkdirs()) {
        return target;
      }
    } else if (target.isFile()) {
      if (target.delete() && target.mkdirs()) {
        return target;
      }
    } else if (target.isDirectory()) {
      return target;
    }

    throw new IllegalArgumentException("create plugin dir meet ex.");
  }

  /**
   * Null or empty names are rejected. toLowerCase uses the default locale.
   */
  private static String normalizePluginName(String pluginName) {
    if (TextUtils.isEmpty(pluginName)) {
      throw new IllegalArgumentException("plugin name should not be null.");
    }

    pluginName = pluginName.toLowerCase();
    if (!pluginName.endsWith(".apk")) {
      pluginName = pluginName + ".apk";
    }
    return pluginName;
  }

  private static int getArchiveVersionCode(Context context, String pluginPath) {
    PackageManager pm = context.getPackageManager();
    PackageInfo packageArchiveInfo = pm.getPackageArchiveInfo(pluginPath, 0);
    // An unparsable file counts as missing, so it is installed again.
    return packageArchiveInfo == null ? -1 : packageArchiveInfo.versionCode;
  }

  /**
   * Returns the part after the last slash, ignoring one trailing slash, so "lib/armeabi/libx.so"
   * gives "libx.so". A path with no slash, or with its only slash at index 0, is returned
   * unchanged.
   */
  private static String getFileNameFromPath(String path) {
    if (path.endsWith("/")) {
      path = path.substring(0, path.length() - 1);
    }

    int fileNameStartPos = path.lastIndexOf("/");
    if (fileNameStartPos > 0 && fileNameStartPos < path.length() - 1) {
      return path.substring(fileNameStartPos + 1);
    }

    return path;
  }

  /**
   * Thrown by install when the archive's signatures do not match the host app's.
   */
  public static class PluginVerifyException extends Exception {

    private static final long serialVersionUID = -4853847249792811567L;

    public PluginVerifyException() {
      // Intentionally blank
    }

    public PluginVerifyException(final String message, final Throwable cause) {
      super(message, cause);
    }

    public PluginVerifyException(final String message) {
      super(message);
    }

    public PluginVerifyException(final Throwable cause) {
      super(cause);
    }

  }
}
