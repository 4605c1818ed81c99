/*
 * Tests player messages and cloud saves. Messages are sent between signed-in players and reach a
 * registered receive listener two ways: through the message-check service the SDK started, and
 * later through a delayed task on the main looper. Status updates and the per-status message lists
 * are then read back. The cloud test saves and loads a slot, hits a conflict with newer server
 * data for the same player, and resolves it.
 */
package com.brarofen.mariosdk.plugin.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.brarofen.mariosdk.plugin.api.core.ServiceHandler;
import com.brarofen.mariosdk.plugin.api.model.callback.OnMessageReceivedListener;
import com.brarofen.mariosdk.plugin.api.model.model.MessageModel;
import com.brarofen.mariosdk.plugin.api.model.model.MessageStatus;
import com.brarofen.mariosdk.plugin.api.model.model.MessageStatusModel;
import com.brarofen.mariosdk.plugin.api.model.model.WandouMessage;

import com.brarofen.mariosdk.plugin.api.model.callback.OnCloudDataLoadedListener;
import com.brarofen.mariosdk.plugin.api.model.callback.OnCloudDataSavedListener;
import com.brarofen.mariosdk.plugin.api.model.callback.OnMessageSentListener;
import com.brarofen.mariosdk.plugin.api.model.callback.OnMessageStatusUpdatedListener;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

public class MessageCloudTest extends GameTestBase {

  private final OnMessageSentListener sent = listener(OnMessageSentListener.class);
  private final OnMessageStatusUpdatedListener status =
      listener(OnMessageStatusUpdatedListener.class);
  private final OnCloudDataSavedListener saved = listener(OnCloudDataSavedListener.class);
  private final OnCloudDataLoadedListener loaded = listener(OnCloudDataLoadedListener.class);

  /**
   * Expects the sent listener to echo the message content; timeToLive goes to the builder
   * unchanged.
   */
  private void send(String to, String content, long timeToLive) throws Exception {
    assertEquals("onMessageSentSuccess " + content, heard(() -> api.sendMessage(
        new WandouMessage.Builder(to, content, timeToLive).create(), sent)));
  }

  @Test
  public void newMessagesReachTheListenersOnceThroughTheServiceAndReceiver() throws Exception {
    signIn("bob", "pw");
    signIn("ann", "pw");
    send("1001", "hi bob", 60);
    send("1001", "gone soon", 1);
    // No player has id 999, so sending fails with code 404.
    assertEquals("onMessageSentFailed anyone? 404", heard(() -> api.sendMessage(
        new WandouMessage.Builder("999", "anyone?", 60L).create(), sent)));
    signIn("bob", "pw");
    OnMessageReceivedListener listener = listener(OnMessageReceivedListener.class);
    api.registerMessageListener(listener);
    // With the server clock 2000 ms ahead, the message sent with time to live 1 is not delivered,
    // and only "hi bob" is heard.
    server.timeShift = 2000;

    // Runs the service with the intent the SDK started, so its check delivers bob's pending
    // message to the listener.
    Intent check = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    assertEquals("onMessageReceived hi bob", heard(() ->
        Robolectric.buildService(WandouPluginService.class, check).create().startCommand(0, 1)));
    signIn("ann", "pw");
    send("1001", "again", 60);
    signIn("bob", "pw");
    // Idling the main looper for 61 seconds runs the delayed check, which picks up the new
    // message.
    assertEquals("onMessageReceived again",
        heard(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(61000))));

    // The unread list holds "hi bob" and "again"; marking the first one read leaves one unread
    // message.
    final List<MessageModel> unread = api.getMessageList(0, APP_KEY, MessageStatus.UNREAD).getMessages();
    MessageStatusModel read = new MessageStatusModel();
    read.setMid(unread.get(0).getMid());
    read.setStatus(MessageStatus.READ);
    assertEquals("onMessageStatusUpdatedSuccess READ",
        heard(() -> api.setMessageStatus(Collections.singletonList(read), status)));
    assertEquals(1, api.getMessageList(0, APP_KEY, MessageStatus.UNREAD).getWholeListSize().longValue());
    assertEquals("hi bob",
        api.getMessageList(0, APP_KEY, MessageStatus.READ).getMessages().get(0).getMessageContent());

    api.unregisterMessageListener(listener);
    // Nothing is awaited here, so the buffer is cleared by hand before the broadcast.
    heard.setLength(0);
    // After unregistering, a message broadcast to the receiver reaches no listener, so the buffer
    // stays empty.
    new WandouPluginReceiver().onReceive(game, new Intent(ServiceHandler.ACTION_MESSAGE_RECEIVED)
        .putExtra(ServiceHandler.EXTRA_MESSAGE, unread.get(0)));
    assertEquals("", heard.toString());
  }

  @Test
  public void aSaveOverNewerServerDataConflictsUntilResolved() throws Exception {
    signIn("ann", "pw");
    // Loading a slot that was never saved fails with code 404.
    assertEquals("onLoadedFailed slot 404", heard(() -> api.loadCloudData("slot", loaded)));
    assertEquals("onSavedSuccess slot", heard(() -> api.saveCloudData("slot", "v1".getBytes(), saved)));
    assertEquals("onLoadedSuccess slot v1", heard(() -> api.loadCloudData("slot", loaded)));
    // Writes newer data to the same slot for player 1001, who is ann here, so her next save is
    // older than the server's.
    server.saveFromAnotherDevice(1001, "slot", "djI=");
    // The listener gets the slot, code 409 and the conflict, which holds the local data over the
    // server data.
    assertEquals("onSavedFailed slot 409 slot v3 over v2",
        heard(() -> api.saveCloudData("slot", "v3".getBytes(), saved)));
    // Resolving keeps the local data and saves it, so the next load returns v3.
    assertEquals("onSavedSuccess slot", heard(() -> api.resolveConflict("keep mine")));
    assertEquals("onLoadedSuccess slot v3", heard(() -> api.loadCloudData("slot", loaded)));
  }
}
