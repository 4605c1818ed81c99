package com.brarofen.mariosdk.plugin.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.brarofen.mariosdk.plugin.api.api.WandouGamesApi;
import com.brarofen.pluginframework.PluginManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * A mario-sdk-verify.apk on a fresh app. Robolectric reads an APK path once per run, so each
 * case has a fresh app and installs once.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyApkTest {

  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void freshPluginManager() throws Exception {
    GameTestBase.reset(PluginManager.class, "instance");
  }

  private int createWithVerifyApk(String apk) throws Exception {
    File verify = new File(app.getFilesDir(),
        "MarioPlugin/" + GameTestBase.APP_KEY + "/mario-sdk-verify.apk");
    verify.getParentFile().mkdirs();
    Files.copy(new File(apk).toPath(), verify.toPath());
    new WandouGamesApi.Builder(app, GameTestBase.APP_KEY, GameTestBase.SECURITY_KEY).create();
    assertEquals(apk.startsWith("target"), verify.exists());
    return PluginManager.getInstance().getPluginVersionCode("mario-sdk-plugin");
  }

  @Test
  public void aNewerVerifyApkReplacesTheBundledPlugin() throws Exception {
    assertEquals(600, createWithVerifyApk("target/robolectric/verify-600.apk"));
  }

  @Test
  public void anOlderVerifyApkIsDeleted() throws Exception {
    assertEquals(523, createWithVerifyApk("src/main/assets/mario-sdk-plugin.apk"));
  }
}
