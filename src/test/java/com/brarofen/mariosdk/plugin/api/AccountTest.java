package com.brarofen.mariosdk.plugin.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brarofen.mariosdk.plugin.api.model.callback.OnCheckLoginCompletedListener;
import com.brarofen.mariosdk.plugin.api.model.callback.OnLoginFinishedListener;
import com.brarofen.mariosdk.plugin.api.model.callback.OnUserInfoSettingFinishedListener;
import com.brarofen.mariosdk.plugin.api.model.callback.ScreenShotFun;
import com.brarofen.mariosdk.plugin.api.model.callback.WandouAccountListener;
import com.brarofen.mariosdk.plugin.api.model.model.WandouPlayer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends GameTestBase {

  private final StringBuilder heard = new StringBuilder();

  private final WandouAccountListener accountListener = new WandouAccountListener() {
    public void onLoginSuccess() {
      heard.append("account:in ");
    }

    public void onLoginFailed(int code, String msg) {
      heard.append("account:" + code + " " + msg + " ");
    }

    public void onLogoutSuccess() {
      heard.append("account:out ");
    }
  };

  @Before
  public void listen() {
    api.addWandouAccountListener(accountListener);
  }

  private WandouPlayer signInWithListener(String name, String password) {
    api.login(new OnLoginFinishedListener() {
      public void onLoginSuccess() {
        heard.append("login:in ");
      }

      public void onLoginFailed(int errorCode, String msg) {
        heard.append("login:" + errorCode + " ");
      }
    });
    com.brarofen.stubs.SignInPayStubActivity service = startedService(game);
    service.name.setText(name);
    service.password.setText(password);
    service.ok.performClick();
    answer(game, service);
    return api.getCurrentPlayerInfo();
  }

  private boolean checkLogin() throws Exception {
    final Boolean[] loginned = new Boolean[1];
    api.isLoginned(new OnCheckLoginCompletedListener() {
      public void onCheckCompleted(boolean isLoginned) {
        loginned[0] = isLoginned;
      }
    });
    await(() -> loginned[0] != null);
    return loginned[0];
  }

  @Test
  public void signInKeepsThePlayerAndTokenAndAWrongPasswordIsRefused() throws Exception {
    WandouPlayer ann = signInWithListener("ann", "pw");
    assertEquals("ann", ann.getNick());
    assertEquals("account:in login:in ", heard.toString());
    assertTrue(api.isLoginned() && checkLogin());
    String token = api.getToken(APP_KEY);
    assertTrue(api.verifyToken(token, ann.getId()));

    WandouPlayer bob = signIn("bob", "pw2");
    assertFalse(ann.getId().equals(bob.getId()));
    assertFalse(api.verifyToken(api.getToken(APP_KEY), ann.getId()));

    heard.setLength(0);
    signInWithListener("ann", "wrong");
    assertEquals("account:403 wrong password login:403 ", heard.toString());
    assertEquals("bob", api.getCurrentPlayerInfo().getNick());
  }

  @Test
  public void logoutEndsTheSession() throws Exception {
    WandouPlayer ann = signIn("ann", "pw");
    String token = api.getToken(APP_KEY);
    final boolean[] done = new boolean[1];
    api.logout(() -> done[0] = true);
    await(() -> done[0]);
    assertEquals("account:in account:out ", heard.toString());
    assertFalse(api.isLoginned() || checkLogin());
    assertNull(api.getCurrentPlayerInfo());
    assertFalse(api.verifyToken(token, ann.getId()));

    api.removeWandouAccountListener(accountListener);
    signIn("ann", "pw");
    assertEquals("account:in account:out ", heard.toString());
  }

  @Test
  public void accountScreensShowAndChangeThePlayer() throws Exception {
    final Bitmap shot = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    api.setScreenShotFun(new ScreenShotFun() {
      public Bitmap getScreenShot() {
        return shot;
      }
    });
    final boolean[] closed = new boolean[1];
    api.startUserInfoSettingActivity(new OnUserInfoSettingFinishedListener() {
      public void onFinished() {
        closed[0] = true;
      }
    });
    LinearLayout views = screen();
    assertEquals(shot, ((BitmapDrawable) ((View) views.getParent()).getBackground()).getBitmap());
    views.getChildAt(1).performClick();
    await(() -> ShadowToast.getTextOfLatestToast() != null);
    assertEquals("not signed in", ShadowToast.getTextOfLatestToast());
    assertFalse(closed[0]);

    signIn("ann", "pw");
    api.startUserInfoSettingActivity(null);
    final LinearLayout nick = screen();
    ((EditText) nick.getChildAt(0)).setText("Annie");
    nick.getChildAt(1).performClick();
    await(() -> ((Activity) nick.getContext()).isFinishing());
    assertEquals("Annie", signIn("ann", "pw").getNick());

    api.startAccountActivity();
    views = screen();
    assertTrue(texts(views).contains("Annie"));
    views.getChildAt(1).performClick();
    await(() -> !api.isLoginned());
    assertTrue(heard.toString().endsWith("account:out "));
  }

  @Test
  public void gameInformationReachesTheServerAndAnUnreachableServerIsSignedOut() throws Exception {
    WandouPlayer ann = signIn("ann", "pw");
    api.postGameInformation("1", "role-7", "Knight", 12, 3, "East", 500, 2, "Blue");
    await(() -> server.gameInfo(Long.parseLong(ann.getId())) != null);
    assertEquals("Knight", server.gameInfo(Long.parseLong(ann.getId())).getString("roleName"));

    server.stop();
    assertFalse(checkLogin());
    assertNotNull(api.getCurrentPlayerInfo());
  }
}
