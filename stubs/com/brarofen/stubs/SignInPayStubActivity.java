/*
 * STAND-IN: the sign-in and billing service outside the SDK, which the SDK starts for result
 * (GameApiImpl.ACTION_SIGN_IN, GameApiImpl.ACTION_PAY). It is not the real service: sign-in posts
 * the typed name and password to the games server stand-in; a payment is always answered unpaid,
 * unless a test's own call to answerPaid says otherwise. Both answer through the CallbackAdapter
 * envelope (wdj_paysdk_flag, type, status, message, data).
 */
package com.brarofen.stubs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarofen.mariosdk.plugin.api.core.GameApiImpl;
import com.brarofen.mariosdk.plugin.api.util.HttpUtil;

import org.json.JSONObject;

import java.util.Collections;
import java.util.UUID;

public class SignInPayStubActivity extends Activity {

  private static boolean paid;
  private static boolean byPhoneBill;
  private static int orders;

  public EditText name;
  public EditText password;
  public Button ok;

  /** A test's own call: how the next payments are answered. */
  public static void answerPaid(boolean isPaid, boolean isByPhoneBill) {
    paid = isPaid;
    byPhoneBill = isByPhoneBill;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    ok = new Button(this);
    if (GameApiImpl.ACTION_SIGN_IN.equals(getIntent().getAction())) {
      name = new EditText(this);
      password = new EditText(this);
      layout.addView(name);
      layout.addView(password);
      ok.setText("Sign in");
      ok.setOnClickListener(v -> signIn());
    } else {
      TextView order = new TextView(this);
      order.setText(getIntent().getStringExtra("productName") + ": "
          + getIntent().getLongExtra("amount", 0));
      layout.addView(order);
      ok.setText("Pay");
      ok.setOnClickListener(v -> pay());
    }
    layout.addView(ok);
    setContentView(layout);
  }

  private void signIn() {
    try {
      JSONObject answer = new JSONObject(HttpUtil.post(
          "http://games.brarofen.example/api/account/login",
          Collections.singletonMap("content", new JSONObject().put("name", name.getText().toString())
              .put("password", password.getText().toString()).toString()), null));
      if (answer.getInt("code") == 0) {
        answer("login", "success", "signed in", answer.getJSONObject("data"));
      } else {
        answer("login", "fail", answer.getString("message"),
            new JSONObject().put("code", answer.getInt("code")));
      }
    } catch (Exception e) {
      answer("login", "fail", e.toString(), new JSONObject());
    }
  }

  private void pay() {
    Intent in = getIntent();
    try {
      JSONObject order = new JSONObject().put("uid", in.getLongExtra("uid", 0))
          .put("nick", in.getStringExtra("nick")).put("token", in.getStringExtra("token"))
          .put("orderId", String.valueOf(++orders)).put("orderName", in.getStringExtra("productName"))
          .put("orderDesc", in.getStringExtra("extraData")).put("money", in.getLongExtra("amount", 0))
          .put("outTradeNo", UUID.randomUUID().toString()).put("isMobilePay", paid && byPhoneBill);
      answer(in.getStringExtra("type"), paid ? "success" : "fail", paid ? "paid" : "unpaid", order);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private void answer(String type, String status, String message, JSONObject data) {
    setResult(RESULT_OK, new Intent().putExtra("wdj_paysdk_flag", "wandoujia_paysdk")
        .putExtra("type", type).putExtra("status", status).putExtra("message", message)
        .putExtra("data", data.toString()));
    finish();
  }
}
