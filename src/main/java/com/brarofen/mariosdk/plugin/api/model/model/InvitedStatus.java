package com.brarofen.mariosdk.plugin.api.model.model;

/**
 * INVITED until the invited player signs in to the game; then ACCEPTED.
 */
public enum InvitedStatus {
  INVITED, ACCEPTED
}
