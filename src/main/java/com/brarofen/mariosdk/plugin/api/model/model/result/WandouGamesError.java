package com.brarofen.mariosdk.plugin.api.model.model.result;

/**
 * A failed call: the server's code and message, or -1 when the server could not be reached.
 */
public class WandouGamesError extends Exception {

  private final int code;

  public WandouGamesError(int code, String message) {
    super(message);
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
