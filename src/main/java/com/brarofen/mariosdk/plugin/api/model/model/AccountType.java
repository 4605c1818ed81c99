package com.brarofen.mariosdk.plugin.api.model.model;

/**
 * How an invitee's id is read: UID is the game's player id.
 */
public enum AccountType {
  UID
}
