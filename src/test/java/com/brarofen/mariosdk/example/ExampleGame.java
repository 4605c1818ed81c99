package com.brarofen.mariosdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.brarofen.mariosdk.plugin.api.api.WandouGamesApi;
import com.brarofen.mariosdk.plugin.api.model.RankingListParams;
import com.brarofen.mariosdk.plugin.api.model.callback.OnLoginFinishedListener;
import com.brarofen.mariosdk.plugin.api.model.callback.OnScoreSubmittedListener;
import com.brarofen.mariosdk.plugin.api.model.exception.LeaderboardException;
import com.brarofen.mariosdk.plugin.api.model.model.result.WandouGamesError;
import com.brarofen.stubs.GamesServerStub;
import com.brarofen.stubs.SignInPayStubActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The example: a small game that creates the SDK and prints what it gets back. It runs under
 * Robolectric, with the stand-ins of stubs/ as the games server (behind the JVM's proxy settings)
 * and the sign-in and billing service (see README). -Dplayer=NAME signs in as another name.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      api.onActivityResult(this, requestCode, resultCode, data);
    }
  }

  /** The player at the sign-in or billing stand-in: types or taps, and the game gets its answer. */
  static void answer(GameActivity game, String name) {
    ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
    SignInPayStubActivity service =
        Robolectric.buildActivity(SignInPayStubActivity.class, new Intent(started.intent)).setup().get();
    if (name != null) {
      service.name.setText(name);
      service.password.setText(name + "-password");
    }
    service.ok.performClick();
    shadowOf(game).receiveResult(started.intent, shadowOf(service).getResultCode(),
        shadowOf(service).getResultIntent());
  }

  @Test
  public void start() throws Exception {
    GamesServerStub server = new GamesServerStub(APP_KEY, SECURITY_KEY);
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", String.valueOf(server.port()));
    final GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();

    game.api.login(new OnLoginFinishedListener() {
      public void onLoginSuccess() {
        System.out.println("signed in: " + game.api.getCurrentPlayerInfo());
      }

      public void onLoginFailed(int errorCode, String msg) {
        System.out.println("sign-in refused: " + errorCode + " " + msg);
      }
    });
    answer(game, System.getProperty("player", "ann"));

    game.api.submitScoreOneShot(1, 1200, new OnScoreSubmittedListener() {
      public void onScoreSubmittedSuccess(long rankingListId, double score) {
        try {
          System.out.println("ranking: " + game.api.getCurrentPlayerRanking(
              new RankingListParams.Builder(rankingListId).create()));
        } catch (LeaderboardException e) {
          System.out.println("no ranking: " + e.getMessage());
        }
      }

      public void onScoreSubmittedFailed(WandouGamesError error, long rankingListId, double score) {
        System.out.println("score not submitted: " + error.getMessage());
      }
    });
    idle();
    server.stop();
  }

  /** Lets the SDK's background calls answer on the main looper. */
  private static void idle() throws InterruptedException {
    for (int i = 0; i < 50; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
  }
}
