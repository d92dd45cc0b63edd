/*
 * Each getConnection call opens a new connection from the stored URL; nothing here pools or reuses
 * connections.
 */
package com.ixrilix.dbaccess;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Connections straight from DriverManager, with or without credentials.
 */
class RawJdbcConnectionProvider extends ConnectionProvider {

	public RawJdbcConnectionProvider(String url) {
		this.url = url;
	}

	public RawJdbcConnectionProvider(String url, String username, String password) {
		this.url = url;
		this.username = username;
		this.password = password;
	}

	@Override
	public Connection getConnection() throws SQLException {
		// Setting either credential selects the three-argument call, and a null partner is passed
		// through as null.
		if (username != null || password != null) {
			return DriverManager.getConnection(url, username, password);
		} else {
			return DriverManager.getConnection(url);
		}
	}

	/**
	 * The fields are package-private and not final, so classes in the same package can change them
	 * after construction.
	 */
	String url;

	String username, password;
}
