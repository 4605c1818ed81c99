package com.brarofen.pluginframework.config;

/**
 * One configured plugin. With canDegrade, any other installed version is replaced by this one.
 */
public class PluginItem {

  public String name;
  public int version;
  public String uri;
  public boolean canDegrade;

  @Override
  public String toString() {
    return "PluginItem{name=" + name + ", version=" + version + ", uri=" + uri + ", canDegrade="
        + canDegrade + "}";
  }
}
