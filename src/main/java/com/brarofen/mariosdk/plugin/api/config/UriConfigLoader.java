/*
 * Supplies the plugin framework with a single plugin entry whose version and location come from
 * the caller, so a file found on disk can replace the bundled APK.
 */
package com.brarofen.mariosdk.plugin.api.config;

import com.brarofen.pluginframework.config.ConfigLoader;
import com.brarofen.pluginframework.config.PluginItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UriConfigLoader implements ConfigLoader {

  private int version;
  private String uri;

  /**
   * PluginLoader builds this only with a versionCode above the bundled version and a file URI to
   * that APK.
   */
  public UriConfigLoader(int version, String uri) {
    this.version = version;
    this.uri = uri;
  }

  @Override
  public List<PluginItem> loadPlugins() {
    List<PluginItem> items = new ArrayList<PluginItem>();
    PluginItem item = new PluginItem();
    item.name = "mario-sdk-plugin";
    item.version = version;
    item.uri = uri;
    item.canDegrade = false;
    items.add(item);
    return items;
  }

  @Override
  public void close() throws IOException {

  }

}
