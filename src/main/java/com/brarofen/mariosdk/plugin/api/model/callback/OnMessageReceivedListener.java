package com.brarofen.mariosdk.plugin.api.model.callback;

import com.brarofen.mariosdk.plugin.api.model.model.MessageModel;

/**
 * Gets each new message that the SDK's service finds for the signed-in player.
 */
public interface OnMessageReceivedListener {

  public void onMessageReceived(MessageModel message);
}
