/*
 * Polls the server for the signed-in player's unread messages while the service runs.
 * handleCommand starts a Check on the main thread. Each Check fetches on GameApiImpl.executor,
 * then posts back to the main looper and schedules itself again after CHECK_INTERVAL, but only
 * while it is still the current check. check and lastMid are static and shared by every service
 * instance, so a new command replaces the running loop and the delivered mids carry over within
 * the process.
 */
package com.brarofen.mariosdk.plugin.api.core;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.brarofen.mariosdk.plugin.api.model.model.MessageList;
import com.brarofen.mariosdk.plugin.api.model.model.MessageModel;
import com.brarofen.mariosdk.plugin.api.model.model.MessageStatus;

/**
 * WandouPluginService's work: on the check action it fetches the signed-in player's new unread
 * messages, sends each to WandouPluginReceiver, and checks again after a while until stopped.
 */
public class ServiceHandler {

  public static final String ACTION_CHECK_MESSAGES = "com.brarofen.mariosdk.action.CHECK_MESSAGES";
  public static final String ACTION_MESSAGE_RECEIVED =
      "com.brarofen.mariosdk.action.MESSAGE_RECEIVED";
  public static final String EXTRA_MESSAGE = "message";
  /**
   * 60 × 1000 ms: one minute from the end of one fetch to the start of the next.
   */
  static final long CHECK_INTERVAL = 60 * 1000;

  private static final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * The running check; only this one may reschedule itself, so clearing or replacing it ends the
   * old loop.
   */
  private static Check check;
  /** The newest message already delivered. */
  private static long lastMid;

  public static void handleCommand(Intent intent, int flags, int startId, Service service) {
    if (!ACTION_CHECK_MESSAGES.equals(intent.getAction())) {
      return;
    }
    // Stops any running loop first so the old check cannot reschedule itself.
    stop(service);
    check = new Check(service);
    check.run();
  }

  public static void stop(Service service) {
    if (check != null) {
      // Removes only a pending delayed run. A fetch already on the executor still finishes, but
      // its reschedule is skipped because check no longer matches.
      handler.removeCallbacks(check);
      check = null;
    }
  }

  private static class Check implements Runnable {

    private final Service service;

    Check(Service service) {
      this.service = service;
    }

    public void run() {
      GameApiImpl.executor.execute(new Runnable() {
        public void run() {
          deliverNewMessages(service);
          handler.post(new Runnable() {
            public void run() {
              // Identity test: after stop or a newer command, this check is stale and lets its
              // loop end.
              if (check == Check.this) {
                handler.postDelayed(Check.this, CHECK_INTERVAL);
              }
            }
          });
        }
      });
    }
  }

  private static void deliverNewMessages(Service service) {
    // Signed out: nothing is fetched, but the loop keeps running and tries again next interval.
    if (!GameApiImpl.isLoginned()) {
      return;
    }
    MessageList list = GameApiImpl.getMessageList(0, GameApiImpl.appKey, MessageStatus.UNREAD);
    if (list == null) {
      return;
    }
    for (MessageModel message : list.getMessages()) {
      // Sends only mids above the last delivered one, raising lastMid as it goes; with lastMid 6
      // and mids 5, 7, only 7 is sent. A lower mid listed after a higher one is skipped.
      if (message.getMid() > lastMid) {
        lastMid = message.getMid();
        // setPackage keeps the broadcast inside this app.
        service.sendBroadcast(new Intent(ACTION_MESSAGE_RECEIVED)
            .setPackage(service.getPackageName()).putExtra(EXTRA_MESSAGE, message));
      }
    }
  }
}
