package com.brarofen.pluginframework.config;

import java.io.Closeable;
import java.util.List;

/**
 * Tells PluginFrameworkInitor which plugins to install and start.
 */
public interface ConfigLoader extends Closeable {

  List<PluginItem> loadPlugins();
}
