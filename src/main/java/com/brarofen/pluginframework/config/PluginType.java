package com.brarofen.pluginframework.config;

/**
 * P4_USE installs only plugins signed like the host app; SDK_USE installs any.
 */
public enum PluginType {
  SDK_USE, P4_USE
}
