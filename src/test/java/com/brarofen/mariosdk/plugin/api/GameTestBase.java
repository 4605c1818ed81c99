/*
 * Sets up every test: it clears the SDK's static fields by reflection, starts a GamesServerStub
 * and points the JVM's HTTP proxy at its port, then builds the example game activity and takes its
 * API object. The helpers carry the flow the tests share. signIn calls login, then fills in and
 * submits the activity that the SDK started for a result. answer hands that activity's result back
 * to the game. heard runs a call and waits until a recording listener proxy has written to the
 * shared buffer. screen and texts build the SDK's own activity from the last started intent and
 * read its text views.
 */
package com.brarofen.mariosdk.plugin.api;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarofen.mariosdk.example.ExampleGame;
import com.brarofen.mariosdk.plugin.api.api.WandouGamesApi;
import com.brarofen.mariosdk.plugin.api.core.GameApiImpl;
import com.brarofen.mariosdk.plugin.api.core.GamesActivity;
import com.brarofen.mariosdk.plugin.api.core.ServiceHandler;
import com.brarofen.mariosdk.plugin.api.model.model.Invitee;
import com.brarofen.mariosdk.plugin.api.model.model.MessageModel;
import com.brarofen.mariosdk.plugin.api.model.model.MessageStatusModel;
import com.brarofen.mariosdk.plugin.api.model.model.PayResult;
import com.brarofen.mariosdk.plugin.api.model.model.WandouMessage;
import com.brarofen.mariosdk.plugin.api.model.model.WandouPlayer;
import com.brarofen.mariosdk.plugin.api.model.model.result.CloudDataResult;
import com.brarofen.mariosdk.plugin.api.model.model.result.ConflictResult;
import com.brarofen.mariosdk.plugin.api.model.model.result.WandouGamesError;
import com.brarofen.pluginframework.PluginManager;
import com.brarofen.stubs.GamesServerStub;
import com.brarofen.stubs.SignInPayStubActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** The example game, with the games server stand-in behind the JVM's proxy settings. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

  /**
   * Passed to the server and used as the app key in the tests' API calls.
   */
  public static final long APP_KEY = 5230001;
  public static final String SECURITY_KEY = "security-key";

  /**
   * A StringBuffer is synchronized, so listener calls can append to it on other threads while
   * await() polls it on the test thread.
   */
  protected final StringBuffer heard = new StringBuffer();
  protected GamesServerStub server;
  protected ExampleGame.GameActivity game;
  protected WandouGamesApi api;
  /**
   * The intent of the last activity the game started for a result; answer() needs it, so
   * startedService() must run first.
   */
  private Intent started;

  @Before
  public void createSdk() throws Exception {
    // The SDK's statics outlive a test under Robolectric.
    reset(PluginManager.class, "instance");
    // Each name must match a declared static field exactly, otherwise getDeclaredField throws
    // NoSuchFieldException and setup fails.
    reset(GameApiImpl.class, "player", "token", "loginListener", "payListener",
        "singlePayListener", "screenListener", "conflict", "conflictListener", "accountListeners",
        "messageListeners", "cloudVersions", "logEnabled");
    reset(ServiceHandler.class, "lastMid", "check");
    server = new GamesServerStub(APP_KEY, SECURITY_KEY);
    // The proxy must be set before the game activity builds the SDK, so that its HTTP requests go
    // to the server on this port.
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", String.valueOf(server.port()));
    game = Robolectric.buildActivity(ExampleGame.GameActivity.class).setup().get();
    api = game.api;
  }

  @After
  public void stopServer() {
    server.stop();
  }

  /**
   * Collections and maps are cleared in place, which keeps the same instance. A long field becomes
   * 0, a boolean field becomes true and any other field becomes null. A field of another primitive
   * type would make set throw IllegalArgumentException.
   */
  protected static void reset(Class<?> type, String... names) throws Exception {
    for (String name : names) {
      Field field = type.getDeclaredField(name);
      field.setAccessible(true);
      Object value = field.get(null);
      if (value instanceof Collection) {
        ((Collection<?>) value).clear();
      } else if (value instanceof Map) {
        ((Map<?, ?>) value).clear();
      } else {
        field.set(null, field.getType() == long.class ? (Object) 0L
            : field.getType() == boolean.class ? (Object) true : null);
      }
    }
  }

  /**
   * Checks the condition before each pass, so a condition that already holds returns without
   * idling. Otherwise each pass runs the main looper's pending tasks, so posted callbacks can
   * arrive, then sleeps 10 ms, and fails with "timed out" after 10 seconds.
   */
  protected static void await(Callable<Boolean> condition) throws Exception {
    long end = System.currentTimeMillis() + 10000;
    while (!condition.call()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
  }

  /** Builds the SDK screen that the last call started; returns the layout of its views. */
  protected static LinearLayout screen() {
    // Taking the next started intent uses it up, so consecutive screen() calls read consecutive
    // started activities.
    Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    Activity screen = Robolectric.buildActivity(GamesActivity.class, started).setup().get();
    ViewGroup content = screen.findViewById(android.R.id.content);
    // The first child of the content view is the screen's root, and the layout of its views is the
    // root's first child; any other view there makes the cast throw.
    return (LinearLayout) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
  }

  /**
   * Reads only direct children that are TextViews and ends each text with a newline, so one notice
   * line gives "ann: Coin collector\n".
   */
  protected static String texts(ViewGroup views) {
    StringBuilder texts = new StringBuilder();
    for (int i = 0; i < views.getChildCount(); i++) {
      if (views.getChildAt(i) instanceof TextView) {
        texts.append(((TextView) views.getChildAt(i)).getText()).append('\n');
      }
    }
    return texts.toString();
  }

  /** The sign-in or billing stand-in that the SDK started from the game's activity. */
  protected SignInPayStubActivity startedService() {
    // Takes the next activity that the game started for a result and keeps its intent for
    // answer().
    started = shadowOf(game).getNextStartedActivityForResult().intent;
    // Builds the activity on a copy of the intent, so the kept intent can still be matched in
    // answer().
    return Robolectric.buildActivity(SignInPayStubActivity.class, new Intent(started)).setup().get();
  }

  /** The game gets the stand-in's answer. */
  protected void answer(SignInPayStubActivity service) {
    // Delivers the result code and result intent set by the clicked activity to the game, as if
    // that activity had returned.
    shadowOf(game).receiveResult(started, shadowOf(service).getResultCode(),
        shadowOf(service).getResultIntent());
  }

  /** Types the name and password into the sign-in that login() started. */
  protected WandouPlayer typeIn(String name, String password) {
    SignInPayStubActivity service = startedService();
    service.name.setText(name);
    service.password.setText(password);
    service.ok.performClick();
    answer(service);
    // The player info is read after the result has reached the game.
    return api.getCurrentPlayerInfo();
  }

  protected WandouPlayer signIn(String name, String password) {
    api.login();
    return typeIn(name, password);
  }

  /** What the listener heard from the call, once it has heard something. */
  protected String heard(Runnable call) throws Exception {
    // Clearing first keeps text from an earlier call from satisfying the wait, and trim drops the
    // space added after each recorded call.
    heard.setLength(0);
    call.run();
    await(() -> heard.length() > 0);
    return heard.toString().trim();
  }

  /** A listener of that type that writes down each call it gets, with its arguments. */
  @SuppressWarnings("unchecked")
  protected <T> T listener(Class<T> type) {
    // Object methods are answered without recording: equals compares identity, hashCode is 0 and
    // toString is the type's simple name. Any other method appends its name and described
    // arguments, each followed by a space, and returns null.
    return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
        (proxy, method, args) -> {
          if (method.getDeclaringClass() == Object.class) {
            return method.getName().equals("equals") ? proxy == args[0]
                : method.getName().equals("hashCode") ? (Object) 0 : type.getSimpleName();
          }
          heard.append(method.getName());
          // args is null for a method with no parameters.
          for (Object arg : args == null ? new Object[0] : args) {
            heard.append(' ').append(describe(arg));
          }
          heard.append(' ');
          return null;
        });
  }

  /**
   * Turns SDK result objects into short text. An error becomes its code, and cloud data becomes
   * its bytes as a string. A conflict becomes "slot local over server", as in "slot v3 over v2". A
   * list is read as message statuses and gives the first one's status. A pay result becomes seven
   * fields, such as "pay false Gold 600 1001 ann false".
   */
  private static Object describe(Object arg) {
    if (arg instanceof WandouGamesError) {
      return ((WandouGamesError) arg).getCode();
    } else if (arg instanceof CloudDataResult) {
      return new String(((CloudDataResult) arg).getData());
    } else if (arg instanceof ConflictResult) {
      ConflictResult conflict = (ConflictResult) arg;
      return conflict.getSlotId() + " " + new String(conflict.getLocalData()) + " over "
          + new String(conflict.getServerData());
    } else if (arg instanceof Invitee) {
      return ((Invitee) arg).getId();
    } else if (arg instanceof WandouMessage) {
      return ((WandouMessage) arg).getContent();
    } else if (arg instanceof MessageModel) {
      return ((MessageModel) arg).getMessageContent();
    } else if (arg instanceof List) {
      // Assumes a non-empty list of MessageStatusModel; any other list would throw here.
      return ((MessageStatusModel) ((List<?>) arg).get(0)).getStatus();
    } else if (arg instanceof PayResult) {
      PayResult result = (PayResult) arg;
      return result.getType() + " " + result.getSuccess() + " " + result.getOrderName() + " "
          + result.getMoney() + " " + result.getUid() + " " + result.getNick() + " "
          + result.getIsMobilePay();
    }
    return arg;
  }
}
