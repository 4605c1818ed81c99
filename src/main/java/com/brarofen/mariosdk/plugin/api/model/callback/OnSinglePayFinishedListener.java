/*
 * Payment callback with success and failure branches plus a third, onMobilePay, each receiving a
 * PayResult.
 */
package com.brarofen.mariosdk.plugin.api.model.callback;

import com.brarofen.mariosdk.plugin.api.model.model.PayResult;

public interface OnSinglePayFinishedListener {

  public void onPaySuccess(PayResult payResult);

  public void onPayFail(PayResult payResult);

  public void onMobilePay(PayResult payResult);
}
