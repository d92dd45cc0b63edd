package com.ixrilix.configuration;

import com.ixrilix.common.Pair;
import com.ixrilix.utils.StringUtil;

/**
 * The web.config of the application, loaded once by initInstance and then read from any thread.
 */
public final class ConfigurationManager {
	public static final String APP_SETTINGS = "appSettings";

	/**
	 * Volatile so that reader threads see a configuration that initInstance has fully loaded.
	 */
	private static volatile XmlConfiguration configuration = null;

	private ConfigurationManager() {
	}

	public static void initInstance(String path) {
		XmlConfiguration xmlConfiguration = new XmlConfiguration();
		// On failure the exception leaves any earlier configuration in place.
		if (!xmlConfiguration.load(xmlConfiguration.findRealPath(path))) {
			throw new ConfigurationException("Cannot load configuration file: " + path);
		}
		// Published only after a successful load.
		configuration = xmlConfiguration;
	}

	/**
	 * The value of a key of appSettings, or null when it has none.
	 */
	public static String getAppSetting(String key) {
		if (StringUtil.isNullOrEmpty(key)) {
			throw new IllegalArgumentException("key is null or empty.");
		}
		// With a repeated key, the first one in file order wins.
		for (Pair<String, String> pair : getSettings(APP_SETTINGS)) {
			if (key.equals(pair.name)) {
				return pair.value;
			}
		}
		return null;
	}

	/**
	 * The entries of a section in file order; none for a missing section.
	 */
	@SuppressWarnings("unchecked")
	public static Pair<String, String>[] getSettings(String section) {
		if (configuration == null) {
			throw new ConfigurationException("Please call initInstance() before first use.");
		}
		ConfigurationNode node = configuration.getNode(section);
		// A missing section gives an empty array rather than null.
		ConfigurationNode[] children = (node == null) ? new ConfigurationNode[0] : node.getChildren();
		Pair<String, String>[] pairs = new Pair[children.length];
		for (int i = 0; i < children.length; i++) {
			pairs[i] = new Pair<String, String>(children[i].getName(), children[i].getValue());
		}
		return pairs;
	}
}
