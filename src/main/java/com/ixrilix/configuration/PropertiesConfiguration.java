/*
 * Configuration backed by java.util.Properties, where load parses key=value text from a stream and
 * each key becomes one flat node. The cfg field doubles as the validity flag: it is non-null only
 * after a successful load and before unload.
 */
package com.ixrilix.configuration;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesConfiguration extends AbstractConfiguration {

	Properties cfg = null;
	
	@Override
	public boolean load(InputStream is) {
		cfg = new Properties();
		try {
			cfg.load(is);
			return true;
		} catch (IOException e) {
			cfg = null;
			return false;
		}
	}
	
	@Override
	public void unload() {
		cfg = null;
	}

	@Override
	public boolean isValid() {
		return cfg != null;
	}

	@Override
	public ConfigurationNode getNode(String nodeName) {
		if (!isValid())
			throw new ConfigurationException("configuration is invalid.");
		
		String value = cfg.getProperty(nodeName);
		// A missing key returns null; only an unloaded configuration throws.
		if (value == null) return null;
		
		return new PropertiesConfigurationNode(nodeName, value);
	}

}
