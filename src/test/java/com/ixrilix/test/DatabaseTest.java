/*
 * Tests the database layer against a live MySQL-protocol server: the executeNonQuery and
 * executeScalar forms on a Database built from a URL and on one looked up by JNDI name,
 * DatabaseUtil's server clock, and DataRepository's load and unload through a DataBuilder.
 * NameBuilder records what the repository merges and deletes in concurrent maps, and waitFor polls
 * those maps, since the repository loads on its own schedule. Tests drop their tables before use,
 * so data from earlier runs does not carry over.
 */
package com.ixrilix.test;

import com.ixrilix.configuration.ConfigurationException;
import com.ixrilix.datarepository.BuilderRegister;
import com.ixrilix.datarepository.DataBuilder;
import com.ixrilix.datarepository.DataRepository;
import com.ixrilix.datarepository.LoadUnloadTask;
import com.ixrilix.dbaccess.Database;
import com.ixrilix.utils.DatabaseUtil;

import java.lang.reflect.InvocationTargetException;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import junit.framework.TestCase;

/**
 * Needs the MariaDB database that test.sh sets up; "dataSource" is bound by simple-jndi
 * (src/test/resources/jndi).
 */
public class DatabaseTest extends TestCase {
	private static final String URL = "jdbc:mysql://127.0.0.1:3306/ixrilix_test?useSSL=false";

	public DatabaseTest(String name) {
		super(name);
	}

	public void setUp() {

	}

	public void tearDown() {

	}

	public void testNewDatabase() throws SQLException {
		checkDatabase(new Database(URL, "ixrilix", "ixrilix_test"), "database_test_url");
		checkDatabase(Database.getDatabase("dataSource"), "database_test_jndi");
	}

	private void checkDatabase(Database database, String table) throws SQLException {
		// Dropping first lets the test run again on a database that already holds the table.
		database.executeNonQuery("DROP TABLE IF EXISTS " + table);
		database.executeNonQuery("CREATE TABLE " + table + " (id INT PRIMARY KEY, name VARCHAR(32))");
		database.executeNonQuery("INSERT INTO " + table + " VALUES (?, ?)", 1, "one");
		Connection conn = database.getConnection();
		PreparedStatement stmt = conn.prepareStatement("SELECT name FROM " + table + " WHERE id = ?");
		try {
			// Rows 1 to 3 come from three overloads in turn: the instance method, the static one
			// on a Connection, and the static one on a PreparedStatement.
			Database.executeNonQuery(conn, "INSERT INTO " + table + " VALUES (?, ?)", 2, "two");
			Database.executeNonQuery(conn.prepareStatement("INSERT INTO " + table + " VALUES (?, ?)"), 3, "three");
			assertEquals("two", Database.executeScalar(conn, "SELECT name FROM " + table + " WHERE id = ?", 2));
			// With a Class argument the scalar comes back as that type; COUNT(*) over the three
			// rows is 3.
			assertEquals(Long.valueOf(3), Database.executeScalar(conn, "SELECT COUNT(*) FROM " + table, Long.class));
			assertEquals("one", Database.executeScalar(stmt, 1));
			assertEquals("three", Database.executeScalar(stmt, String.class, 3));
		} finally {
			// Closes the statement and the connection together whether or not an assertion failed.
			Database.close(stmt, conn);
		}
	}

	public void testDatabaseTime() throws Exception {
		// A class loader of its own gives DatabaseUtil before any initialize, whatever ran before.
		URLClassLoader loader = (URLClassLoader) getClass().getClassLoader();
		// With the platform loader as parent this copy of DatabaseUtil has never been initialized;
		// the exception is compared by name because its class belongs to the fresh loader.
		Class<?> fresh = new URLClassLoader(loader.getURLs(), ClassLoader.getPlatformClassLoader())
				.loadClass(DatabaseUtil.class.getName());
		try {
			fresh.getMethod("getCurrentDBTime").invoke(null);
			fail("getCurrentDBTime before initialize");
		} catch (InvocationTargetException e) {
			assertEquals(ConfigurationException.class.getName(), e.getCause().getClass().getName());
		}

		DatabaseUtil.initialize("dataSource");
		// The database clock must be within 3000 ms of the local one.
		assertTrue(Math.abs(DatabaseUtil.getCurrentDBTime().getTime() - System.currentTimeMillis()) < 3000);
	}

	public void testDataRepositoryLoadsAndReloads() throws Exception {
		Database database = Database.getDatabase("dataSource");
		database.executeNonQuery("DROP TABLE IF EXISTS repository_test");
		database.executeNonQuery("CREATE TABLE repository_test (id INT PRIMARY KEY, name VARCHAR(32), updated DATETIME(3))");
		long now = System.currentTimeMillis();
		// Row 1 was updated a day ago and row 2 an hour ago; both must appear after the
		// repository's first load.
		database.executeNonQuery("INSERT INTO repository_test VALUES (?, ?, ?)", 1, "one", new Timestamp(now - 86400000L));
		database.executeNonQuery("INSERT INTO repository_test VALUES (?, ?, ?)", 2, "two", new Timestamp(now - 3600000L));

		NameBuilder builder = new NameBuilder();
		BuilderRegister.register(builder);
		// Starts the repository's background loading; dispose in finally stops it even when a wait
		// fails.
		DataRepository.getInstance().setUp(300);
		try {
			waitFor(() -> "one".equals(builder.names.get(1)) && "two".equals(builder.names.get(2)));

			// A second ahead, so that the window holding it starts after the update is committed.
			database.executeNonQuery("UPDATE repository_test SET name = ?, updated = ? WHERE id = ?", "uno",
					new Timestamp(System.currentTimeMillis() + 1000), 1);
			// The load and unload SQL select the same updated window, so the changed row is
			// expected both to be recorded as unloaded and to carry the new name, while row 2 is
			// never unloaded.
			waitFor(() -> builder.unloaded.containsKey(1) && "uno".equals(builder.names.get(1)));
			assertFalse(builder.unloaded.containsKey(2));
		} finally {
			DataRepository.getInstance().dispose();
		}
	}

	public void testFailedWindowIsLoadedAgain() throws Exception {
		Database database = Database.getDatabase("dataSource");
		database.executeNonQuery("DROP TABLE IF EXISTS retry_test");
		NameBuilder builder = new NameBuilder() {
			protected void setLoadSql() {
				loadSql = "SELECT id, name FROM retry_test WHERE updated >= ? AND updated < ?";
			}

			protected void setUnloadSql() {
				unloadSql = "SELECT id FROM retry_test WHERE updated >= ? AND updated < ?";
			}
		};
		BuilderRegister.register(builder);
		// firstLoad is static and run may change it, so it is saved here and restored in finally
		// for the tests that follow.
		boolean firstLoad = LoadUnloadTask.firstLoad;
		LoadUnloadTask task = new LoadUnloadTask();
		try {
			// The table is missing, so this run fails and its window must stay.
			task.run();
			database.executeNonQuery("CREATE TABLE retry_test (id INT PRIMARY KEY, name VARCHAR(32), updated DATETIME(3))");
			database.executeNonQuery("INSERT INTO retry_test VALUES (?, ?, ?)", 1, "one",
					new Timestamp(System.currentTimeMillis() - 3600000L));
			// Runs once the table exists; the row updated an hour ago is found only if the window
			// of the failed run was kept.
			task.run();
			assertEquals("one", builder.names.get(1));
		} finally {
			LoadUnloadTask.firstLoad = firstLoad;
		}
	}

	private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// Polls every 100 ms for up to 100 rounds, about ten seconds; the final check fails the
		// test if the condition never held.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}

	static class NameBuilder extends DataBuilder {
		/**
		 * Concurrent maps, because the repository's loading calls merge and delete while the test
		 * thread reads them.
		 */
		final Map<Integer, String> names = new ConcurrentHashMap<Integer, String>();
		final Map<Integer, Boolean> unloaded = new ConcurrentHashMap<Integer, Boolean>();

		protected void setName() {
			name = "repository_test";
		}

		protected void setLoadSql() {
			loadSql = "SELECT id, name FROM repository_test WHERE updated >= ? AND updated < ?";
		}

		protected void setUnloadSql() {
			unloadSql = "SELECT id FROM repository_test WHERE updated >= ? AND updated < ?";
		}

		protected void merge(ResultSet rs) throws SQLException {
			names.put(rs.getInt(1), rs.getString(2));
		}

		protected void delete(ResultSet rs) throws SQLException {
			names.remove(rs.getInt(1));
			// The unload is recorded separately because a later merge puts the name back, and
			// names alone could not show that the row was removed.
			unloaded.put(rs.getInt(1), true);
		}
	}
}
