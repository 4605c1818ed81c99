package com.brarofen.mariosdk.plugin.api.model.model.result;

/**
 * The data loaded from a cloud save slot.
 */
public class CloudDataResult {

  private final byte[] data;

  public CloudDataResult(byte[] data) {
    this.data = data;
  }

  public byte[] getData() {
    return data;
  }
}
