package com.brarofen.mariosdk.plugin.api.model.model;

/**
 * A message's destination: UID is a player.
 */
public enum DestinationIdType {
  UID
}
