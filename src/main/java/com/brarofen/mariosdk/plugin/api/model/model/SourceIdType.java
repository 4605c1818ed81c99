package com.brarofen.mariosdk.plugin.api.model.model;

/**
 * A message's sender: UID is a player.
 */
public enum SourceIdType {
  UID
}
