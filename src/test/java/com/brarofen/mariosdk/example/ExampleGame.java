/*
 * Plays one scripted session through GameTestBase: sign in, submit a score and read the ranking,
 * send a message to oneself and let the plugin service deliver it, then pay through the billing
 * screen. Each step prints the callback text the listeners recorded. GameActivity shows how a game
 * creates the API and passes activity results on to it.
 */
package com.brarofen.mariosdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brarofen.mariosdk.plugin.api.GameTestBase;
import com.brarofen.mariosdk.plugin.api.WandouPluginService;
import com.brarofen.mariosdk.plugin.api.api.WandouGamesApi;
import com.brarofen.mariosdk.plugin.api.model.RankingListParams;
import com.brarofen.mariosdk.plugin.api.model.callback.OnMessageReceivedListener;
import com.brarofen.mariosdk.plugin.api.model.callback.OnMessageSentListener;
import com.brarofen.mariosdk.plugin.api.model.callback.OnPayFinishedListener;
import com.brarofen.mariosdk.plugin.api.model.callback.OnScoreSubmittedListener;
import com.brarofen.mariosdk.plugin.api.model.model.WandouMessage;
import com.brarofen.stubs.SignInPayStubActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The example: a small game that creates the SDK and prints what it gets back, played under
 * Robolectric with the stand-ins of stubs/ (see README). The tests play it too.
 * -Dplayer=NAME signs in as another name.
 */
public class ExampleGame extends GameTestBase {

  public static class GameActivity extends Activity {

    public WandouGamesApi api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // create() leads to the plugin's Builder, which asks to start WandouPluginService with the
      // check action; the test later runs that request.
      api = new WandouGamesApi.Builder(this, APP_KEY, SECURITY_KEY).create();
      api.init(this);
      System.out.println("created " + api + ", signed in: " + api.isLoginned());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Passes every activity result to the SDK unfiltered.
      api.onActivityResult(this, requestCode, resultCode, data);
    }
  }

  @Test
  public void start() throws Exception {
    api.login();
    // typeIn fills the sign-in screen; the name is ann unless -Dplayer is set.
    System.out.println("signed in: " + typeIn(System.getProperty("player", "ann"), "password"));
    // heard runs the call and returns the text its listener recorded.
    System.out.println(heard(() -> api.submitScoreOneShot(1, 1200, listener(OnScoreSubmittedListener.class)))
        + ", ranking: " + api.getCurrentPlayerRanking(new RankingListParams.Builder(1).create()));

    api.registerMessageListener(listener(OnMessageReceivedListener.class));
    System.out.println(heard(() -> api.sendMessage(new WandouMessage.Builder(
        api.getCurrentPlayerInfo().getId(), "hello, me", 60L).create(),
        listener(OnMessageSentListener.class))));
    // Runs the service start that creating the API queued, so the check finds the message just
    // sent and the registered listener hears it.
    System.out.println(heard(() -> Robolectric.buildService(WandouPluginService.class,
        shadowOf(game.getApplication()).getNextStartedService()).create().startCommand(0, 1)));

    // Clears earlier callback text so only the payment's callbacks print.
    heard.setLength(0);
    api.pay(game, "Gold", 600, 1, "chest", listener(OnPayFinishedListener.class));
    SignInPayStubActivity billing = startedService();
    // Pressing OK and then answering hands the billing result back to the SDK, which reports it to
    // the pay listener.
    billing.ok.performClick();
    answer(billing);
    System.out.println(heard);
  }
}
