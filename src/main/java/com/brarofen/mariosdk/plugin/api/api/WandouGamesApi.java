/*
 * Public entry point for a game: Builder.create checks the app key and security key, loads the
 * plugin, builds the instance, stores both keys in SdkPrefs and initializes GameApiImpl with them
 * and the optional icon. The constructor is private, so create is the only way to get an instance,
 * and the static getAppContext returns null until one has been built. Instance methods forward
 * Activity lifecycle events and feature calls such as login, invites, achievements, leaderboards,
 * messages, cloud data and payment to static GameApiImpl methods. Shared static state is the
 * application context and the isReady flag; initPlugin separately installs a crash reporter and
 * loads the plugin.
 */
package com.brarofen.mariosdk.plugin.api.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.brarofen.mariosdk.plugin.api.core.GameApiImpl;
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
import com.brarofen.mariosdk.plugin.api.util.CrashReporter;
import com.brarofen.mariosdk.plugin.api.util.PluginLoader;
import com.brarofen.mariosdk.plugin.api.util.SdkPrefs;
import com.brarofen.mariosdk.plugin.api.util.ToastHandler;
import com.brarofen.mariosdk.plugin.apk.api.WandouGamesPlugin;
import com.brarofen.pluginframework.PluginManager;

import java.util.List;

public class WandouGamesApi {

  private static final String TAG = WandouGamesApi.class.getSimpleName();
  private static ProgressDialog progressDialog;
  /**
   * Callback for switchUser(); only one is held, setSwitchUser replaces it, and null makes
   * switchUser do nothing.
   */
  private SwitchUser switchUser;
  /**
   * Application context of the most recently built instance; null before the first create call.
   */
  private static Context appContext;
  /**
   * Set to true by both create methods after the key checks and before the plugin is loaded;
   * nothing here sets it back to false, and invalid keys leave it unchanged.
   */
  public static boolean isReady = false;

  /**
   * Collects the context, keys and optional icon; create validates them and can be called on the
   * same Builder more than once, each call building a new instance.
   */
  public static class Builder {

    private Context context;
    private long    appKey;
    private String  securityKey;
    /**
     * Holds the instance from the latest create call; the runnable posted by the deprecated create
     * reads this field when it runs, not when it is posted.
     */
    private WandouGamesApi wandouGamesApi;
    /**
     * Optional; null unless setIconBitmap was called, and passed as is to GameApiImpl.initialize.
     */
    private Bitmap iconBitmap;

    public Builder(Context context,
                   long appKey,
                   String securityKey) {
      this.context = context;
      this.appKey = appKey;
      this.securityKey = securityKey;
    }

    public Builder setIconBitmap(Bitmap iconBitmap) {
      this.iconBitmap = iconBitmap;
      return this;
    }

    /**
     * 创建Games Api，并初始化SDK
     *
     * @param initListener 回调
     * @throws IllegalArgumentException 当传入的参数不合法时抛出
     */
    @Deprecated
    public void create(final InitListener initListener) throws IllegalArgumentException {
      // Rejects zero and negative keys, e.g. appKey 0 or -5 throws before any state changes.
      if (appKey <= 0) {
        throw new IllegalArgumentException("wrong appKey: " + appKey);
      }
      // TextUtils.isEmpty rejects both null and zero-length keys.
      if (TextUtils.isEmpty(securityKey)) {
        throw new IllegalArgumentException("wrong securityKey: " + securityKey);
      }
      isReady = true;
      // The plugin is loaded before the constructor, whose initResources reads the plugin's
      // resources from PluginManager.
      PluginLoader.ensurePluginLoaded(context, appKey, securityKey);
      wandouGamesApi = new WandouGamesApi(context, appKey, securityKey);
      GameApiImpl.initialize(context, appKey, securityKey, iconBitmap);
      // The listener is handed to ToastHandler.post instead of being called here. A null listener
      // is therefore not caught until that runnable runs.
      ToastHandler.post(new Runnable() {
        @Override
        public void run() {
          initListener.initComplete(wandouGamesApi);
        }
      });
    }

    /**
     * 创建Games Api，并初始化SDK
     *
     * @return WandouGamesApi对象
     * @throws IllegalArgumentException 当传入的参数不合法时抛出
     */
    public WandouGamesApi create() throws IllegalArgumentException {
      if (appKey <= 0) {
        throw new IllegalArgumentException("wrong appKey: " + appKey);
      }
      if (TextUtils.isEmpty(securityKey)) {
        throw new IllegalArgumentException("wrong securityKey: " + securityKey);
      }
      // Same checks and order as the deprecated create, plus constructing a
      // WandouGamesPlugin.Builder, and the instance is returned directly instead of through a
      // listener.
      isReady = true;
      PluginLoader.ensurePluginLoaded(context, appKey, securityKey);
      new WandouGamesPlugin.Builder(context, appKey, securityKey);
      wandouGamesApi = new WandouGamesApi(context, appKey, securityKey);
      // GameApiImpl.initialize comes after the constructor, which has already stored the keys in
      // SdkPrefs.
      GameApiImpl.initialize(context, appKey, securityKey, iconBitmap);
      return wandouGamesApi;
    }

    /**
     * initComplete is called from the runnable that the deprecated create posts through
     * ToastHandler.
     */
    public static interface InitListener {

      void initComplete(WandouGamesApi wandouGamesApi);

      void initError();

    }
  }

  /**
   * Works without a Builder: it installs the crash reporter and loads the plugin, but does not
   * itself store the keys in SdkPrefs or set appContext.
   */
  public static void initPlugin(Context context, long appKey, String securityKey) {
    // Replaces the process-wide default uncaught exception handler; the one the host app installed
    // earlier gets each exception after the report. The app key is passed as its decimal string.
    Thread.setDefaultUncaughtExceptionHandler(
        new CrashReporter(context, String.valueOf(appKey), securityKey));
    PluginLoader.ensurePluginLoaded(context, appKey, securityKey);
  }

  /**
   * Private, so instances come only from Builder.create; each call overwrites the static
   * appContext.
   */
  private WandouGamesApi(Context context,
                         long appKey,
                         String securityKey) {
    // getApplicationContext keeps the static field on the process-wide context even when an
    // Activity is passed in.
    appContext = context.getApplicationContext();
    init(context, appKey, securityKey);
  }

  private void init(Context context, long appKey, String securityKey) {
    initResources();
    initPreference(context, appKey, securityKey);
  }

  private void initResources() {
    // Looks up the plugin registered as mario-sdk-plugin.apk in PluginManager and hands its
    // resources to GameApiImpl; WandouPluginService.getResources returns GameApiImpl.getResources.
    GameApiImpl.setResources(PluginManager.getInstance().getPlugin("mario-sdk-plugin.apk").resources);
  }

  private void initPreference(Context context, long appKey, String securityKey) {
    // init must come before the setters. The stored keys are what WandouPluginReceiver and
    // WandouPluginService check before doing any work; both skip while the app key is 0 or the
    // security key is empty, and create has already rejected such keys.
    SdkPrefs.init(context);
    SdkPrefs.setAppKey(appKey);
    SdkPrefs.setSecurityKey(securityKey);
  }

  /**
   * Returns null until the first WandouGamesApi has been constructed.
   */
  public static Context getAppContext() {
    return appContext;
  }

  /**
   * The key is forwarded unchanged; startAccountActivity below likewise just forwards to
   * GameApiImpl.
   */
  public void startGameGiftActivity(String key) {
    GameApiImpl.startGameGiftActivity(key);
  }

  public void startAccountActivity() {
    GameApiImpl.startAccountActivity();
  }

  /**
   * 初始化WandouGamesApi，在{@link Activity#onCreate(android.os.Bundle)}中调用。
   *
   * @param activity Activity
   */
  public void init(Activity activity) {
    // Each lifecycle method from here to onActivityResult logs the Activity under TAG and then
    // calls the same-named GameApiImpl method with it.
    Log.d(TAG, "init() activity:" + activity);
    // init and onCreate are both meant for Activity.onCreate by their javadoc, yet they forward to
    // different methods, GameApiImpl.init and GameApiImpl.onCreate.
    GameApiImpl.init(activity);
  }

  /**
   * 应用程序恢复时调用，一般在{@link Activity#onResume()} 中调用。
   *
   * @param activity Activity
   */
  public void onResume(Activity activity) {
    Log.d(TAG, "onResume() activity:" + activity);
    GameApiImpl.onResume(activity);
  }

  /**
   * 应用程序休眠时调用，一般在{@link Activity#onPause()}中调用。
   *
   * @param activity Activity
   */
  public void onPause(Activity activity) {
    Log.d(TAG, "onPause() activity:" + activity);
    GameApiImpl.onPause(activity);
  }

  /**
   * 应用程序启动时调用，一般在{@link Activity#onCreate(android.os.Bundle)}中调用。
   *
   * @param activity Activity
   */
  public void onCreate(Activity activity) {
    Log.d(TAG, "onCreate() activity:" + activity);
    GameApiImpl.onCreate(activity);
  }

  /**
   * 应用程序停止时调用，一般在{@link Activity#onStop()}中调用。
   *
   * @param activity Activity
   */
  public void onStop(Activity activity) {
    Log.d(TAG, "onStop() activity:" + activity);
    GameApiImpl.onStop(activity);
  }

  /**
   * 应用程序重新启动时调用，一般在{@link Activity#onRestart()}中调用。
   *
   * @param activity Activity
   */
  public void onRestart(Activity activity) {
    Log.d(TAG, "onRestart() activity:" + activity);
    GameApiImpl.onRestart(activity);
  }

  /**
   * 收到新Intent时调用，一般在{@link Activity#onNewIntent(Intent)}中调用。
   *
   * @param activity Activity
   */
  public void onNewIntent(Activity activity) {
    Log.d(TAG, "onNewIntent() activity:" + activity);
    // The new Intent is not a parameter here; only the Activity is forwarded.
    GameApiImpl.onNewIntent(activity);
  }

  /**
   * 应用程序销毁时调用，一般在{@link Activity#onDestroy()}中调用。
   *
   * @param activity Activity
   */
  public void onDestroy(Activity activity) {
    Log.d(TAG, "onDestroy() activity:" + activity);
    GameApiImpl.onDestroy(activity);
  }

  public void onBackPressed(Activity activity) {
    Log.d(TAG, "onBackPressed() activity:" + activity);
    GameApiImpl.onBackPressed(activity);
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    Log.d(TAG, "onActivityResult() activity:" + activity + ", resultCode" + resultCode + ", data"
        + data);
    // requestCode, resultCode and data are forwarded unchanged; only resultCode and data appear in
    // the log.
    GameApiImpl.onActivityResult(activity, requestCode, resultCode, data);
  }

  /**
   * 游戏退出提示调用此接口
   *
   * @param activity Activity
   * @param gameExit true为退出游戏，false为退出渠道
   */
  public void exit(Activity activity, ExitCallback callback, boolean gameExit) {
    // Does not call GameApiImpl; it only picks one callback from gameExit, e.g. true calls
    // onGameExit and false calls onChannelExit, exactly one per call, so callback must be
    // non-null.
    Log.d(TAG, "exit() activity:" + activity + ", callback" + callback + ", action" + gameExit);
    if (gameExit) {
      callback.onGameExit();
    } else {
      callback.onChannelExit();
    }
  }

  public void postGameInformation(String _id, String roleId, String roleName, long roleLevel,
                                  long zoneId, String zoneName, long balance, long vip, String partyName) {
    Log.d(TAG, "postGameInformation() _id:" + _id +
                  ", roleId:" + roleId +
                  ", roleName:" + roleName +
                  ", roleLevel:" + roleLevel +
                  ", zoneId:" + zoneId +
                  ", zoneName:" + zoneName +
                  ", balance:" + balance +
                  ", vip:" + vip +
                  ", partyName:" + partyName
         );
    // All nine values are logged and then forwarded in the same order; roleLevel, zoneId, balance
    // and vip are longs.
    GameApiImpl.postGameInformation(_id, roleId, roleName, roleLevel, zoneId, zoneName, balance, vip, partyName);
  }

  /**
   * Implemented by the game; exit() calls exactly one of these per call.
   */
  public static interface ExitCallback {

    public void onGameExit();

    public void onChannelExit();

  }

  /**
   * Replaces any earlier callback; passing null makes switchUser() a no-op.
   */
  public void setSwitchUser(SwitchUser switchUser) {
    this.switchUser = switchUser;
  }

  /**
   * Runs the game's own SwitchUser callback and, unlike the methods around it, does not call
   * GameApiImpl.
   */
  public void switchUser() {
    if (switchUser != null) {
      switchUser.switchUser();
    }
  }

  public static interface SwitchUser {

    public void switchUser();
  }

  /**
   * 当前用户（isLoginned）是否已经登陆
   *
   * @return true 表示已登陆
   */
  public boolean isLoginned() {
    // From here to the end of the class, every method passes its arguments unchanged to the
    // GameApiImpl static method of the same name and returns its result if any; none of them log,
    // unlike the lifecycle methods above.
    return GameApiImpl.isLoginned();
  }


  public void isLoginned(OnCheckLoginCompletedListener listener) {
    // Listener form of isLoginned; the boolean overload above returns the answer directly.
    GameApiImpl.isLoginned(listener);
  }

  /**
   * 引导用户登陆
   */
  public void login() {
    GameApiImpl.login();
  }

  /**
   * 登陆，登陆回调方法{@link OnLoginFinishedListener}
   *
   * @param listener {@link OnLoginFinishedListener}
   */
  public void login(OnLoginFinishedListener listener) {
    GameApiImpl.login(listener);
  }

  /**
   * 注销
   *
   * @param listener {@link OnLogoutFinishedListener} 注销动作回调
   */
  public void logout(OnLogoutFinishedListener listener) {
    GameApiImpl.logout(listener);
  }

  /**
   * 添加WandouAccount监听器
   *
   * @param listener {@link WandouAccountListener} 监听行为
   */
  public void addWandouAccountListener(WandouAccountListener listener) {
    GameApiImpl.addWandouAccountListener(listener);
  }

  /**
   * 删除WandouAccount监听器
   *
   * @param listener {@link WandouAccountListener}
   * @see #addWandouAccountListener(WandouAccountListener)
   */
  public void removeWandouAccountListener(WandouAccountListener listener) {
    GameApiImpl.removeWandouAccountListener(listener);
  }

  /**
   * 启动邀请朋友Activity
   *
   * @param listener {@link OnInviteFinishedListener}
   */
  public void startInviteActivity(OnInviteFinishedListener listener) {
    GameApiImpl.startInviteActivity(listener);
  }

  /**
   * 获取玩家的朋友
   *
   * @param appKey appKey
   * @param uid    用户ID
   * @return 玩家的朋友列表
   */
  public List<WandouPlayer> getFriends(long appKey, long uid) {
    // appKey is passed explicitly rather than read from SdkPrefs, so callers supply the key they
    // gave the Builder.
    return GameApiImpl.getFriends(appKey, uid);
  }

  /**
   * 获取可以邀请的朋友
   *
   * @param appKey appKey
   * @param uid    用户ID
   * @return 可以邀请的朋友
   */
  public List<Invitee> getAvailablesInvitees(long appKey, long uid) {
    return GameApiImpl.getAvailablesInvitees(appKey, uid);
  }

  /**
   * 获取被邀请的朋友
   *
   * @param appKey appKey
   * @param uid    用户ID
   * @return 被邀请的朋友列表
   */
  public List<InviteeHistory> getInviteeHistory(long appKey, long uid, InvitedStatus status) {
    // Unlike the other friend and history queries, this one also takes an InvitedStatus besides
    // appKey and uid.
    return GameApiImpl.getInviteeHistory(appKey, uid, status);
  }

  /**
   * 获取邀请人的朋友
   *
   * @param appKey appKey
   * @param uid    用户ID
   * @return 邀请人的朋友列表
   */
  public List<InviterHistory> getInviterHistory(long appKey, long uid) {
    return GameApiImpl.getInviterHistory(appKey, uid);
  }

  /**
   * 邀请好友
   *
   * @param invitee  被邀请好友
   * @param listener 回调函数
   */
  public void inviteFriend(Invitee invitee, OnInviteSentListener listener) {
    GameApiImpl.inviteFriend(invitee, listener);
  }

  /**
   * 递增成就的步数
   *
   * @param achivementId 成就Id
   * @param steps        递增的步数
   */
  public void increaseAchievement(String achivementId, long steps) {
    // Increase, reveal and unlock each come in a plain form and a OneShot form that adds an
    // OnAchievementUpdatedListener.
    GameApiImpl.increaseAchievement(achivementId, steps);
  }

  /**
   * 递增成就步数，可以没有回调
   *
   * @param achivementId 成就ID
   * @param steps        递增的步数
   * @param listener     回调函数
   * @see #increaseAchievement(String, long)
   */
  public void increaseAchievementOneShot(String achivementId, long steps,
                                         OnAchievementUpdatedListener listener) {
    GameApiImpl.increaseAchievementOneShot(achivementId, steps, listener);
  }

  /**
   * 显示隐藏成就
   *
   * @param achivementId 成就ID
   */
  public void revealAchievement(String achivementId) {
    GameApiImpl.revealAchievement(achivementId);
  }

  /**
   * 显示隐藏成就，可以没有回调
   *
   * @param achivementId 成就ID
   * @param listener     回调函数
   * @see #revealAchievement(String)
   */
  public void revealAchievementOneShot(String achivementId, OnAchievementUpdatedListener listener) {
    GameApiImpl.revealAchievementOneShot(achivementId, listener);
  }

  /**
   * 解锁成就
   *
   * @param achivementId 成就ID
   */
  public void unlockAchievement(String achivementId) {
    GameApiImpl.unlockAchievement(achivementId);
  }

  /**
   * 解锁成就，可以没有回调
   *
   * @param achivementId 成就ID
   * @param listener     回调函数
   * @see #unlockAchievement(String)
   */
  public void unlockAchievementOneShot(String achivementId, OnAchievementUpdatedListener listener) {
    GameApiImpl.unlockAchievementOneShot(achivementId, listener);
  }

  /**
   * 获取当前玩家的成就列表
   *
   * @return 成就列表
   */
  public List<Achievement> getCurrentPlayerAchievements() {
    return GameApiImpl.getCurrentPlayerAchievements();
  }

  /**
   * 获取某些玩家的成就列表
   *
   * @param appKey appKey
   * @param uids   待查询成就的玩家
   * @return List&lt;Achievement&gt; 成就列表
   */
  public List<Achievement> getCurrentPlayerAchievements(long appKey, long uids) {
    // uids is a single long despite its name, so each call asks about one player; this overload
    // shares its name with the no-argument one above.
    return GameApiImpl.getCurrentPlayerAchievements(appKey, uids);
  }

  /**
   * 提交分数
   *
   * @param rankingListId 排行榜ID
   * @param score         提交的分数
   */
  public void submitScore(long rankingListId, double score) {
    // score is a double; the OneShot form below adds an OnScoreSubmittedListener.
    GameApiImpl.submitScore(rankingListId, score);
  }

  /**
   * 提交分数，可以没有回调
   *
   * @param rankingListId 排行榜ID
   * @param score         提交的分数
   * @param listener      回调函数
   */
  public void submitScoreOneShot(long rankingListId, double score,
                                 OnScoreSubmittedListener listener) {
    GameApiImpl.submitScoreOneShot(rankingListId, score, listener);
  }

  /**
   * 启动排行榜Activity
   *
   * @param listener 回调函数
   */
  public void startLeaderboardActivity(OnLeaderboardFinishedListener listener) {
    GameApiImpl.startLeaderboardActivity(listener);
  }

  public void startUserInfoSettingActivity(OnUserInfoSettingFinishedListener listener) {
    GameApiImpl.startUserInfoSettingActivity(listener);
  }

  /**
   * 启动成就Activity
   *
   * @param listener 回调函数
   */
  public void startAchievementActivity(OnAchievementFinishedListener listener) {
    GameApiImpl.startAchievementActivity(listener);
  }

  /**
   * 启动用户信息页面
   *
   * @param listener {@link OnPlayerMiniProfileFinishedListener}
   */
  public void startPlayerMiniProfileActivity(PlayerMiniPofileModel playerInfo,
                                             OnPlayerMiniProfileFinishedListener listener) {
    GameApiImpl.startPlayerMiniProfileActivity(playerInfo, listener);
  }

  /**
   * 显示成就通知
   *
   * @param iconBitmap 成就图标
   * @param userName   用户名
   * @param words      显示的文字
   */
  public void showAchievementDefualtView(Bitmap iconBitmap, String userName, String words) {
    GameApiImpl.showAchievementDefualtView(iconBitmap, userName, words);
  }

  public Ranking getCurrentPlayerRanking(RankingListParams rankingListParams) throws
      LeaderboardException {
    // LeaderboardException is checked, so callers of this method and getRankingList must catch or
    // declare it.
    return GameApiImpl.getCurrentPlayerRanking(rankingListParams);
  }

  public RankingList getRankingList(long rankingListId,
                                    long uid,
                                    RankingListParams rankingListParams)
      throws
      LeaderboardException {
    // rankingListId and uid are forwarded together with the same RankingListParams type that
    // getCurrentPlayerRanking takes.
    return GameApiImpl.getRankingList(rankingListId, uid, rankingListParams);
  }

  public void sendMessage(WandouMessage wandouMessage, OnMessageSentListener listener) {
    GameApiImpl.sendMessage(wandouMessage,listener);
  }

  public MessageList getMessageList(long startTime,
                                    long appKey,
                                    MessageStatus status) {
    // appKey is explicit here too, and the three values keep their order startTime, appKey,
    // status.
    return GameApiImpl.getMessageList(startTime,appKey,status);
  }

  public void setMessageStatus(List<MessageStatusModel> messageStatusList,
                               OnMessageStatusUpdatedListener listener) {
    GameApiImpl.setMessageStatus(messageStatusList,listener);
  }

  public void registerMessageListener(OnMessageReceivedListener onMessageReceivedListener){
    GameApiImpl.registerMessageListener(onMessageReceivedListener);
  }

  public void unregisterMessageListener(OnMessageReceivedListener onMessageReceivedListener){
    GameApiImpl.unregisterMessageListener(onMessageReceivedListener);
  }

  public void saveCloudData(String key, byte[] data, OnCloudDataSavedListener listener) {
    GameApiImpl.saveCloudData(key, data, listener);
  }

  public void resolveConflict(String memo) {
    GameApiImpl.resolveConflict(memo);
  }

  public void loadCloudData(String key, OnCloudDataLoadedListener listener) {
    GameApiImpl.loadCloudData(key, listener);
  }

  public String getToken(long appKey) {
    // Takes the app key as an argument; verifyToken below takes uid as a String, unlike the long
    // uid of the friend and invite queries.
    return GameApiImpl.getToken(appKey);
  }

  public boolean verifyToken(String appToken, String uid) {
    return GameApiImpl.verifyToken(appToken, uid);
  }

  /**
   * 获取当前用户信息
   */
  public WandouPlayer getCurrentPlayerInfo() {
    return GameApiImpl.getCurrentPlayerInfo();
  }

  /**
   * 支付接口
   *
   * @param productName 商品名称
   * @param amount      总价
   */
  @Deprecated
  public void pay(Activity activity, String productName, long amount, String extraData) {
    // Deprecated form without a roleId or listener; the six-argument pay below adds both.
    GameApiImpl.pay(activity, productName, amount, extraData);
  }

  /**
   * 支付接口
   *
   * @param productName 商品名称
   * @param amount      总价
   */
  @Deprecated
  public void singlePay(Activity activity, String productName, long amount, String extraData) {
    // Deprecated form without a listener; the five-argument singlePay below adds an
    // OnSinglePayFinishedListener but, unlike pay, no roleId.
    GameApiImpl.singlePay(activity, productName, amount, extraData);
  }

  public void pay(Activity activity, String productName, long amount, long roleId,
                  String extraData, OnPayFinishedListener listener) {
    // amount and roleId are longs and are forwarded with extraData and the listener unchanged.
    GameApiImpl.pay(activity, productName, amount, roleId, extraData, listener);
  }

  public void singlePay(Activity activity, String productName, long amount,
                        String extraData, OnSinglePayFinishedListener listener) {
    GameApiImpl.singlePay(activity, productName, amount, extraData, listener);
  }

  /**
   * 充值界面
   *
   * @param activity
   */
  public void recharge(Activity activity) {
    GameApiImpl.recharge(activity);
  }

  /**
   * 设置截屏方法
   */
  public void setScreenShotFun(ScreenShotFun fun) {
    // The ScreenShotFun is handed to GameApiImpl; nothing in this class calls it.
    GameApiImpl.setScreenShotFun(fun);
  }

  /**
   * 设置是否打印Log
   */
  public void setLogEnabled(boolean enabled) {
    // Forwarded to GameApiImpl only; the Log.d calls in this class do not consult it.
    GameApiImpl.setLogEnabled(enabled);
  }
}
