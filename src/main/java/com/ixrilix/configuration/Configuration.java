package com.ixrilix.configuration;

import java.io.InputStream;

/**
 * Configuration stays in memory until unload(); isValid() tells whether a load has succeeded and
 * not been undone since.
 */
public interface Configuration {
	
	/**
	 * To load configurations from an InputStream.
	 * @param is The given InputStream.
	 * @return true for success, otherwise for failure.
	 */
	boolean load(InputStream is);
	
	/**
	 * To load configurations from a file.
	 * @param filePath The path of configuration file. 
	 * @return true for success, otherwise for failure.
	 */
	boolean load(String filePath);
	
	/**
	 * To unload all the configurations from memory.
	 */
	void unload();
	
	/**
	 * To determine if the configuration is available.
	 * @return true if the configuration is available, otherwise for false.
	 */
	boolean isValid();
	
	/**
	 * To get a certain node of the configuration by the given name.
	 * @param nodeName The name of node.
	 * @return An object of configuration node, or null if it doesn't exist.
	 */
	ConfigurationNode getNode(String nodeName);
	
}
