/*
 * Pairs a list of MessageModel entries with a separate Long size for the whole list.
 */
package com.brarofen.mariosdk.plugin.api.model.model;

import java.util.List;

public interface MessageList {

  /**
   * 整个列表的大小
   * 
   * @return
   */
  public Long getWholeListSize();

  /**
   * 消息列表
   * 
   * @return
   */
  public List<MessageModel> getMessages();
}
