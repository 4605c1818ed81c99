package com.brarofen.mariosdk.plugin.api;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarofen.mariosdk.plugin.api.api.WandouGamesApi;
import com.brarofen.mariosdk.plugin.api.core.GameApiImpl;
import com.brarofen.mariosdk.plugin.api.core.GamesActivity;
import com.brarofen.mariosdk.plugin.api.core.ServiceHandler;
import com.brarofen.mariosdk.plugin.api.model.model.WandouPlayer;
import com.brarofen.pluginframework.PluginManager;
import com.brarofen.stubs.GamesServerStub;
import com.brarofen.stubs.SignInPayStubActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * A game with the SDK created, and the games server stand-in behind the JVM's proxy settings.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

  static final long APP_KEY = 5230001;
  static final String SECURITY_KEY = "security-key";

  protected GamesServerStub server;
  protected Activity game;
  protected WandouGamesApi api;

  @Before
  public void createSdk() throws Exception {
    // The SDK keeps its state in statics, which outlive a test under Robolectric.
    reset(PluginManager.class, "instance");
    reset(GameApiImpl.class, "player", "token", "loginListener", "payListener",
        "singlePayListener", "screenListener", "conflict", "conflictListener", "accountListeners",
        "messageListeners", "cloudVersions", "logEnabled");
    reset(ServiceHandler.class, "lastMid", "check");
    server = new GamesServerStub(APP_KEY, SECURITY_KEY);
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", String.valueOf(server.port()));
    game = Robolectric.buildActivity(Activity.class).setup().get();
    api = new WandouGamesApi.Builder(game, APP_KEY, SECURITY_KEY).create();
    api.init(game);
  }

  @After
  public void stopServer() {
    server.stop();
  }

  protected static void reset(Class<?> type, String... names) throws Exception {
    for (String name : names) {
      Field field = type.getDeclaredField(name);
      field.setAccessible(true);
      Object value = field.get(null);
      if (value instanceof Collection) {
        ((Collection<?>) value).clear();
      } else if (value instanceof Map) {
        ((Map<?, ?>) value).clear();
      } else if (field.getType() == long.class) {
        field.set(null, 0L);
      } else if (field.getType() == boolean.class) {
        field.set(null, true);
      } else {
        field.set(null, null);
      }
    }
  }

  /** Runs the main looper until the condition holds, for calls answered on a background thread. */
  protected static void await(Callable<Boolean> condition) throws Exception {
    long end = System.currentTimeMillis() + 10000;
    while (!condition.call()) {
      if (System.currentTimeMillis() > end) {
        fail("timed out");
      }
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
  }

  /** Answers the sign-in or billing service that the SDK started from the game's activity. */
  protected SignInPayStubActivity startedService(Activity from) {
    ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
    return Robolectric.buildActivity(SignInPayStubActivity.class, started.intent).setup().get();
  }

  protected void answer(Activity to, SignInPayStubActivity service) {
    Intent result = shadowOf(service).getResultIntent();
    api.onActivityResult(to, 1, shadowOf(service).getResultCode(), result);
  }

  /** Builds the SDK screen that the last call started; returns the layout with its views. */
  protected static LinearLayout screen() {
    Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    Activity screen = Robolectric.buildActivity(GamesActivity.class, started).setup().get();
    ViewGroup content = screen.findViewById(android.R.id.content);
    return (LinearLayout) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
  }

  /** The texts that a screen shows, a line each. */
  protected static String texts(ViewGroup views) {
    StringBuilder texts = new StringBuilder();
    for (int i = 0; i < views.getChildCount(); i++) {
      if (views.getChildAt(i) instanceof TextView) {
        texts.append(((TextView) views.getChildAt(i)).getText()).append('\n');
      }
    }
    return texts.toString();
  }

  protected WandouPlayer signIn(String name, String password) {
    api.login();
    SignInPayStubActivity service = startedService(game);
    service.name.setText(name);
    service.password.setText(password);
    service.ok.performClick();
    answer(game, service);
    return api.getCurrentPlayerInfo();
  }
}
