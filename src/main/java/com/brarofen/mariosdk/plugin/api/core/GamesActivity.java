/*
 * Builds the SDK's screens in code, as a vertical list of text lines and buttons inside a scroll
 * view. onCreate picks a screen by the SCREEN extra: the account, user-info, profile and gift
 * screens are filled directly or by one server Task, and any other key goes to load(), which reads
 * lists on GameApiImpl's executor and adds them on the UI thread. Closing through finish() reports
 * to GameApiImpl.screenClosed, which hands the close to the listener stored when the screen was
 * opened.
 */
package com.brarofen.mariosdk.plugin.api.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brarofen.mariosdk.plugin.api.model.RankingListParams;
import com.brarofen.mariosdk.plugin.api.model.callback.OnInviteSentListener;
import com.brarofen.mariosdk.plugin.api.model.exception.LeaderboardException;
import com.brarofen.mariosdk.plugin.api.model.model.Achievement;
import com.brarofen.mariosdk.plugin.api.model.model.Invitee;
import com.brarofen.mariosdk.plugin.api.model.model.Ranking;
import com.brarofen.mariosdk.plugin.api.model.model.result.WandouGamesError;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's screens, built in code over the game's screenshot. The intent's screen extra says
 * which; the listener that opened it hears when it closes.
 */
public class GamesActivity extends Activity {

  static final String SCREEN = "screen";
  static final String ACCOUNT = "account";
  static final String USER_INFO = "userInfo";
  static final String ACHIEVEMENTS = "achievements";
  static final String LEADERBOARD = "leaderboard";
  static final String PROFILE = "profile";
  static final String INVITE = "invite";
  static final String GIFT = "gift";

  /**
   * Vertical container inside the scroll view; text() and button() append to it in call order.
   */
  private LinearLayout content;

  /**
   * If a ScreenShotFun was set and returns a screenshot, it becomes the background; otherwise the
   * screen keeps the default one.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    content = new LinearLayout(this);
    content.setOrientation(LinearLayout.VERTICAL);
    ScrollView root = new ScrollView(this);
    root.addView(content);
    Bitmap shot = GameApiImpl.screenShotFun == null ? null
        : GameApiImpl.screenShotFun.getScreenShot();
    if (shot != null) {
      root.setBackgroundDrawable(new BitmapDrawable(getResources(), shot));
    }
    setContentView(root);
    String screen = getIntent().getStringExtra(SCREEN);
    // The title is the raw screen key, for example "leaderboard".
    setTitle(screen);
    if (ACCOUNT.equals(screen)) {
      showAccount();
    } else if (USER_INFO.equals(screen)) {
      showUserInfo();
    } else if (PROFILE.equals(screen)) {
      text(getIntent().getStringExtra("id"));
      text(getIntent().getStringExtra("remark"));
      text(getIntent().getStringExtra("avatar"));
    } else if (GIFT.equals(screen)) {
      // The key from startGameGiftActivity is sent on the SDK thread; done() adds the returned
      // code as a line, or shows a notice with the error.
      GameApiImpl.executor.execute(new GameApiImpl.Task("gift/get",
          GameApiImpl.json("key", getIntent().getStringExtra("key"))) {
        void done() {
          if (error != null) {
            GameApiImpl.notice(error.getMessage());
          } else {
            text(result.optString("code"));
          }
        }
      });
    } else {
      // This covers achievements, leaderboard, invite and any unknown key; an unknown key loads
      // nothing and leaves the screen empty.
      load(screen);
    }
  }

  private TextView text(String line) {
    TextView view = new TextView(this);
    view.setText(line);
    content.addView(view);
    return view;
  }

  private Button button(String label, View.OnClickListener listener) {
    Button button = new Button(this);
    button.setText(label);
    button.setOnClickListener(listener);
    content.addView(button);
    return button;
  }

  private void showAccount() {
    // A signed-out player sees only this line, so the sign-out button exists only for a signed-in
    // one.
    if (GameApiImpl.player == null) {
      text("Not signed in");
      return;
    }
    text(GameApiImpl.player.toString());
    button("Sign out", new View.OnClickListener() {
      public void onClick(View v) {
        // Queues logout with no listener and closes at once without waiting; the cached player
        // clears when the logout task completes.
        GameApiImpl.logout(null);
        finish();
      }
    });
  }

  private void showUserInfo() {
    final EditText nick = new EditText(this);
    // Starts from the cached nick, or blank when signed out.
    nick.setText(GameApiImpl.player == null ? "" : GameApiImpl.player.getNick());
    content.addView(nick);
    button("Save", new View.OnClickListener() {
      public void onClick(View v) {
        final String newNick = nick.getText().toString();
        // The new nick goes to the server. The screen closes only on success; a failure keeps it
        // open and shows a notice.
        GameApiImpl.executor.execute(new GameApiImpl.Task("account/nick",
            GameApiImpl.json("nick", newNick)) {
          void done() {
            if (error != null) {
              GameApiImpl.notice(error.getMessage());
              return;
            }
            try {
              // Writes the accepted nick into the cached player's JSON; a JSONException here is
              // ignored.
              GameApiImpl.player.json.put("nick", newNick);
            } catch (JSONException ignore) {
            }
            finish();
          }
        });
      }
    });
  }

  /**
   * Lists that come from the server are read on the SDK's thread and shown on the main thread.
   */
  private void load(final String screen) {
    // Queued behind any pending Tasks on the single worker, so the blocking getters run off the UI
    // thread.
    GameApiImpl.executor.execute(new Runnable() {
      public void run() {
        final List<Object> items = new ArrayList<Object>();
        String failure = null;
        if (ACHIEVEMENTS.equals(screen)) {
          List<Achievement> achievements = GameApiImpl.getCurrentPlayerAchievements();
          if (achievements == null) {
            failure = "Achievements could not be read";
          } else {
            items.addAll(achievements);
          }
        } else if (LEADERBOARD.equals(screen)) {
          try {
            // Shows the last leaderboard submitted to or read, or 0 when there was none, with the
            // builder's default params.
            for (Ranking ranking : GameApiImpl.getRankingList(GameApiImpl.lastRankingListId,
                GameApiImpl.uid(), new RankingListParams.Builder(GameApiImpl.lastRankingListId)
                    .create()).getRankingList()) {
              items.add(ranking);
            }
          } catch (LeaderboardException e) {
            failure = e.getMessage();
          }
        } else if (INVITE.equals(screen)) {
          // Invitees come back as an empty list on failure, so this screen shows no notice when
          // the read fails.
          items.addAll(GameApiImpl.getAvailablesInvitees(GameApiImpl.appKey, GameApiImpl.uid()));
        }
        // Copied into a final local so the UI runnable can read it.
        final String notice = failure;
        runOnUiThread(new Runnable() {
          public void run() {
            if (notice != null) {
              GameApiImpl.notice(notice);
            }
            for (Object item : items) {
              // Invitees become invite buttons; other items are shown through their toString().
              if (item instanceof Invitee) {
                inviteButton((Invitee) item);
              } else {
                text(item.toString());
              }
            }
          }
        });
      }
    });
  }

  private void inviteButton(final Invitee invitee) {
    button("Invite " + invitee.getWdjNick(), new View.OnClickListener() {
      // button is the clicked view, which is removed once that invite succeeds; a failed invite
      // leaves it in place and shows a notice.
      public void onClick(final View button) {
        GameApiImpl.inviteFriend(invitee, new OnInviteSentListener() {
          public void sentSuccess(Invitee invitee) {
            content.removeView(button);
          }

          public void sentFailed(Invitee invitee, WandouGamesError exception) {
            GameApiImpl.notice(exception.getMessage());
          }
        });
      }
    });
  }

  /**
   * Each close that goes through finish(), including sign-out and a saved nick, calls
   * GameApiImpl.screenClosed, so the listener stored when the screen opened hears that it closed.
   */
  @Override
  public void finish() {
    super.finish();
    GameApiImpl.screenClosed();
  }
}
