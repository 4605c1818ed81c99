/*
 * Unpacks an Intent into the public type, status, message and data strings only when its
 * WDJ_PAYSDK_FLAG_KEY extra equals WDJ_PAYSDK_FLAG. For a null or unmarked Intent every field
 * stays null and isHandled stays false, so isHandled tells the two cases apart.
 */
package com.brarofen.mariosdk.plugin.api;

import android.content.Intent;

public class CallbackAdapter {

  public String type;
  public String status;
  public String message;
  public String data;

  private boolean isHandled;

  private static final String WDJ_PAYSDK_FLAG = "wandoujia_paysdk";
  private static final String WDJ_PAYSDK_FLAG_KEY = "wdj_paysdk_flag";

  public CallbackAdapter(Intent intent) {
    if (intent != null && WDJ_PAYSDK_FLAG.equals(intent.getStringExtra(WDJ_PAYSDK_FLAG_KEY))) {
      type = intent.getStringExtra("type");
      status = intent.getStringExtra("status");
      message = intent.getStringExtra("message");
      data = intent.getStringExtra("data");
      isHandled = true;
    }
  }

  public boolean isHandled() {
    return isHandled;
  }
}
