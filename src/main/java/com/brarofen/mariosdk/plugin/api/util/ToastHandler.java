/*
 * Lazily creates one shared Handler on the main looper, which shows toasts for two message codes
 * and runs posted tasks on the UI thread, so code on any thread can use it.
 */
package com.brarofen.mariosdk.plugin.api.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.brarofen.mariosdk.plugin.api.api.WandouGamesApi;

public class ToastHandler {

  private static Handler handler;
  /**
   * The empty array serves only as a monitor, so the handler is created once even when first calls
   * race.
   */
  private static byte[] lock = new byte[0];

    public static Handler getHandler(){
        synchronized (lock) {
            if(handler == null){
                handler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        // Code 1001 shows msg.obj as a short toast and 1002 as a long one; other
                        // codes are ignored, and obj must be non-null.
                        switch (msg.what) {
                            case 1001:
                                Toast.makeText(WandouGamesApi.getAppContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                                break;
                            case 1002:
                                Toast.makeText(WandouGamesApi.getAppContext(), msg.obj.toString(), Toast.LENGTH_LONG).show();
                                break;
                        }
                    }
                };
            }
        }
        return handler;
    }

    public static void post(Runnable r){
        // The runnable runs later on the main thread, not on the caller's thread.
        getHandler().post(r);
    }



}
