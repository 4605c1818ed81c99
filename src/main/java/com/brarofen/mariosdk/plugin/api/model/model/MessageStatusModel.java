/*
 * Serializable, so it can go into an Intent or Bundle; both fields start null until set, and the
 * boxed mid may stay null.
 */
package com.brarofen.mariosdk.plugin.api.model.model;

import java.io.Serializable;

/**
 * Mutable bean: the status to set on one message.
 */
public class MessageStatusModel implements Serializable {

  private Long mid;
  private MessageStatus status;

  public Long getMid() {
    return mid;
  }

  public void setMid(Long mid) {
    this.mid = mid;
  }

  public MessageStatus getStatus() {
    return status;
  }

  public void setStatus(MessageStatus status) {
    this.status = status;
  }
}
