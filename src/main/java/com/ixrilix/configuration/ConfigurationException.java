/*
 * Unchecked exception for configuration problems, carrying only a message text.
 */
package com.ixrilix.configuration;

public class ConfigurationException extends RuntimeException {
	static final long serialVersionUID = 20130414140145L;
	public ConfigurationException(String message) {
		super(message);
	}
}
