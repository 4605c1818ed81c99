/*
 * A message's read state, parsed by exact name from the server's status field.
 */
package com.brarofen.mariosdk.plugin.api.model.model;

public enum MessageStatus {
  UNREAD, READ
}
