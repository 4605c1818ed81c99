package com.brarofen.mariosdk.plugin.apk.api;

import android.content.Context;
import android.content.Intent;

import com.brarofen.mariosdk.plugin.api.WandouPluginService;
import com.brarofen.mariosdk.plugin.api.core.ServiceHandler;

/**
 * The resource plugin's entry point, built by WandouGamesApi.Builder.create() once the plugin is
 * loaded.
 */
public class WandouGamesPlugin {

  public static class Builder {

    /**
     * Starts WandouPluginService, which checks the server for the player's new messages.
     */
    public Builder(Context context, long appKey, String securityKey) {
      context.startService(new Intent(context, WandouPluginService.class)
          .setAction(ServiceHandler.ACTION_CHECK_MESSAGES));
    }
  }
}
