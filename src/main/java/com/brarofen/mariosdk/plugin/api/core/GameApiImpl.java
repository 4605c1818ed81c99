/*
 * Holds the SDK's process-wide state in static fields and exposes the game-facing operations as
 * static methods. initialize must run first: it stores the application context and the app and
 * security keys that call() uses to sign each request, and the lifecycle calls keep the current
 * activity that sign-in and screens start from. Asynchronous operations queue a Task on the
 * single-thread executor, so server calls run one at a time in submit order and their outcome
 * reaches the listener through done(). Sign-in and payments instead leave through
 * startActivityForResult and come back through onActivityResult, where the answer's type picks the
 * listener; a successful sign-in stores player and token, which later requests and billing intents
 * carry.
 */
package com.brarofen.mariosdk.plugin.api.core;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarofen.mariosdk.plugin.api.CallbackAdapter;
import com.brarofen.mariosdk.plugin.api.model.RankingListParams;
import com.brarofen.mariosdk.plugin.api.model.callback.OnAchievementFinishedListener;
import com.brarofen.mariosdk.plugin.api.model.callback.OnAchievementUpdatedListener;
import com.brarofen.mariosdk.plugin.api.model.callback.OnCheckLoginCompletedListener;
import com.brarofen.mariosdk.plugin.api.model.callback.OnCloudDataLoadedListener;
import com.brarofen.mariosdk.plugin.api.model.callback.OnCloudDataSavedListener;
import com.brarofen.mariosdk.plugin.api.model.callback.OnInviteFinishedListener;
import com.brarofen.mariosdk.plugin.api.model.callback.OnInviteSentListener;
import com.brarofen.mariosdk.plugin.api.model.callback.OnLeaderboardFinishedListener;
import com.brarofen.mariosdk.plugin.api.model.callback.OnLoginFinishedListener;
import com.brarofen.mariosdk.plugin.api.model.callback.OnLogoutFinishedListener;
import com.brarofen.mariosdk.plugin.api.model.callback.OnMessageReceivedListener;
import com.brarofen.mariosdk.plugin.api.model.callback.OnMessageSentListener;
import com.brarofen.mariosdk.plugin.api.model.callback.OnMessageStatusUpdatedListener;
import com.brarofen.mariosdk.plugin.api.model.callback.OnPayFinishedListener;
import com.brarofen.mariosdk.plugin.api.model.callback.OnPlayerMiniProfileFinishedListener;
import com.brarofen.mariosdk.plugin.api.model.callback.OnScoreSubmittedListener;
import com.brarofen.mariosdk.plugin.api.model.callback.OnSinglePayFinishedListener;
import com.brarofen.mariosdk.plugin.api.model.callback.OnUserInfoSettingFinishedListener;
import com.brarofen.mariosdk.plugin.api.model.callback.ScreenShotFun;
import com.brarofen.mariosdk.plugin.api.model.callback.WandouAccountListener;
import com.brarofen.mariosdk.plugin.api.model.exception.LeaderboardException;
import com.brarofen.mariosdk.plugin.api.model.model.Achievement;
import com.brarofen.mariosdk.plugin.api.model.model.InvitedStatus;
import com.brarofen.mariosdk.plugin.api.model.model.Invitee;
import com.brarofen.mariosdk.plugin.api.model.model.InviteeHistory;
import com.brarofen.mariosdk.plugin.api.model.model.InviterHistory;
import com.brarofen.mariosdk.plugin.api.model.model.MessageList;
import com.brarofen.mariosdk.plugin.api.model.model.MessageStatus;
import com.brarofen.mariosdk.plugin.api.model.model.MessageStatusModel;
import com.brarofen.mariosdk.plugin.api.model.model.PlayerMiniPofileModel;
import com.brarofen.mariosdk.plugin.api.model.model.Ranking;
import com.brarofen.mariosdk.plugin.api.model.model.RankingList;
import com.brarofen.mariosdk.plugin.api.model.model.WandouMessage;
import com.brarofen.mariosdk.plugin.api.model.model.WandouPlayer;
import com.brarofen.mariosdk.plugin.api.model.model.result.CloudDataResult;
import com.brarofen.mariosdk.plugin.api.model.model.result.WandouGamesError;
import com.brarofen.mariosdk.plugin.api.util.HttpUtil;
import com.brarofen.mariosdk.plugin.api.util.Md5;
import com.brarofen.mariosdk.plugin.api.util.ToastHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's core and state, shared by every WandouGamesApi. Server calls post the signed JSON
 * content to the games server; calls with a listener run on a background thread and call the
 * listener on the main looper, plain getters run on the caller's thread.
 */
public class GameApiImpl {

  private static final String TAG = "GameApiImpl";
  /**
   * Prefix for each server path given to call(); for example "account/check" is appended to it.
   */
  static final String BASE_URL = "http://games.brarofen.example/api/";
  /** Started for result from the game's activity: the sign-in and billing service. */
  public static final String ACTION_SIGN_IN = "com.brarofen.mariosdk.action.SIGN_IN";
  /**
   * Action of the billing intent that startBilling sends; its answer returns through
   * onActivityResult, as sign-in's does.
   */
  public static final String ACTION_PAY = "com.brarofen.mariosdk.action.PAY";
  /**
   * The CallbackAdapter status that onActivityResult treats as success; any other status, null
   * included, counts as failure.
   */
  static final String SUCCESS = "success";

  /**
   * Application context set by initialize; startScreen uses it when no activity is known, and
   * toasts are built on it.
   */
  static Context context;
  /**
   * Sent as the appKey parameter of every request and in the sign-in and billing intents.
   */
  static long appKey;
  /**
   * Key that Md5.sign uses over each request's JSON content; initialize must have set it before
   * the first server call.
   */
  static String securityKey;
  /**
   * Fallback icon for showAchievementDefualtView when the caller passes none.
   */
  static Bitmap iconBitmap;
  static Resources resources;
  static Service service;
  /**
   * Latest activity reported by initialize or a lifecycle call; login starts from it, and
   * startScreen prefers it over the application context.
   */
  static Activity activity;
  /**
   * Gates log(); it is on until setLogEnabled(false).
   */
  static boolean logEnabled = true;
  /**
   * Supplies the background that GamesActivity draws behind its screens; it may stay null.
   */
  static ScreenShotFun screenShotFun;
  /**
   * Player built from a successful sign-in answer; null when signed out, which makes uid() read 0.
   */
  static Models.Player player;
  /**
   * isLoginned() reports sign-in by this being non-null; call() adds it to each request while it
   * is set.
   */
  static String token;
  /**
   * Set by each login call, replacing the previous one; loginFinished calls it after the account
   * listeners.
   */
  static OnLoginFinishedListener loginListener;
  /**
   * Set by the latest pay or singlePay call; when it is null, onActivityResult drops that kind of
   * answer.
   */
  static OnPayFinishedListener payListener;
  static OnSinglePayFinishedListener singlePayListener;
  /** The open screen's listener, called when it closes. */
  static Object screenListener;
  /**
   * Leaderboard last submitted to or read; the leaderboard screen shows this one, and it is 0
   * before any.
   */
  static long lastRankingListId;
  /**
   * Copy-on-write, so each loop over these lists walks a snapshot: a listener may add or remove
   * listeners during its callback without disturbing the loop.
   */
  static final List<WandouAccountListener> accountListeners =
      new CopyOnWriteArrayList<WandouAccountListener>();
  static final List<OnMessageReceivedListener> messageListeners =
      new CopyOnWriteArrayList<OnMessageReceivedListener>();
  /** The cloud save version this device last loaded or saved, per key. */
  static final Map<String, Long> cloudVersions = new HashMap<String, Long>();
  /**
   * The latest save the server reported as a conflict, with the listener that made it;
   * resolveConflict resends it.
   */
  static Models.Conflict conflict;
  static OnCloudDataSavedListener conflictListener;
  /**
   * A single worker thread, so queued Tasks and the screens' list loads run one at a time in the
   * order they were submitted.
   */
  static final ExecutorService executor = Executors.newSingleThreadExecutor();

  public static void initialize(Context context, long appKey, String securityKey,
                                Bitmap iconBitmap) {
    // Keeps the application context rather than the one given, so the stored reference does not
    // keep an activity alive.
    GameApiImpl.context = context.getApplicationContext();
    GameApiImpl.appKey = appKey;
    GameApiImpl.securityKey = securityKey;
    GameApiImpl.iconBitmap = iconBitmap;
    // When initialized from an activity, that activity also becomes the current one, so login can
    // start without a separate lifecycle call.
    if (context instanceof Activity) {
      setActivity((Activity) context);
    }
  }

  public static void setResources(Resources resources) {
    GameApiImpl.resources = resources;
  }

  public static Resources getResources() {
    return resources;
  }

  public static void setService(Service service) {
    GameApiImpl.service = service;
  }

  public static void setLogEnabled(boolean enabled) {
    logEnabled = enabled;
  }

  public static void setScreenShotFun(ScreenShotFun fun) {
    screenShotFun = fun;
  }

  static void log(String message) {
    if (logEnabled) {
      Log.d(TAG, message);
    }
  }

  // The game's activity: each lifecycle call names the game's current one, until it is destroyed.

  private static void setActivity(Activity current) {
    activity = current;
    log("current activity: " + current);
  }

  public static void init(Activity activity) {
    setActivity(activity);
  }

  public static void onCreate(Activity activity) {
    setActivity(activity);
  }

  public static void onResume(Activity activity) {
    setActivity(activity);
  }

  public static void onPause(Activity activity) {
    setActivity(activity);
  }

  public static void onStop(Activity activity) {
    setActivity(activity);
  }

  public static void onRestart(Activity activity) {
    setActivity(activity);
  }

  public static void onNewIntent(Activity activity) {
    setActivity(activity);
  }

  public static void onBackPressed(Activity activity) {
    setActivity(activity);
  }

  public static void onDestroy(Activity destroyed) {
    // Clears only when the destroyed activity is the current one: if activity A opens B, B
    // resumes, and A is destroyed later, activity stays B.
    if (activity == destroyed) {
      setActivity(null);
    }
  }

  // Server calls

  static JSONObject json(Object... keysAndValues) {
    // Reads the arguments as key and value pairs, so json("id", 7, "steps", 2L) gives
    // {"id":7,"steps":2} and json() gives {}. An odd count or a non-String key throws at runtime,
    // a null value leaves its key out because JSONObject.put removes it, and a JSONException, such
    // as one from a NaN double, becomes an IllegalArgumentException on the caller's thread.
    JSONObject object = new JSONObject();
    try {
      for (int i = 0; i < keysAndValues.length; i += 2) {
        object.put((String) keysAndValues[i], keysAndValues[i + 1]);
      }
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
    return object;
  }

  /**
   * Posts the content, signed with the security key, and returns the answer's data; an answer
   * with a code other than 0, or no answer, throws WandouGamesError.
   */
  static JSONObject call(String path, JSONObject content) throws WandouGamesError {
    // Builds the form parameters: the content string, its signature under the security key, the
    // app key, and the token only while signed in.
    Map<String, String> params = new HashMap<String, String>();
    String json = content.toString();
    params.put("content", json);
    params.put("signType", "MD5");
    params.put("sign", Md5.sign(json, securityKey));
    params.put("appKey", String.valueOf(appKey));
    if (token != null) {
      params.put("token", token);
    }
    log("post " + path + " " + json);
    try {
      // HttpUtil.post runs on the current thread, so callers that are not on the executor, such as
      // verifyToken and the plain getters, block until the server answers.
      JSONObject answer = new JSONObject(HttpUtil.post(BASE_URL + path, params, null));
      // A missing code reads as 0 and counts as success. For example {"code":3,"message":"x"}
      // throws WandouGamesError(3, "x"), while {"code":0} with no data returns an empty object, so
      // callers can use the opt* reads without a null check.
      if (answer.optInt("code") != 0) {
        throw new WandouGamesError(answer.optInt("code"), answer.optString("message"));
      }
      JSONObject data = answer.optJSONObject("data");
      return data == null ? new JSONObject() : data;
    } catch (IOException e) {
      throw new WandouGamesError(-1, e.toString());
    } catch (JSONException e) {
      throw new WandouGamesError(-1, e.toString());
    }
  }

  /**
   * A server call on the background thread; done() runs on the main looper with the result or
   * the error.
   */
  abstract static class Task implements Runnable {

    /**
     * Fixed at construction, so the request JSON is built on the caller's thread before the task
     * is queued.
     */
    private final String path;
    private final JSONObject content;
    /**
     * Only one of result and error is set once run() returns; call() never returns null, so done()
     * can read result whenever error is null.
     */
    JSONObject result;
    WandouGamesError error;

    Task(String path, JSONObject content) {
      this.path = path;
      this.content = content;
    }

    abstract void done();

    public void run() {
      try {
        result = call(path, content);
      } catch (WandouGamesError e) {
        error = e;
      }
      // done() is posted rather than called here, so the worker goes on to the next queued task
      // without waiting for the listener.
      ToastHandler.post(new Runnable() {
        public void run() {
          done();
        }
      });
    }
  }

  static void notice(String text) {
    // Hands the text to ToastHandler's handler as the message object; obtainMessage and
    // sendToTarget may be used from any thread, so both done() blocks and worker code call this.
    ToastHandler.getHandler().obtainMessage(1001, text).sendToTarget();
  }

  // Account

  public static void login() {
    // Without a listener, only the registered account listeners hear the outcome.
    login(null);
  }

  /**
   * Starts the sign-in service for result from the game's activity; the game hands its answer to
   * onActivityResult.
   */
  public static void login(OnLoginFinishedListener listener) {
    // Replaces any earlier listener. Request code 1 is not checked when the answer returns; the
    // answer's type field routes it instead.
    loginListener = listener;
    activity.startActivityForResult(new Intent(ACTION_SIGN_IN).putExtra("appKey", appKey), 1);
  }

  public static void onActivityResult(Activity activity, int requestCode, int resultCode,
                                      Intent data) {
    // CallbackAdapter reads the returned intent; an answer it does not mark as handled returns
    // here with no listener called.
    CallbackAdapter adapter = new CallbackAdapter(data);
    if (!adapter.isHandled()) {
      return;
    }
    JSONObject answer;
    try {
      // Data that is absent or cannot be parsed becomes an empty object, so the opt* reads below
      // fall back to their defaults instead of throwing.
      answer = adapter.data == null ? new JSONObject() : new JSONObject(adapter.data);
    } catch (JSONException e) {
      answer = new JSONObject();
    }
    boolean success = SUCCESS.equals(adapter.status);
    // The type routes the answer: a login updates player and token before notifying, while pay and
    // singlePay answers go only to a listener that was given.
    if ("login".equals(adapter.type)) {
      if (success) {
        player = new Models.Player(answer);
        token = answer.optString("token");
      }
      // The failure code defaults to -1 when the answer carries none.
      loginFinished(success, answer.optInt("code", -1), adapter.message);
    } else if ("pay".equals(adapter.type) && payListener != null) {
      Models.PayResultModel result = new Models.PayResultModel(adapter, answer);
      if (success) {
        payListener.onPaySuccess(result);
      } else {
        payListener.onPayFail(result);
      }
    } else if ("singlePay".equals(adapter.type) && singlePayListener != null) {
      Models.PayResultModel result = new Models.PayResultModel(adapter, answer);
      // A successful mobile payment goes to onMobilePay instead of onPaySuccess, which is why the
      // mobile check comes first.
      if (success && result.getIsMobilePay()) {
        singlePayListener.onMobilePay(result);
      } else if (success) {
        singlePayListener.onPaySuccess(result);
      } else {
        singlePayListener.onPayFail(result);
      }
    }
  }

  private static void loginFinished(boolean success, int code, String message) {
    // Registered account listeners hear first, in registration order; then the listener of the
    // latest login call hears, if one was given.
    log("login " + (success ? player : code + " " + message));
    for (WandouAccountListener listener : accountListeners) {
      if (success) {
        listener.onLoginSuccess();
      } else {
        listener.onLoginFailed(code, message);
      }
    }
    if (loginListener == null) {
      return;
    }
    if (success) {
      loginListener.onLoginSuccess();
    } else {
      loginListener.onLoginFailed(code, message);
    }
  }

  public static boolean isLoginned() {
    // A local check only, with no server round trip: it is true from a successful sign-in until a
    // logout task completes. The listener overload asks the server instead.
    return token != null;
  }

  public static void isLoginned(final OnCheckLoginCompletedListener listener) {
    executor.execute(new Task("account/check", json()) {
      void done() {
        // error is tested first because result is null on failure; any failure reads as not signed
        // in.
        listener.onCheckCompleted(error == null && result.optBoolean("loginned"));
      }
    });
  }

  public static void logout(final OnLogoutFinishedListener listener) {
    executor.execute(new Task("account/logout", json()) {
      void done() {
        // Runs whether or not the server call failed, so even a failed logout clears the local
        // player and token and tells every listener.
        player = null;
        token = null;
        if (listener != null) {
          listener.onLogoutFinished();
        }
        for (WandouAccountListener accountListener : accountListeners) {
          accountListener.onLogoutSuccess();
        }
      }
    });
  }

  public static void addWandouAccountListener(WandouAccountListener listener) {
    accountListeners.add(listener);
  }

  public static void removeWandouAccountListener(WandouAccountListener listener) {
    accountListeners.remove(listener);
  }

  public static WandouPlayer getCurrentPlayerInfo() {
    // Null when signed out; the object returned is the cached player that the user-info screen
    // updates in place.
    return player;
  }

  public static String getToken(long appKey) {
    return token;
  }

  public static boolean verifyToken(String appToken, String uid) {
    try {
      // Blocks on the caller's thread; any server or network error reads as not valid and is only
      // logged.
      return call("account/verify", json("token", appToken, "uid", uid)).optBoolean("valid");
    } catch (WandouGamesError e) {
      log("verifyToken: " + e.getMessage());
      return false;
    }
  }

  static long uid() {
    // 0 stands for no signed-in player; otherwise the player's string id is parsed as a long, so
    // "1024" gives 1024.
    return player == null ? 0 : Long.parseLong(player.getId());
  }

  public static void postGameInformation(String _id, String roleId, String roleName,
                                         long roleLevel, long zoneId, String zoneName,
                                         long balance, long vip, String partyName) {
    // There is no listener, so the outcome of sending this information is only logged.
    executor.execute(new Task("account/game-info", json("id", _id, "roleId", roleId, "roleName",
        roleName, "roleLevel", roleLevel, "zoneId", zoneId, "zoneName", zoneName, "balance",
        balance, "vip", vip, "partyName", partyName)) {
      void done() {
        log("postGameInformation: " + (error == null ? "sent" : error.getMessage()));
      }
    });
  }

  // The SDK's screens

  private static void startScreen(String screen, Object listener, Intent extras) {
    // Only one screen listener is held: opening a screen replaces the previous one, and the
    // account and gift screens store null.
    screenListener = listener;
    // Without a known activity, the application context starts the screen; Android allows that
    // only with FLAG_ACTIVITY_NEW_TASK, which is added below.
    Context from = activity != null ? activity : context;
    Intent intent = new Intent(from, GamesActivity.class).putExtra(GamesActivity.SCREEN, screen);
    if (extras != null) {
      intent.putExtras(extras);
    }
    if (!(from instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    from.startActivity(intent);
  }

  static void screenClosed() {
    // The listener is cleared before it runs, so one that opens another screen from onFinished
    // keeps the new listener. A null or any other type calls nothing.
    Object listener = screenListener;
    screenListener = null;
    if (listener instanceof OnAchievementFinishedListener) {
      ((OnAchievementFinishedListener) listener).onFinished();
    } else if (listener instanceof OnLeaderboardFinishedListener) {
      ((OnLeaderboardFinishedListener) listener).onFinished();
    } else if (listener instanceof OnInviteFinishedListener) {
      ((OnInviteFinishedListener) listener).onFinished();
    } else if (listener instanceof OnPlayerMiniProfileFinishedListener) {
      ((OnPlayerMiniProfileFinishedListener) listener).onFinished();
    } else if (listener instanceof OnUserInfoSettingFinishedListener) {
      ((OnUserInfoSettingFinishedListener) listener).onFinished();
    }
  }

  public static void startAccountActivity() {
    startScreen(GamesActivity.ACCOUNT, null, null);
  }

  public static void startUserInfoSettingActivity(OnUserInfoSettingFinishedListener listener) {
    startScreen(GamesActivity.USER_INFO, listener, null);
  }

  public static void startAchievementActivity(OnAchievementFinishedListener listener) {
    startScreen(GamesActivity.ACHIEVEMENTS, listener, null);
  }

  public static void startLeaderboardActivity(OnLeaderboardFinishedListener listener) {
    startScreen(GamesActivity.LEADERBOARD, listener, null);
  }

  public static void startPlayerMiniProfileActivity(PlayerMiniPofileModel playerInfo,
                                                    OnPlayerMiniProfileFinishedListener listener) {
    // The profile screen shows these three extras as lines of text.
    startScreen(GamesActivity.PROFILE, listener, new Intent().putExtra("id", playerInfo.getId())
        .putExtra("remark", playerInfo.getRemark()).putExtra("avatar", playerInfo.getAvatar()));
  }

  public static void startInviteActivity(OnInviteFinishedListener listener) {
    startScreen(GamesActivity.INVITE, listener, null);
  }

  public static void startGameGiftActivity(String key) {
    // The gift screen sends this key to the server and shows the code it gets back.
    startScreen(GamesActivity.GIFT, null, new Intent().putExtra("key", key));
  }

  // Achievements

  private static void updateAchievement(final String op, final String achievementId, long steps,
                                        final OnAchievementUpdatedListener listener) {
    // op picks the path, so "unlock" posts to achievement/unlock; reveal and unlock send 0 steps.
    // Without a listener the outcome is only logged, and newlyUnlocked reads false when the answer
    // lacks it.
    executor.execute(new Task("achievement/" + op, json("id", achievementId, "steps", steps)) {
      void done() {
        if (listener == null) {
          log(op + " " + achievementId + ": " + (error == null ? result : error.getMessage()));
        } else if (error != null) {
          listener.onUpdatedFailed(achievementId, error);
        } else {
          listener.onUpdatedSuccess(achievementId, result.optBoolean("newlyUnlocked"));
        }
      }
    });
  }

  public static void increaseAchievement(String achievementId, long steps) {
    // Each plain variant is its OneShot counterpart with no listener.
    increaseAchievementOneShot(achievementId, steps, null);
  }

  public static void increaseAchievementOneShot(String achievementId, long steps,
                                                OnAchievementUpdatedListener listener) {
    updateAchievement("increase", achievementId, steps, listener);
  }

  public static void revealAchievement(String achievementId) {
    revealAchievementOneShot(achievementId, null);
  }

  public static void revealAchievementOneShot(String achievementId,
                                              OnAchievementUpdatedListener listener) {
    updateAchievement("reveal", achievementId, 0, listener);
  }

  public static void unlockAchievement(String achievementId) {
    unlockAchievementOneShot(achievementId, null);
  }

  public static void unlockAchievementOneShot(String achievementId,
                                              OnAchievementUpdatedListener listener) {
    updateAchievement("unlock", achievementId, 0, listener);
  }

  public static List<Achievement> getCurrentPlayerAchievements() {
    // Uses the stored app key and the signed-in player's uid, which is 0 when signed out.
    return getCurrentPlayerAchievements(appKey, uid());
  }

  /**
   * Null when the call fails, as with the other plain getters.
   */
  public static List<Achievement> getCurrentPlayerAchievements(long appKey, long uid) {
    // null comes back both when the call fails and when the answer has no list array.
    JSONArray array = list("achievement/list", json("uid", uid));
    if (array == null) {
      return null;
    }
    List<Achievement> achievements = new ArrayList<Achievement>();
    for (int i = 0; i < array.length(); i++) {
      achievements.add(new Models.AchievementModel(array.optJSONObject(i)));
    }
    return achievements;
  }

  /**
   * Shared by the list getters: it blocks on the caller's thread, logs a failure and returns null
   * for it, and also returns null when the data has no list.
   */
  private static JSONArray list(String path, JSONObject content) {
    try {
      return call(path, content).optJSONArray("list");
    } catch (WandouGamesError e) {
      log(path + ": " + e.getMessage());
      return null;
    }
  }

  public static void showAchievementDefualtView(Bitmap icon, final String userName,
                                                final String words) {
    // Falls back to the icon stored by initialize when no icon is passed.
    final Bitmap shown = icon != null ? icon : iconBitmap;
    // The views and the toast are built inside the posted runnable, so this can be called from any
    // thread; they use the application context, so no activity is needed.
    ToastHandler.post(new Runnable() {
      public void run() {
        LinearLayout view = new LinearLayout(context);
        ImageView image = new ImageView(context);
        image.setImageBitmap(shown);
        view.addView(image);
        TextView text = new TextView(context);
        text.setText(userName + ": " + words);
        view.addView(text);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
      }
    });
  }

  // Leaderboards

  public static void submitScore(long rankingListId, double score) {
    submitScoreOneShot(rankingListId, score, null);
  }

  public static void submitScoreOneShot(final long rankingListId, final double score,
                                        final OnScoreSubmittedListener listener) {
    // Recorded at submit time, before the server answers, so the leaderboard screen opens on this
    // list even if the submission fails.
    lastRankingListId = rankingListId;
    executor.execute(new Task("leaderboard/submit", json("id", rankingListId, "score", score)) {
      void done() {
        if (listener == null) {
          log("submitScore " + rankingListId + ": "
              + (error == null ? score : error.getMessage()));
        } else if (error != null) {
          listener.onScoreSubmittedFailed(error, rankingListId, score);
        } else {
          listener.onScoreSubmittedSuccess(rankingListId, score);
        }
      }
    });
  }

  public static RankingList getRankingList(long rankingListId, long uid, RankingListParams params)
      throws LeaderboardException {
    // Blocks on the caller's thread; any server error becomes a LeaderboardException that carries
    // its message.
    lastRankingListId = rankingListId;
    try {
      return new Models.RankingListModel(call("leaderboard/list", json("id", rankingListId,
          "uid", uid, "span", params.getSpanType(), "scoreType", params.getScoreType(),
          "playerType", params.getPlayerType())));
    } catch (WandouGamesError e) {
      throw new LeaderboardException(e.getMessage());
    }
  }

  public static Ranking getCurrentPlayerRanking(RankingListParams params)
      throws LeaderboardException {
    // Needs a signed-in player. It reads the whole list for the params' leaderboard and matches
    // entries by player id, so id "42" returns the entry whose player id equals "42"; when no
    // entry matches, it throws.
    if (player == null) {
      throw new LeaderboardException("not signed in");
    }
    for (Ranking ranking : getRankingList(params.getRankingListId(), uid(), params)
        .getRankingList()) {
      if (ranking.getPlayer().getId().equals(player.getId())) {
        return ranking;
      }
    }
    throw new LeaderboardException("no score on list " + params.getRankingListId());
  }

  // Friends and invites

  public static List<WandouPlayer> getFriends(long appKey, long uid) {
    // The copy widens the Models.Player list to the public element type; a failed call gives an
    // empty list, not null. The three invite getters below work the same way.
    return new ArrayList<WandouPlayer>(players("friend/list", json("uid", uid)));
  }

  public static List<Invitee> getAvailablesInvitees(long appKey, long uid) {
    return new ArrayList<Invitee>(players("invite/available", json("uid", uid)));
  }

  public static List<InviteeHistory> getInviteeHistory(long appKey, long uid,
                                                       InvitedStatus status) {
    return new ArrayList<InviteeHistory>(
        players("invite/invitees", json("uid", uid, "status", status)));
  }

  public static List<InviterHistory> getInviterHistory(long appKey, long uid) {
    return new ArrayList<InviterHistory>(players("invite/inviters", json("uid", uid)));
  }

  /**
   * The players the server lists; none when the call fails.
   */
  static List<Models.Player> players(String path, JSONObject content) {
    // Unlike the achievement getter, a failure is not signalled by null, so callers cannot tell it
    // from an empty list.
    List<Models.Player> players = new ArrayList<Models.Player>();
    JSONArray array = list(path, content);
    for (int i = 0; array != null && i < array.length(); i++) {
      players.add(new Models.Player(array.optJSONObject(i)));
    }
    return players;
  }

  public static void inviteFriend(final Invitee invitee, final OnInviteSentListener listener) {
    // done() calls the listener without a null check, so one must be given; the invitee object
    // passed in is the one handed back.
    executor.execute(new Task("invite/send", json("id", invitee.getId())) {
      void done() {
        if (error != null) {
          listener.sentFailed(invitee, error);
        } else {
          listener.sentSuccess(invitee);
        }
      }
    });
  }

  // Messages

  public static void sendMessage(final WandouMessage message,
                                 final OnMessageSentListener listener) {
    // Only the destination, content and time to live are sent, and the same message object comes
    // back to the listener, which must be given.
    executor.execute(new Task("message/send", json("destinationId", message.getDestinationId(),
        "content", message.getContent(), "timeToLive", message.getTimeToLive())) {
      void done() {
        if (error != null) {
          listener.onMessageSentFailed(message, error);
        } else {
          listener.onMessageSentSuccess(message);
        }
      }
    });
  }

  /**
   * The signed-in player's unexpired messages since startTime with that status; null when the
   * call fails.
   */
  public static MessageList getMessageList(long startTime, long appKey, MessageStatus status) {
    try {
      return new Models.MessageListModel(
          call("message/list", json("startTime", startTime, "status", status)));
    } catch (WandouGamesError e) {
      log("getMessageList: " + e.getMessage());
      return null;
    }
  }

  public static void setMessageStatus(final List<MessageStatusModel> messageStatusList,
                                      final OnMessageStatusUpdatedListener listener) {
    // The status array is built on the caller's thread when the call is made and sent as one
    // request; the listener gets the same list back.
    JSONArray statuses = new JSONArray();
    for (MessageStatusModel model : messageStatusList) {
      statuses.put(json("mid", model.getMid(), "status", model.getStatus()));
    }
    executor.execute(new Task("message/status", json("statuses", statuses)) {
      void done() {
        if (error != null) {
          listener.onMessageStatusUpdatedFailed(messageStatusList, error);
        } else {
          listener.onMessageStatusUpdatedSuccess(messageStatusList);
        }
      }
    });
  }

  public static void registerMessageListener(OnMessageReceivedListener listener) {
    // Listeners added here receive the messages that BroadcastHandler takes from incoming
    // broadcasts.
    messageListeners.add(listener);
  }

  public static void unregisterMessageListener(OnMessageReceivedListener listener) {
    messageListeners.remove(listener);
  }

  // Cloud saves

  public static void saveCloudData(String key, byte[] data, OnCloudDataSavedListener listener) {
    // A normal save is not forced and carries no memo, so the memo key is left out of the JSON.
    save(key, data, listener, false, null);
  }

  /**
   * Saves the last conflicting local data over the server's; its saving listener hears the
   * outcome.
   */
  public static void resolveConflict(String memo) {
    // Does nothing when no conflict has been recorded; otherwise the forced save sends the stored
    // local data under the conflict's slot id.
    if (conflict != null) {
      save(conflict.getSlotId(), conflict.getLocalData(), conflictListener, true, memo);
    }
  }

  private static void save(final String key, final byte[] data,
                           final OnCloudDataSavedListener listener, boolean force, String memo) {
    // Sends the version last seen for the key, or 0 if this device never loaded or saved it. For
    // example, after loadCloudData stored version 5 the save sends 5, and a success answer
    // carrying version 6 makes the next save send 6.
    Long version = cloudVersions.get(key);
    // The bytes travel as one-line Base64 text, since JSON cannot carry raw bytes.
    executor.execute(new Task("cloud/save", json("key", key, "data",
        Base64.encodeToString(data, Base64.NO_WRAP), "version", version == null ? 0 : version,
        "force", force, "memo", memo)) {
      void done() {
        if (error != null) {
          listener.onSavedFailed(key, error, null);
        } else if (result.optBoolean("conflict")) {
          conflict = new Models.Conflict(key, data, result.optString("serverData"));
          conflictListener = listener;
          listener.onSavedFailed(key, new WandouGamesError(409, "newer data on the server"),
              conflict);
        } else {
          // Stores the server's new version, so the next save of this key sends it.
          cloudVersions.put(key, result.optLong("version"));
          listener.onSavedSuccess(key);
        }
      }
    });
  }

  public static void loadCloudData(final String key, final OnCloudDataLoadedListener listener) {
    executor.execute(new Task("cloud/load", json("key", key)) {
      void done() {
        if (error != null) {
          listener.onLoadedFailed(key, error);
        } else {
          // A load records the version too, so a save made after a load sends the version just
          // read.
          cloudVersions.put(key, result.optLong("version"));
          listener.onLoadedSuccess(key, new CloudDataResult(
              Base64.decode(result.optString("data"), Base64.NO_WRAP)));
        }
      }
    });
  }

  // Payments: the billing service answers the game's onActivityResult.

  private static void startBilling(Activity from, String type, String productName, long amount,
                                   long roleId, String extraData) {
    // Request code 2 is not checked when the answer returns; onActivityResult routes it by the
    // answer's type. The uid and nick read 0 and null when signed out.
    from.startActivityForResult(new Intent(ACTION_PAY).putExtra("type", type)
        .putExtra("productName", productName).putExtra("amount", amount)
        .putExtra("roleId", roleId).putExtra("extraData", extraData).putExtra("appKey", appKey)
        .putExtra("uid", uid()).putExtra("nick", player == null ? null : player.getNick())
        .putExtra("token", token), 2);
  }

  public static void pay(Activity activity, String productName, long amount, String extraData) {
    // This overload sends role 0 and passes no listener, which clears any earlier pay listener, so
    // the answer is dropped.
    pay(activity, productName, amount, 0, extraData, null);
  }

  public static void pay(Activity activity, String productName, long amount, long roleId,
                         String extraData, OnPayFinishedListener listener) {
    payListener = listener;
    startBilling(activity, "pay", productName, amount, roleId, extraData);
  }

  public static void singlePay(Activity activity, String productName, long amount,
                               String extraData) {
    singlePay(activity, productName, amount, extraData, null);
  }

  public static void singlePay(Activity activity, String productName, long amount,
                               String extraData, OnSinglePayFinishedListener listener) {
    singlePayListener = listener;
    // singlePay always sends role 0.
    startBilling(activity, "singlePay", productName, amount, 0, extraData);
  }

  public static void recharge(Activity activity) {
    // recharge sends no product, amount or extra data and registers no listener.
    startBilling(activity, "recharge", null, 0, 0, null);
  }
}
