/*
 * Abstract source of JDBC connections whose static factories pick the implementation by argument
 * type. A DataSource yields a DataSourceConnectionProvider and a URL string yields a
 * RawJdbcConnectionProvider, each with optional credentials. Database builds its provider through
 * these factories.
 */
package com.ixrilix.dbaccess;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

public abstract class ConnectionProvider {

	public abstract Connection getConnection() throws SQLException;

	public static ConnectionProvider getConnectionProvider(DataSource dataSource) {
		return new DataSourceConnectionProvider(dataSource);
	}

	public static ConnectionProvider getConnectionProvider(DataSource dataSource, String username, String password) {
		return new DataSourceConnectionProvider(dataSource, username, password);
	}

	public static ConnectionProvider getConnectionProvider(String url) {
		return new RawJdbcConnectionProvider(url);
	}

	public static ConnectionProvider getConnectionProvider(String url, String username, String password) {
		return new RawJdbcConnectionProvider(url, username, password);
	}
}
