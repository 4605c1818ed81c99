/*
 * Tests invitations and gift codes against the server. Three players sign in one after another and
 * get ids 1001 to 1003. ann then invites from the invite screen, and the invitee, history and
 * friends lists are read before and after the invited player signs in again. The gift test opens
 * the gift screen three times and compares the code text shown.
 */
package com.brarofen.mariosdk.plugin.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.widget.LinearLayout;

import com.brarofen.mariosdk.plugin.api.model.model.InvitedStatus;
import com.brarofen.mariosdk.plugin.api.model.model.Invitee;

import com.brarofen.mariosdk.plugin.api.model.callback.OnInviteFinishedListener;
import com.brarofen.mariosdk.plugin.api.model.callback.OnInviteSentListener;
import org.junit.Test;

public class InviteTest extends GameTestBase {

  @Test
  public void invitedPlayersBecomeFriendsWhenTheySignIn() throws Exception {
    // The sign-in order gives the ids: bob 1001, carl 1002, ann 1003.
    signIn("bob", "pw");
    signIn("carl", "pw");
    signIn("ann", "pw");
    assertEquals("[bob (1001), carl (1002)]", api.getAvailablesInvitees(APP_KEY, 1003).toString());

    api.startInviteActivity(listener(OnInviteFinishedListener.class));
    final LinearLayout views = screen();
    // The invite screen shows one row per available invitee, bob and carl. Clicking the first row
    // invites bob and removes his row.
    await(() -> views.getChildCount() == 2);
    views.getChildAt(0).performClick();
    await(() -> views.getChildCount() == 1);
    assertEquals("onFinished", heard(() -> ((Activity) views.getContext()).finish()));
    assertEquals("[carl (1002)]", api.getAvailablesInvitees(APP_KEY, 1003).toString());
    assertEquals("[bob (1001)]", api.getInviteeHistory(APP_KEY, 1003, InvitedStatus.INVITED).toString());
    assertEquals("[ann (1003)]", api.getInviterHistory(APP_KEY, 1001).toString());
    assertEquals("[]", api.getFriends(APP_KEY, 1003).toString());

    // When bob signs in, his INVITED entry becomes ACCEPTED and he becomes ann's friend, so only
    // carl is left as bob's invitee.
    signIn("bob", "pw");
    assertEquals("[]", api.getInviteeHistory(APP_KEY, 1003, InvitedStatus.INVITED).toString());
    assertEquals("[bob (1001)]", api.getInviteeHistory(APP_KEY, 1003, InvitedStatus.ACCEPTED).toString());
    assertEquals("[ann (1003)]", api.getFriends(APP_KEY, 1001).toString());
    assertEquals("[carl (1002)]", api.getAvailablesInvitees(APP_KEY, 1001).toString());

    Invitee carl = api.getAvailablesInvitees(APP_KEY, 1001).get(0);
    // After logout the invite fails. The listener gets the invitee's id and then error code 401.
    api.logout(null);
    await(() -> !api.isLoginned());
    assertEquals("sentFailed 1002 401",
        heard(() -> api.inviteFriend(carl, listener(OnInviteSentListener.class))));
  }

  @Test
  public void aGiftKeyGivesThePlayerOneCode() throws Exception {
    signIn("ann", "pw");
    // The first two opens use the same gift key and must show the same code; the third uses
    // another key and must show a different code.
    String[] codes = new String[3];
    for (int i = 0; i < 3; i++) {
      api.startGameGiftActivity(i < 2 ? "spring" : "summer");
      final LinearLayout views = screen();
      await(() -> views.getChildCount() == 1);
      codes[i] = texts(views);
    }
    assertEquals(codes[0], codes[1]);
    assertNotEquals(codes[0], codes[2]);
  }
}
