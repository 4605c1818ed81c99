package com.brarofen.mariosdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.brarofen.mariosdk.plugin.api.api.WandouGamesApi;
import com.brarofen.stubs.GamesServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The example: a small game that creates the SDK and prints what it gets back. It runs under
 * Robolectric, with the games server stand-in behind the JVM's proxy settings (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

  static final long APP_KEY = 5230001;
  static final String SECURITY_KEY = "example-security-key";

  public static class GameActivity extends Activity {

    WandouGamesApi api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      api = new WandouGamesApi.Builder(this, APP_KEY, SECURITY_KEY).create();
      api.init(this);
      System.out.println("created " + api + " for app key " + APP_KEY + ", signed in: "
          + api.isLoginned());
    }
  }

  @Test
  public void start() throws Exception {
    GamesServerStub server = new GamesServerStub(APP_KEY, SECURITY_KEY);
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", String.valueOf(server.port()));
    GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    server.stop();
  }
}
