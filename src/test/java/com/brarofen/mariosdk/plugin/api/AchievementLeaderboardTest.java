/*
 * Tests the SDK's achievement and leaderboard calls with a signed-in player. Each check reads
 * either the text that a recording listener appended to the shared heard buffer or the text views
 * of the SDK screen that a call opened. The achievement test steps a counter to its goal and
 * reveals a hidden entry. The ranking test submits scores at shifted server times from two
 * players, then reads rankings through different span, score and player filters. The server keeps
 * its state between the steps of a test, so each test depends on the order of its own steps.
 */
package com.brarofen.mariosdk.plugin.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.LinearLayout;

import com.brarofen.mariosdk.plugin.api.model.RankingListParams;
import com.brarofen.mariosdk.plugin.api.model.RankingListParams.PlayerType;
import com.brarofen.mariosdk.plugin.api.model.RankingListParams.ScoreType;
import com.brarofen.mariosdk.plugin.api.model.RankingListParams.SpanType;
import com.brarofen.mariosdk.plugin.api.model.exception.LeaderboardException;
import com.brarofen.mariosdk.plugin.api.model.model.Achievement;
import com.brarofen.mariosdk.plugin.api.model.model.Invitee;
import com.brarofen.mariosdk.plugin.api.model.model.PlayerMiniPofileModel;
import com.brarofen.mariosdk.plugin.api.model.model.RankingList;
import com.brarofen.mariosdk.plugin.api.model.model.WandouPlayer;

import com.brarofen.mariosdk.plugin.api.model.callback.OnAchievementFinishedListener;
import com.brarofen.mariosdk.plugin.api.model.callback.OnAchievementUpdatedListener;
import com.brarofen.mariosdk.plugin.api.model.callback.OnInviteSentListener;
import com.brarofen.mariosdk.plugin.api.model.callback.OnScoreSubmittedListener;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AchievementLeaderboardTest extends GameTestBase {

  /**
   * One recording proxy serves every achievement call, so each call appends to the same heard
   * buffer.
   */
  private final OnAchievementUpdatedListener updated = listener(OnAchievementUpdatedListener.class);

  /**
   * Joins each achievement as id=status followed by a space, in the order the server lists them,
   * so expected strings end in a space.
   */
  private String achievements() {
    String statuses = "";
    for (Achievement achievement : api.getCurrentPlayerAchievements()) {
      statuses += achievement.getAchievementId() + "=" + achievement.getStatus() + " ";
    }
    return statuses;
  }

  /**
   * The coin goal is 100, as the 100/100 on the achievement screen shows: adding 60 leaves the
   * achievement locked, adding 40 more unlocks it, and a later unlock reports false because the
   * goal has already been reached.
   */
  @Test
  public void achievementsUnlockAtTheGoalOnceAndHiddenOnesShowWhenRevealed() throws Exception {
    // No player is signed in yet, so the call fails with code 401.
    assertEquals("onUpdatedFailed coins 401", heard(() -> api.unlockAchievementOneShot("coins", updated)));
    WandouPlayer ann = signIn("ann", "pw");
    assertEquals("onUpdatedSuccess coins false", heard(() -> api.increaseAchievementOneShot("coins", 60, updated)));
    assertEquals("onUpdatedSuccess coins true", heard(() -> api.increaseAchievementOneShot("coins", 40, updated)));
    assertEquals("onUpdatedSuccess coins false", heard(() -> api.unlockAchievementOneShot("coins", updated)));
    // An id the server does not know fails with code 404.
    assertEquals("onUpdatedFailed nope 404", heard(() -> api.unlockAchievementOneShot("nope", updated)));
    assertEquals("first-win=REVEALED coins=UNLOCKED secret-room=HIDDEN ", achievements());
    assertEquals("onUpdatedSuccess secret-room false",
        heard(() -> api.revealAchievementOneShot("secret-room", updated)));
    // This call takes no listener, so the test polls the achievement list until the server shows
    // the unlock.
    api.unlockAchievement("first-win");
    await(() -> achievements().equals("first-win=UNLOCKED coins=UNLOCKED secret-room=REVEALED "));
    // Index 1 is coins, following the list order asserted above.
    Achievement coins = api.getCurrentPlayerAchievements(APP_KEY, Long.parseLong(ann.getId())).get(1);
    assertEquals(100, coins.getCurrentProgressValue());

    api.startAchievementActivity(listener(OnAchievementFinishedListener.class));
    final LinearLayout views = screen();
    // The achievement screen fills its rows after it is built, so the test waits for the text.
    await(() -> texts(views).contains("Coin collector UNLOCKED 100/100"));
    // Finishing the achievement activity is what makes the finished listener fire.
    assertEquals("onFinished", heard(() -> ((Activity) views.getContext()).finish()));

    api.showAchievementDefualtView(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), "ann", "Coin collector");
    await(() -> ShadowToast.getLatestToast() != null);
    // The notice is a toast whose view is a layout of text views; texts() gives one line per text
    // view.
    LinearLayout notice = (LinearLayout) ShadowToast.getLatestToast().getView();
    assertEquals("ann: Coin collector\n", texts(notice));
  }

  /**
   * A double prints with a decimal part, so submit(100) expects the text onScoreSubmittedSuccess 7
   * 100.0.
   */
  private void submit(double score) throws Exception {
    assertEquals("onScoreSubmittedSuccess 7 " + score, heard(() -> api.submitScoreOneShot(7, score,
        listener(OnScoreSubmittedListener.class))));
  }

  /**
   * Formats a ranking as id:size followed by its entries; a null filter is passed to the builder
   * unchanged.
   */
  private String ranking(WandouPlayer of, SpanType span, ScoreType score, PlayerType players)
      throws Exception {
    RankingList list = api.getRankingList(7, Long.parseLong(of.getId()), new RankingListParams.Builder(7)
        .setSpanType(span).setScoreType(score).setPlayerType(players).create());
    return list.getRankingListId() + ":" + list.getWholeListSize() + " " + list.getRankingList();
  }

  @Test
  public void rankingsFollowTheirParams() throws Exception {
    // With no player signed in, reading the current player's ranking throws.
    try {
      api.getCurrentPlayerRanking(new RankingListParams.Builder(7).create());
      fail();
    } catch (LeaderboardException expected) {
    }
    signIn("ann", "pw");
    // Moves the server clock back eight days, so the score of 100 falls outside the weekly span;
    // setting the shift back to 0 puts the later scores in the current week.
    server.timeShift = -8L * 24 * 3600 * 1000;
    submit(100);
    server.timeShift = 0;
    submit(10);
    submit(30);
    WandouPlayer bob = signIn("bob", "pw");
    api.submitScore(7, 25);
    // submitScore takes no listener, so the test waits until bob's entry shows up in the ranking.
    await(() -> ranking(bob, null, null, null).contains("bob"));
    // The default filters give ann's best score over all time (100). The weekly filter gives her
    // best score this week (30), and the weekly total gives 10 + 30 = 40.
    assertEquals("7:2 [#1 ann (1001) 100.0, #2 bob (1002) 25.0]", ranking(bob, null, null, null));
    assertEquals("7:2 [#1 ann (1001) 30.0, #2 bob (1002) 25.0]", ranking(bob, SpanType.WEEKLY, null, null));
    assertEquals("7:2 [#1 ann (1001) 40.0, #2 bob (1002) 25.0]",
        ranking(bob, SpanType.WEEKLY, ScoreType.TOTAL_SCORE, null));
    // Before the invite, the friends ranking for bob holds only bob himself.
    assertEquals("7:1 [#1 bob (1002) 25.0]", ranking(bob, null, null, PlayerType.FRIENDS));
    // bob invites ann by her id, 1001. After ann signs in again, the friends ranking includes her.
    Invitee ann = api.getAvailablesInvitees(APP_KEY, 1002).get(0);
    assertEquals("sentSuccess 1001", heard(() -> api.inviteFriend(ann, listener(OnInviteSentListener.class))));
    signIn("ann", "pw");
    assertEquals("7:2 [#1 ann (1001) 100.0, #2 bob (1002) 25.0]", ranking(bob, null, null, PlayerType.FRIENDS));
    // ann, signed in again, holds rank 1 under the default params.
    assertEquals(1, api.getCurrentPlayerRanking(new RankingListParams.Builder(7).create()).getRank());

    // The leaderboard screen rows use the same entry text as the ranking list.
    api.startLeaderboardActivity(null);
    final LinearLayout views = screen();
    await(() -> texts(views).contains("#2 bob (1002) 25.0"));
    // The mini profile screen shows the model's id, remark and avatar on one line each.
    api.startPlayerMiniProfileActivity(new PlayerMiniPofileModel() {
      public String getId() {
        return "1002";
      }

      public String getRemark() {
        return "Bobby";
      }

      public String getAvatar() {
        return "bob.png";
      }
    }, null);
    assertEquals("1002\nBobby\nbob.png\n", texts(screen()));

    // carl has submitted no score to board 7, so reading his ranking throws.
    signIn("carl", "pw");
    try {
      api.getCurrentPlayerRanking(new RankingListParams.Builder(7).create());
      fail();
    } catch (LeaderboardException expected) {
    }
  }
}
