/*
 * Supplies connections from a wrapped DataSource. It passes credentials to
 * DataSource.getConnection(username, password) when both are set, and otherwise calls the
 * no-argument form.
 */
package com.ixrilix.dbaccess;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

class DataSourceConnectionProvider extends ConnectionProvider {

	public DataSourceConnectionProvider(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * A null username or password is rejected up front, so a credentialed provider always holds
	 * both and never quietly falls back to the no-argument form; the DataSource itself is not
	 * checked.
	 */
	public DataSourceConnectionProvider(DataSource dataSource, String username, String password) {
		if (username == null || password == null) {
			throw new IllegalArgumentException("username or password is null");
		} else {
			this.dataSource = dataSource;
			this.username = username;
			this.password = password;
		}
	}

	@Override
	public Connection getConnection() throws SQLException {
		if (username != null && password != null) {
			return dataSource.getConnection(username, password);
		} else {
			return dataSource.getConnection();
		}
	}

	DataSource dataSource;

	String username, password;
}
