package com.brarofen.mariosdk.plugin.api.model.model;

/**
 * Typed view of a message. Source and destination id types are enums here, while MessageModel
 * stores them as plain strings.
 */
public interface MessageEntity {

  /**
   * 内容
   * 
   * @return
   */
  public String getMessageContent();

  /**
   * 发送者ID
   * 
   * @return
   */
  public String getSourceId();

  /**
   * 发送者类型
   * 
   * @return
   */
  public SourceIdType getSourceIdType();

  /**
   * 接收者ID
   * 
   * @return
   */
  public String getDestinationId();

  /**
   * 接收者Id类型
   * 
   * @return
   */
  public DestinationIdType getDestinationIdType();

  /**
   * 消息状态
   * 
   * @return
   */
  public MessageStatus getMessageStatus();

  /**
   * 消息ID
   * 
   * @return
   */
  public long getMessageId();
}
