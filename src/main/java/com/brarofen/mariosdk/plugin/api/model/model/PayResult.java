/*
 * Read-only view of a payment outcome, holding order details, amount, paying user and status
 * flags. Boolean and Long getters are boxed, so a null must be checked before unboxing.
 */
package com.brarofen.mariosdk.plugin.api.model.model;

public interface PayResult {

  public String getType();

  public String getStatus();

  public String getMessage();

  public String getData();

  public Boolean getSuccess();

  public Long getUid();

  public String getNick();

  public String getToken();

  public String getOrderId();

  public String getOrderName();

  public String getOrderDesc();

  public Long getMoney();

  public String getOutTradeNo();

  /** 是否是话费支付 */
  public Boolean getIsMobilePay();
}
