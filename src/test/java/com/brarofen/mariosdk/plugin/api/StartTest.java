/*
 * Tests SDK startup and the plugin framework under it. It covers installing and starting the
 * bundled plugin, key checks, crash reporting, replacing the plugin with a verify APK, choosing a
 * version through config loaders, refusing an unsigned APK, and extracting native libraries. It
 * also checks how the core API follows the game activity. Several tests reset the PluginManager
 * instance or mount external storage before calling an init path. They set the plugin file's
 * modification time to 1000 and check it afterwards to tell whether the file was rewritten.
 */
package com.brarofen.mariosdk.plugin.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;

import com.brarofen.mariosdk.plugin.api.api.WandouGamesApi;
import com.brarofen.mariosdk.plugin.api.config.DefaultConfigLoader;
import com.brarofen.mariosdk.plugin.api.config.UriConfigLoader;
import com.brarofen.mariosdk.plugin.api.core.GameApiImpl;
import com.brarofen.mariosdk.plugin.api.core.ServiceHandler;
import com.brarofen.pluginframework.PluginFrameworkInitor;
import com.brarofen.pluginframework.PluginManager;
import com.brarofen.pluginframework.config.ConfigLoader;
import com.brarofen.pluginframework.config.PluginItem;
import com.brarofen.pluginframework.config.PluginType;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StartTest extends GameTestBase {

  private final Application app = RuntimeEnvironment.getApplication();

  private File pluginFile() {
    return PluginManager.getPluginFile(app, "mario-sdk-plugin");
  }

  @Test
  public void createInstallsAndStartsThePluginOnce() throws Exception {
    // The plugin is installed during setup with version code 523, and a lookup with different case
    // and an .apk suffix finds the same plugin.
    assertEquals(523, PluginManager.getInstance().getPluginVersionCode("mario-sdk-plugin"));
    assertSame(PluginManager.getInstance().getPlugin("Mario-SDK-Plugin.APK").resources,
        GameApiImpl.getResources());
    assertNotNull(GameApiImpl.getResources());
    Intent service = shadowOf(app).getNextStartedService();
    assertEquals(ServiceHandler.ACTION_CHECK_MESSAGES, service.getAction());

    // A second create must not rewrite the plugin file, so its modification time stays 1000. Its
    // init listener runs only when the main looper is idled.
    pluginFile().setLastModified(1000);
    new WandouGamesApi.Builder(game, APP_KEY, SECURITY_KEY)
        .create(listener(WandouGamesApi.Builder.InitListener.class));
    assertEquals("", heard.toString());
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(heard.toString().startsWith("initComplete"));
    assertEquals(1000, pluginFile().lastModified());
  }

  @Test
  public void badKeysAreRefused() {
    for (WandouGamesApi.Builder builder : new WandouGamesApi.Builder[] {
        new WandouGamesApi.Builder(game, 0, SECURITY_KEY), new WandouGamesApi.Builder(game, APP_KEY, "")}) {
      try {
        builder.create();
        fail();
      } catch (IllegalArgumentException expected) {
      }
    }
  }

  @Test
  public void initPluginReportsCrashes() throws Exception {
    // With no plugin file and a leftover temp file in the cache, initPlugin must install again and
    // delete the leftover.
    reset(PluginManager.class, "instance");
    pluginFile().delete();
    File leftover = new File(app.getCacheDir(), "mario-sdk-plugin1234");
    leftover.createNewFile();
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
    // Set before initPlugin so that the SDK's handler passes crashes on to this one, which appends
    // the message to heard.
    Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> heard.append(ex.getMessage()));
    WandouGamesApi.initPlugin(app, APP_KEY, SECURITY_KEY);
    assertTrue(pluginFile().exists() && !leftover.exists());
    // Calls the default handler directly. It writes the crash log, reports to the server and
    // passes "boom" to the earlier handler; the finally block then restores the handler the test
    // started with.
    try {
      Thread.getDefaultUncaughtExceptionHandler()
          .uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
    } finally {
      Thread.setDefaultUncaughtExceptionHandler(before);
    }
    File dir = new File(Environment.getExternalStorageDirectory(), "wandoujia_paysdk");
    assertTrue(new String(Files.readAllBytes(new File(dir, "jar_crash_log.txt").toPath())).contains("boom"));
    final File network = new File(dir, "network.txt");
    // The network log is written in the background, so the test waits until it has content.
    await(() -> network.exists() && network.length() > 0);
    assertTrue(new String(Files.readAllBytes(network.toPath())).startsWith("{\"code\":0"));
    assertTrue(server.crashReports.get(0).contains("boom"));
    assertEquals("boom", heard.toString());
  }

  /**
   * Copies an APK to the verify path under the given directory, creating the folders for it.
   */
  private static File verifyApk(File dir, String apk) throws Exception {
    File verify = new File(dir, "MarioPlugin/" + APP_KEY + "/mario-sdk-verify.apk");
    verify.getParentFile().mkdirs();
    Files.copy(new File(apk).toPath(), verify.toPath());
    return verify;
  }

  @Test
  public void aNewerVerifyApkReplacesTheBundledPluginAndAnOlderOneIsDeleted() throws Exception {
    // Robolectric reads an APK path once per test, so each case has its own path.
    File older = verifyApk(app.getFilesDir(), "src/main/assets/mario-sdk-plugin.apk");
    new WandouGamesApi.Builder(game, APP_KEY, SECURITY_KEY).create();
    // The bundled APK placed as a verify APK is not newer than the installed plugin, so it is
    // deleted and nothing is replaced.
    assertFalse(older.exists());
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    // A verify APK on external storage built as version 600 is newer than 523 and replaces the
    // plugin file byte for byte.
    File newer = verifyApk(Environment.getExternalStorageDirectory(), "target/robolectric/verify-600.apk");
    new WandouGamesApi.Builder(game, APP_KEY, SECURITY_KEY).create();
    assertArrayEquals(Files.readAllBytes(newer.toPath()), Files.readAllBytes(pluginFile().toPath()));
  }

  /**
   * Reuses the default plugin list and overrides the first item's version and degrade flag.
   */
  private static ConfigLoader loader(final int version, final boolean canDegrade) {
    return new DefaultConfigLoader() {
      @Override
      public List<PluginItem> loadPlugins() {
        List<PluginItem> items = super.loadPlugins();
        items.get(0).version = version;
        items.get(0).canDegrade = canDegrade;
        return items;
      }
    };
  }

  @Test
  public void pluginVersionChoiceAndNames() throws Exception {
    pluginFile().setLastModified(1000);
    // Version 1 is below the installed 523. Without canDegrade, init succeeds but leaves the file
    // untouched; with canDegrade, init reinstalls and the modification time moves past 1000.
    assertTrue(PluginFrameworkInitor.init(app, loader(1, false), PluginType.SDK_USE));
    assertEquals(1000, pluginFile().lastModified());
    assertTrue(PluginFrameworkInitor.init(app, loader(1, true), PluginType.SDK_USE));
    assertTrue(pluginFile().lastModified() > 1000);

    // Uninstalling by an upper-case name removes the plugin, and a lookup then returns -1.
    PluginManager.getInstance().uninstall("MARIO-SDK-PLUGIN");
    assertEquals(-1, PluginManager.getInstance().getPluginVersionCode("mario-sdk-plugin.apk"));
    // A file URI that does not exist gives no plugin, so init returns false.
    assertFalse(PluginFrameworkInitor.init(app, new UriConfigLoader(600, "file:///none.apk"), PluginType.SDK_USE));
    // Version 0 makes init install the bundled plugin again, with version code 523.
    assertTrue(PluginFrameworkInitor.init(app, loader(0, false), PluginType.SDK_USE));
    assertEquals(523, PluginManager.getInstance().getPluginVersionCode("mario-sdk-plugin"));
  }

  @Test
  public void p4InstallOfAnUnsignedApkIsRefused() throws Exception {
    // In P4_USE mode the APK's signature is checked: the bundled APK is refused, and neither a
    // plugin file nor a cache file is left behind.
    reset(PluginManager.class, "instance");
    PluginManager.init(app, PluginType.P4_USE);
    try {
      PluginManager.getInstance().install("other", new ByteArrayInputStream(
          Files.readAllBytes(new File("src/main/assets/mario-sdk-plugin.apk").toPath())));
      fail();
    } catch (PluginManager.PluginVerifyException expected) {
    }
    assertFalse(PluginManager.getPluginFile(app, "other").exists());
    assertEquals(0, app.getCacheDir().list().length);
  }

  @Test
  public void nativeLibsOfASupportedAbiAreExtracted() throws Exception {
    ByteArrayOutputStream apk = new ByteArrayOutputStream();
    ZipOutputStream zip = new ZipOutputStream(apk);
    // One library is under the first ABI the device supports and one under an unknown ABI; only
    // the first is extracted to the plugin's lib directory.
    for (String entry : new String[] {"lib/" + Build.SUPPORTED_ABIS[0] + "/libgood.so", "lib/no-such-abi/libbad.so"}) {
      zip.putNextEntry(new ZipEntry(entry));
      zip.write(1);
    }
    zip.close();
    PluginManager.getInstance().install("native", new ByteArrayInputStream(apk.toByteArray()));
    File libDir = PluginManager.getPluginLibDir(app, "native");
    assertTrue(new File(libDir, "libgood.so").exists());
    assertFalse(new File(libDir, "libbad.so").exists());
  }

  @Test
  public void theCoreFollowsTheGamesActivity() {
    api.startAccountActivity();
    // While the game activity is alive, SDK screens start without FLAG_ACTIVITY_NEW_TASK; after
    // onDestroy the flag is set.
    assertEquals(0, shadowOf(app).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    api.onDestroy(game);
    api.startAccountActivity();
    assertTrue((shadowOf(app).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

    // onResume writes one log entry under the GameApiImpl tag only while logging is enabled.
    ShadowLog.clear();
    api.setLogEnabled(false);
    api.onResume(game);
    assertTrue(ShadowLog.getLogsForTag("GameApiImpl").isEmpty());
    api.setLogEnabled(true);
    api.onResume(game);
    assertEquals(1, ShadowLog.getLogsForTag("GameApiImpl").size());

    WandouGamesApi.ExitCallback exit = listener(WandouGamesApi.ExitCallback.class);
    heard.setLength(0);
    // Exiting with true is heard as onGameExit and with false as onChannelExit. switchUser does
    // nothing until a switch-user callback is set.
    api.exit(game, exit, true);
    api.exit(game, exit, false);
    api.switchUser();
    api.setSwitchUser(() -> heard.append("switchUser"));
    api.switchUser();
    assertEquals("onGameExit onChannelExit switchUser", heard.toString());
  }
}
