/*
 * Read-only view of one configuration entry: its name, its value, and optional child entries.
 */
package com.ixrilix.configuration;

public interface ConfigurationNode {
	String getName();
	
	String getValue();
	
	boolean hasChildren();
	
	ConfigurationNode[] getChildren();
}
