package com.brarofen.mariosdk.plugin.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brarofen.mariosdk.plugin.api.model.RankingListParams;
import com.brarofen.mariosdk.plugin.api.model.RankingListParams.PlayerType;
import com.brarofen.mariosdk.plugin.api.model.RankingListParams.ScoreType;
import com.brarofen.mariosdk.plugin.api.model.RankingListParams.SpanType;
import com.brarofen.mariosdk.plugin.api.model.callback.OnAchievementUpdatedListener;
import com.brarofen.mariosdk.plugin.api.model.callback.OnInviteSentListener;
import com.brarofen.mariosdk.plugin.api.model.callback.OnScoreSubmittedListener;
import com.brarofen.mariosdk.plugin.api.model.exception.LeaderboardException;
import com.brarofen.mariosdk.plugin.api.model.model.Achievement;
import com.brarofen.mariosdk.plugin.api.model.model.Invitee;
import com.brarofen.mariosdk.plugin.api.model.model.PlayerMiniPofileModel;
import com.brarofen.mariosdk.plugin.api.model.model.RankingList;
import com.brarofen.mariosdk.plugin.api.model.model.WandouPlayer;
import com.brarofen.mariosdk.plugin.api.model.model.result.WandouGamesError;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AchievementLeaderboardTest extends GameTestBase {

  private String update(String op, String id, long steps) throws Exception {
    final String[] heard = new String[1];
    OnAchievementUpdatedListener listener = new OnAchievementUpdatedListener() {
      public void onUpdatedSuccess(String achievementId, boolean isNewlyUnlocked) {
        heard[0] = achievementId + ":" + isNewlyUnlocked;
      }

      public void onUpdatedFailed(String achievementId, WandouGamesError error) {
        heard[0] = achievementId + ":" + error.getCode();
      }
    };
    if (op.equals("increase")) {
      api.increaseAchievementOneShot(id, steps, listener);
    } else if (op.equals("reveal")) {
      api.revealAchievementOneShot(id, listener);
    } else {
      api.unlockAchievementOneShot(id, listener);
    }
    await(() -> heard[0] != null);
    return heard[0];
  }

  private String achievements() {
    String statuses = "";
    for (Achievement achievement : api.getCurrentPlayerAchievements()) {
      statuses += achievement.getAchievementId() + "=" + achievement.getStatus() + " ";
    }
    return statuses;
  }

  @Test
  public void achievementsUnlockAtTheGoalOnceAndHiddenOnesShowWhenRevealed() throws Exception {
    assertEquals("coins:401", update("unlock", "coins", 0));
    WandouPlayer ann = signIn("ann", "pw");
    assertEquals("coins:false", update("increase", "coins", 60));
    assertEquals("coins:true", update("increase", "coins", 40));
    assertEquals("coins:false", update("unlock", "coins", 0));
    assertEquals("nope:404", update("unlock", "nope", 0));
    assertEquals("first-win=REVEALED coins=UNLOCKED secret-room=HIDDEN ", achievements());
    assertEquals("secret-room:false", update("reveal", "secret-room", 0));
    api.unlockAchievement("first-win");
    await(() -> achievements().equals("first-win=UNLOCKED coins=UNLOCKED secret-room=REVEALED "));
    Achievement coins = api.getCurrentPlayerAchievements(APP_KEY, Long.parseLong(ann.getId())).get(1);
    assertEquals(100, coins.getCurrentProgressValue());
    assertTrue(coins.getFirstTime() > 0 && coins.getLastTime() >= coins.getFirstTime());

    final boolean[] closed = new boolean[1];
    api.startAchievementActivity(() -> closed[0] = true);
    final LinearLayout views = screen();
    await(() -> texts(views).contains("Coin collector UNLOCKED 100/100"));
    ((Activity) views.getContext()).finish();
    assertTrue(closed[0]);

    api.showAchievementDefualtView(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), "ann", "Coin collector");
    await(() -> ShadowToast.getLatestToast() != null);
    LinearLayout notice = (LinearLayout) ShadowToast.getLatestToast().getView();
    assertEquals("ann: Coin collector\n", texts(notice));
    assertTrue(notice.getChildAt(0) instanceof ImageView);
  }

  private void submit(long list, double score) throws Exception {
    final boolean[] done = new boolean[1];
    api.submitScoreOneShot(list, score, new OnScoreSubmittedListener() {
      public void onScoreSubmittedSuccess(long rankingListId, double score) {
        done[0] = true;
      }

      public void onScoreSubmittedFailed(WandouGamesError error, long rankingListId, double score) {
        fail(error.getMessage());
      }
    });
    await(() -> done[0]);
  }

  private String ranking(WandouPlayer of, SpanType span, ScoreType score, PlayerType players)
      throws Exception {
    RankingList list = api.getRankingList(7, Long.parseLong(of.getId()), new RankingListParams.Builder(7)
        .setSpanType(span).setScoreType(score).setPlayerType(players).create());
    return list.getRankingListId() + ":" + list.getWholeListSize() + " " + list.getRankingList();
  }

  @Test
  public void rankingsFollowTheirParams() throws Exception {
    WandouPlayer ann = signIn("ann", "pw");
    server.timeShift = -8L * 24 * 3600 * 1000;
    submit(7, 100);
    server.timeShift = 0;
    submit(7, 10);
    submit(7, 30);
    WandouPlayer bob = signIn("bob", "pw");
    api.submitScore(7, 25);
    await(() -> ranking(bob, null, null, null).contains("bob"));
    assertEquals("7:2 [#1 ann (1001) 100.0, #2 bob (1002) 25.0]", ranking(bob, null, null, null));
    assertEquals("7:2 [#1 ann (1001) 30.0, #2 bob (1002) 25.0]", ranking(bob, SpanType.WEEKLY, null, null));
    assertEquals("7:2 [#1 ann (1001) 40.0, #2 bob (1002) 25.0]",
        ranking(bob, SpanType.WEEKLY, ScoreType.TOTAL_SCORE, null));
    assertEquals("7:1 [#1 bob (1002) 25.0]", ranking(bob, null, null, PlayerType.FRIENDS));
    final boolean[] invited = new boolean[1];
    api.inviteFriend(api.getAvailablesInvitees(APP_KEY, 1002).get(0), new OnInviteSentListener() {
      public void sentSuccess(Invitee invitee) {
        invited[0] = true;
      }

      public void sentFailed(Invitee invitee, WandouGamesError exception) {
      }
    });
    await(() -> invited[0]);
    signIn("ann", "pw");
    assertEquals("7:2 [#1 ann (1001) 100.0, #2 bob (1002) 25.0]", ranking(bob, null, null, PlayerType.FRIENDS));
    assertEquals(1, api.getCurrentPlayerRanking(new RankingListParams.Builder(7).create()).getRank());

    api.startLeaderboardActivity(null);
    final LinearLayout views = screen();
    await(() -> texts(views).contains("#2 bob (1002) 25.0"));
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

    for (RankingListParams params : new RankingListParams[] {new RankingListParams.Builder(8).create(), null}) {
      if (params == null) {
        signIn("carl", "pw");
        params = new RankingListParams.Builder(7).create();
      }
      try {
        api.getCurrentPlayerRanking(params);
        fail();
      } catch (LeaderboardException expected) {
      }
    }
  }
}
