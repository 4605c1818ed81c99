/*
 * Exercises the account side of the API through GameTestBase: sign-in, token checks, logout, the
 * account and nickname screens, and posting game information. A WandouAccountListener is added
 * before each test, so a sign-in is heard twice, once by the login listener and once by the
 * account listener, as the expected strings show. heard gathers callback names and arguments as
 * space-separated text and is cleared where a test needs only the next callbacks.
 */
package com.brarofen.mariosdk.plugin.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brarofen.mariosdk.plugin.api.model.callback.WandouAccountListener;
import com.brarofen.mariosdk.plugin.api.model.model.WandouPlayer;

import com.brarofen.mariosdk.plugin.api.model.callback.OnCheckLoginCompletedListener;
import com.brarofen.mariosdk.plugin.api.model.callback.OnLoginFinishedListener;
import com.brarofen.mariosdk.plugin.api.model.callback.OnLogoutFinishedListener;
import com.brarofen.mariosdk.plugin.api.model.callback.OnUserInfoSettingFinishedListener;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends GameTestBase {

  /**
   * One shared listener whose callback text lands in heard like every other listener's.
   */
  private final OnCheckLoginCompletedListener checked =
      listener(OnCheckLoginCompletedListener.class);

  private final WandouAccountListener accountListener = listener(WandouAccountListener.class);

  @Before
  public void listen() {
    api.addWandouAccountListener(accountListener);
  }

  /**
   * Clears heard, starts login with its own listener, fills the sign-in screen and returns the
   * trimmed callback text.
   */
  private String signInWithListener(String name, String password) {
    heard.setLength(0);
    api.login(listener(OnLoginFinishedListener.class));
    typeIn(name, password);
    return heard.toString().trim();
  }

  @Test
  public void signInKeepsThePlayerAndTokenAndAWrongPasswordIsRefused() throws Exception {
    // Two entries: the login listener and the account listener both hear the success.
    assertEquals("onLoginSuccess onLoginSuccess", signInWithListener("ann", "pw"));
    WandouPlayer ann = api.getCurrentPlayerInfo();
    assertEquals("ann", ann.getNick());
    assertTrue(api.isLoginned());
    // The listener form of isLoginned asks the server, unlike the plain call.
    assertEquals("onCheckCompleted true", heard(() -> api.isLoginned(checked)));
    String token = api.getToken(APP_KEY);
    // The token from getToken verifies against ann's id while she is signed in.
    assertTrue(api.verifyToken(token, ann.getId()));

    WandouPlayer bob = signIn("bob", "pw2");
    assertFalse(ann.getId().equals(bob.getId()));
    // After bob signs in, the current token is his and fails against ann's id.
    assertFalse(api.verifyToken(api.getToken(APP_KEY), ann.getId()));

    // A wrong password gives 403 and the server's message, again heard twice, and bob stays signed
    // in.
    assertEquals("onLoginFailed 403 wrong password onLoginFailed 403 wrong password",
        signInWithListener("ann", "wrong"));
    assertEquals("bob", api.getCurrentPlayerInfo().getNick());
  }

  @Test
  public void logoutEndsTheSession() throws Exception {
    WandouPlayer ann = signIn("ann", "pw");
    String token = api.getToken(APP_KEY);
    // The logout listener reports onLogoutFinished, then the account listener reports
    // onLogoutSuccess.
    assertEquals("onLogoutFinished onLogoutSuccess",
        heard(() -> api.logout(listener(OnLogoutFinishedListener.class))));
    assertFalse(api.isLoginned());
    assertEquals("onCheckCompleted false", heard(() -> api.isLoginned(checked)));
    assertNull(api.getCurrentPlayerInfo());
    // The token from before logout no longer verifies.
    assertFalse(api.verifyToken(token, ann.getId()));

    // With the account listener removed, a sign-in is heard only once.
    api.removeWandouAccountListener(accountListener);
    assertEquals("onLoginSuccess", signInWithListener("ann", "pw"));
  }

  @Test
  public void accountScreensShowAndChangeThePlayer() throws Exception {
    final Bitmap shot = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    // The screenshot function supplies the bitmap that the screen draws behind its views.
    api.setScreenShotFun(() -> shot);
    api.startUserInfoSettingActivity(listener(OnUserInfoSettingFinishedListener.class));
    LinearLayout views = screen();
    // The parent view's background must hold that exact bitmap.
    assertEquals(shot, ((BitmapDrawable) ((View) views.getParent()).getBackground()).getBitmap());
    heard.setLength(0);
    // The second child saves; while signed out it shows a toast and reports nothing to the
    // listener.
    views.getChildAt(1).performClick();
    await(() -> ShadowToast.getTextOfLatestToast() != null);
    assertEquals("not signed in", ShadowToast.getTextOfLatestToast());
    assertEquals("", heard.toString());

    signIn("ann", "pw");
    api.startUserInfoSettingActivity(listener(OnUserInfoSettingFinishedListener.class));
    final LinearLayout nick = screen();
    ((EditText) nick.getChildAt(0)).setText("Annie");
    // Saving the nick closes the screen and reports onFinished.
    assertEquals("onFinished", heard(() -> nick.getChildAt(1).performClick()));
    // A fresh sign-in reads the nick back, so the change was stored on the server.
    assertEquals("Annie", signIn("ann", "pw").getNick());

    api.startAccountActivity();
    views = screen();
    // The account screen lists the new nick; its second child signs out, and the test waits for
    // that to take effect.
    assertTrue(texts(views).contains("Annie"));
    views.getChildAt(1).performClick();
    await(() -> !api.isLoginned());
  }

  @Test
  public void gameInformationReachesTheServerAndAnUnreachableServerIsSignedOut() throws Exception {
    WandouPlayer ann = signIn("ann", "pw");
    // Sends the role details; the server stores them under the player's id, with Knight as
    // roleName.
    api.postGameInformation("1", "role-7", "Knight", 12, 3, "East", 500, 2, "Blue");
    // Posting is asynchronous, so the test waits until the server holds the record.
    await(() -> server.gameInfo(Long.parseLong(ann.getId())) != null);
    assertEquals("Knight", server.gameInfo(Long.parseLong(ann.getId())).getString("roleName"));

    server.stop();
    // With the server stopped, the check reports false, yet the local player stays set.
    assertEquals("onCheckCompleted false", heard(() -> api.isLoginned(checked)));
    assertNotNull(api.getCurrentPlayerInfo());
  }
}
