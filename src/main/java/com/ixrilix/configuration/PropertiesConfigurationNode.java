/*
 * A leaf entry with a fixed name and value. XmlConfiguration builds one for each add element and
 * subclasses it for sections, overriding the two child methods.
 */
package com.ixrilix.configuration;

/**
 * A named value without children.
 */
public class PropertiesConfigurationNode implements ConfigurationNode {
	private final String name;
	private final String value;

	public PropertiesConfigurationNode(String name, String value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public boolean hasChildren() {
		return false;
	}

	@Override
	public ConfigurationNode[] getChildren() {
		// Each call builds a new empty array, never null, so callers can loop over children
		// without a null check.
		return new ConfigurationNode[0];
	}
}
