/*
 * Opens a path as a file stream and hands the stream to the subclass's stream loader. A missing or
 * unreadable file is logged and becomes false instead of an exception.
 */
package com.ixrilix.configuration;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Loads a file through the subclass's load(InputStream).
 */
public abstract class AbstractConfiguration implements Configuration {
	private static Log log = LogFactory.getLog(AbstractConfiguration.class);

	@Override
	public boolean load(String filePath) {
		// Try-with-resources closes the stream whether load(is) returns or throws. Only
		// IOException is caught here, and FileNotFoundException for a missing file is one of them.
		try (InputStream is = new FileInputStream(filePath)) {
			return load(is);
		} catch (IOException e) {
			log.error(String.format("Cannot load configuration file '%s'.", filePath), e);
			return false;
		}
	}
}
