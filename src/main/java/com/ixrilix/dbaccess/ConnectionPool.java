/*
 * A single shared instance resolves its Database on the first getConnection and keeps it for later
 * calls. The method is synchronized, so concurrent first calls perform one lookup.
 */
package com.ixrilix.dbaccess;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Connections from the DataSource that the container binds in JNDI under "dataSource".
 */
public final class ConnectionPool {

	private static final ConnectionPool instance = new ConnectionPool();

	private Database database;

	private ConnectionPool() {
	}

	public static ConnectionPool getInstance() {
		return instance;
	}

	public synchronized Connection getConnection() throws SQLException {
		if (database == null) {
			database = Database.getDatabase(Database.DATASOURCE_NAME_KEY);
		}
		// A failed lookup is not cached: database stays null, so the next call tries again.
		if (database == null) {
			throw new SQLException("No DataSource bound under " + Database.DATASOURCE_NAME_KEY);
		}
		return database.getConnection();
	}
}
