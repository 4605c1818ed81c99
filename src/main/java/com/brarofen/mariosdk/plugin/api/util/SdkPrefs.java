/*
 * Keeps the app key and security key in a private shared-preferences file. init must run before
 * any getter or setter, because they all use the static prefs field it sets. Writes go through
 * commitEditor, which does not make the caller wait for the disk.
 */
package com.brarofen.mariosdk.plugin.api.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SdkPrefs {

    private static final ExecutorService executor =
            Executors.newSingleThreadExecutor();

    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getSharedPreferences("wandou-games-api-prefs", Context.MODE_PRIVATE);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void commitEditor(final SharedPreferences.Editor editor) {
        // Above Gingerbread apply() writes in the background; on Gingerbread and earlier commit()
        // runs on the single executor thread, which keeps writes in submission order.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            executor.execute(new Runnable() {
                public void run() {
                    editor.commit();
                }
            });
        }
    }

    public static long getAppKey(){
        // Returns 0 when no app key was stored; getSecurityKey returns null in that case.
        return prefs.getLong("games_app_key", 0);
    }

    public static void setAppKey(long key){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("games_app_key", key);
        commitEditor(editor);
    }

    public static void setSecurityKey(String securityKey) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("games_security_key", securityKey);
        commitEditor(editor);
    }

    public static String getSecurityKey() {
        return prefs.getString("games_security_key", null);
    }

}
