/*
 * Serializable outgoing message with a recipient id, content and time to live, none of which has a
 * setter. Builder.create is the only way to get one. Because it rejects empty text and a
 * non-positive time to live, every instance holds all three.
 */
package com.brarofen.mariosdk.plugin.api.model.model;

import android.text.TextUtils;

import java.io.Serializable;

public class WandouMessage implements Serializable {
  private String destinationId;
  private String content;
  /**
   * The 0L default is always overwritten by the constructor.
   */
  private Long timeToLive = 0L;

  private WandouMessage(String destinationId, String content, Long timeToLive) {
    this.destinationId = destinationId;
    this.content = content;
    this.timeToLive = timeToLive;
  }

  /**
   * 消息目的地ID
   * 
   * @return
   */
  public String getDestinationId() {
    return destinationId;
  }

  /**
   * 消息内容
   * 
   * @return
   */
  public String getContent() {
    return content;
  }

  /**
   * 消息存活时间
   * 
   * @return
   */
  public Long getTimeToLive() {
    return timeToLive;
  }

  public static class Builder {

    private String destinationId;
    private String content;
    private Long timeToLive = 0L;

    public Builder(String destinationId, String content, Long timeToLive) {
      this.destinationId = destinationId;
      this.content = content;
      this.timeToLive = timeToLive;
    }

    /**
     * Checks run in order: destination, then content, then time to live. For example, null content
     * with a time to live of 0 reports the content error first, and TextUtils.isEmpty treats null
     * and "" alike.
     */
    public WandouMessage create() throws IllegalArgumentException {
      if (TextUtils.isEmpty(destinationId)) {
        throw new IllegalArgumentException("destinationId must be set");
      }
      if (TextUtils.isEmpty(content)) {
        throw new IllegalArgumentException("content must be set");
      }
      if (timeToLive <= 0) {
        throw new IllegalArgumentException("timeToLive must be a positive number");
      }
      return new WandouMessage(destinationId, content, timeToLive);
    }
  }
}
