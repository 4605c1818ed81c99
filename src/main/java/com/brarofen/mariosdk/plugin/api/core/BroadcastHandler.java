/*
 * Passes a service message to the game's code: intents with any other action are ignored, and the
 * MessageModel read from the service's extra goes to each listener in GameApiImpl's shared list,
 * in registration order, on the calling thread.
 */
package com.brarofen.mariosdk.plugin.api.core;

import android.content.Context;
import android.content.Intent;

import com.brarofen.mariosdk.plugin.api.model.callback.OnMessageReceivedListener;
import com.brarofen.mariosdk.plugin.api.model.model.MessageModel;

/**
 * WandouPluginReceiver's work: hands a message that the service sent to every registered
 * message listener.
 */
public class BroadcastHandler {

  public static void handleBroadcast(Context context, Intent intent) {
    if (!ServiceHandler.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
      return;
    }
    MessageModel message = (MessageModel) intent.getSerializableExtra(ServiceHandler.EXTRA_MESSAGE);
    for (OnMessageReceivedListener listener : GameApiImpl.messageListeners) {
      listener.onMessageReceived(message);
    }
  }
}
