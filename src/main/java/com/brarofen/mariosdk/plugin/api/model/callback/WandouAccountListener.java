package com.brarofen.mariosdk.plugin.api.model.callback;

/**
 * 接收账号登录/登出动作的回调
 */
public interface WandouAccountListener {
  /**
   * 登陆成功
   */
  public void onLoginSuccess();
  
  /**
   * 登陆失败
   * @param code
   * @param msg
   */
  public void onLoginFailed(int code, String msg);
  
  /**
   * 退出成功
   */
  public void onLogoutSuccess();
}
