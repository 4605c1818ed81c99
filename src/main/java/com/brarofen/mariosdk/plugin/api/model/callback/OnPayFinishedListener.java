/*
 * Callback for the end of a payment; success and failure both receive a PayResult with the order
 * details.
 */
package com.brarofen.mariosdk.plugin.api.model.callback;

import com.brarofen.mariosdk.plugin.api.model.model.PayResult;

/**
 * 支付回调接口
 */
public interface OnPayFinishedListener {

  public void onPaySuccess(PayResult payResult);

  public void onPayFail(PayResult payResult);
}
