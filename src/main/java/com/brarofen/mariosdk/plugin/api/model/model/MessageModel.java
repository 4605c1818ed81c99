/*
 * Mutable, serializable bean for one message, in which every field has a plain getter and setter
 * with no checks, so any field may be null. Id types, ids and the creation and expiry times are
 * kept as unparsed strings, while the per-user status is the MessageStatus enum.
 */
package com.brarofen.mariosdk.plugin.api.model.model;

import java.io.Serializable;

public class MessageModel implements Serializable {

  /**
   * Boxed Long, so an unset id is null rather than 0, and unboxing it without a check throws
   * NullPointerException.
   */
  private Long mid;
  private String messageContent;
  private String systemContent;
  private String sourceIdType;
  private String sourceId;
  private String destinationIdType;
  private String destinationId;
  private String createTime;
  private String expireTime;
  /**
   * Only field typed as an enum; Java enums are always serializable, so it does not block
   * serializing the model.
   */
  private MessageStatus userStatus;

  public Long getMid() {
    return mid;
  }

  public void setMid(Long mid) {
    this.mid = mid;
  }

  public String getMessageContent() {
    return messageContent;
  }

  public void setMessageContent(String messageContent) {
    this.messageContent = messageContent;
  }

  public String getSystemContent() {
    return systemContent;
  }

  public void setSystemContent(String systemContent) {
    this.systemContent = systemContent;
  }

  public String getSourceIdType() {
    return sourceIdType;
  }

  public void setSourceIdType(String sourceIdType) {
    this.sourceIdType = sourceIdType;
  }

  public String getSourceId() {
    return sourceId;
  }

  public void setSourceId(String sourceId) {
    this.sourceId = sourceId;
  }

  public String getDestinationIdType() {
    return destinationIdType;
  }

  public void setDestinationIdType(String destinationIdType) {
    this.destinationIdType = destinationIdType;
  }

  public String getDestinationId() {
    return destinationId;
  }

  public void setDestinationId(String destinationId) {
    this.destinationId = destinationId;
  }

  public String getCreateTime() {
    return createTime;
  }

  public void setCreateTime(String createTime) {
    this.createTime = createTime;
  }

  public String getExpireTime() {
    return expireTime;
  }

  public void setExpireTime(String expireTime) {
    this.expireTime = expireTime;
  }

  public MessageStatus getUserStatus() {
    return userStatus;
  }

  public void setUserStatus(MessageStatus userStatus) {
    this.userStatus = userStatus;
  }
}
