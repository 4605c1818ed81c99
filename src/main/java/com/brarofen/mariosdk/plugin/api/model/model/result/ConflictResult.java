package com.brarofen.mariosdk.plugin.api.model.model.result;

/**
 * Detail result about the conflict.
 *
 */
public interface ConflictResult {
  /**
   * @return The slot id of conflict
   */
  String getSlotId();

  /**
   * @return The local data
   */
  byte[] getLocalData();

  /**
   * @return The server data
   */
  byte[] getServerData();
}
