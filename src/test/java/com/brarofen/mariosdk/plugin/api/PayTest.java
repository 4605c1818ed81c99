/*
 * Sends pay, single-pay and recharge calls through the billing activity that the SDK starts for a
 * result, and checks what the pay listeners hear. SignInPayStubActivity.answerPaid sets whether
 * later answers report success and a mobile payment. The After method sets it back to unpaid so
 * the next test starts unpaid.
 */
package com.brarofen.mariosdk.plugin.api;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.brarofen.mariosdk.plugin.api.model.callback.OnPayFinishedListener;
import com.brarofen.mariosdk.plugin.api.model.callback.OnSinglePayFinishedListener;
import com.brarofen.stubs.SignInPayStubActivity;

import org.junit.After;
import org.junit.Test;

public class PayTest extends GameTestBase {

  private final OnPayFinishedListener paid = listener(OnPayFinishedListener.class);
  private final OnSinglePayFinishedListener singlePaid =
      listener(OnSinglePayFinishedListener.class);

  @After
  public void answerUnpaid() {
    SignInPayStubActivity.answerPaid(false, false);
  }

  /** The player confirms at the billing stand-in and the game hands its answer to the SDK. */
  private String pay(Runnable call) {
    // Does not wait: the listener text is read right after the answer reaches the game, and a call
    // made without a listener yields an empty string.
    heard.setLength(0);
    call.run();
    SignInPayStubActivity billing = startedService();
    billing.ok.performClick();
    answer(billing);
    return heard.toString().trim();
  }

  @Test
  public void paymentResultsReachThePayListener() {
    signIn("ann", "pw");
    // Unpaid is the default answer. The fields are type, success, order name, money, player id,
    // nick and mobile flag.
    assertEquals("onPayFail pay false Gold 600 1001 ann false",
        pay(() -> api.pay(game, "Gold", 600, 7, "x", paid)));
    SignInPayStubActivity.answerPaid(true, false);
    assertEquals("onPaySuccess pay true Gold 600 1001 ann false",
        pay(() -> api.pay(game, "Gold", 600, 7, "x", paid)));
    assertEquals("", pay(() -> api.pay(game, "Gold", 300, "deprecated, no listener")));
    assertEquals("onPaySuccess singlePay true Gem 100 1001 ann false",
        pay(() -> api.singlePay(game, "Gem", 100, "y", singlePaid)));
    // With the mobile flag set, the single-pay listener hears onMobilePay instead of onPaySuccess.
    SignInPayStubActivity.answerPaid(true, true);
    assertEquals("onMobilePay singlePay true Gem 100 1001 ann true",
        pay(() -> api.singlePay(game, "Gem", 100, "y", singlePaid)));
    assertEquals("", pay(() -> api.singlePay(game, "Gem", 50, "deprecated, no listener")));
    assertEquals("", pay(() -> api.recharge(game)));

    // This pay is never answered at the billing activity; a hand-made result passed straight to
    // onActivityResult with request code 2 reaches no listener.
    api.pay(game, "Gold", 600, 7, "x", paid);
    api.onActivityResult(game, 2, Activity.RESULT_OK, new Intent().putExtra("type", "pay")
        .putExtra("status", "success"));
    assertEquals("", heard.toString());
  }
}
