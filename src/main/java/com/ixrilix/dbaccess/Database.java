/*
 * Runs SQL and stored-procedure calls over JDBC, with connections taken from a ConnectionProvider
 * chosen by the constructor or from a DataSource found through JNDI. The instance executeNonQuery
 * opens and closes its own connection. The static overloads work on a caller's Connection or
 * PreparedStatement, leave it open, and close only what they create themselves. Each method binds
 * its varargs in order to parameters 1..n with setObject and then executes; executeScalar reads
 * column 1 of the first row. close releases any mix of resources, skipping nulls and logging
 * failures at debug level.
 */
package com.ixrilix.dbaccess;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Database访问类
 * 
 */
public class Database {

	/**
	 * Log工具
	 */
	static Log log = LogFactory.getLog(Database.class);

	/**
	 * 数据库连接key
	 */
	static final String DATASOURCE_NAME_KEY = "dataSource";

	/**
	 * ConnectionProvider
	 */
	ConnectionProvider provider;

	/**
	 * 初始化DB访问类
	 * 
	 * @param dataSource
	 */
	public Database(DataSource dataSource) {
		this.provider = ConnectionProvider.getConnectionProvider(dataSource);
	}

	/**
	 * 初始化DB访问类
	 * 
	 * @param dataSource
	 * @param username
	 * @param password
	 */
	public Database(DataSource dataSource, String username, String password) {
		this.provider = ConnectionProvider.getConnectionProvider(dataSource,
				username, password);
	}

	/**
	 * 初始化DB访问类
	 * 
	 * @param url
	 */
	public Database(String url) {
		this.provider = ConnectionProvider.getConnectionProvider(url);
	}

	/**
	 * 初始化DB访问类
	 * 
	 * @param url
	 * @param username
	 * @param password
	 */
	public Database(String url, String username, String password) {
		this.provider = ConnectionProvider.getConnectionProvider(url, username,
				password);
	}

	/**
	 * 通过JNDI查找DataSource，获取Database实例；查找失败时返回null
	 * 
	 * @param dataSouceName
	 * @return
	 */
	public static Database getDatabase(String dataSouceName) {

		Database db = null;
		Context ctx = null;
		try {
			ctx = new InitialContext();
			log.info("lookup " + dataSouceName);
			DataSource ds = (DataSource) ctx.lookup(dataSouceName);
			db = new Database(ds);
		} catch (NamingException e) {
			// Naming failures, such as an unbound name, are logged and swallowed, so db stays null
			// and callers must check the result; a ClassCastException from a non-DataSource object
			// is not caught here.
			log.error(e.getMessage(), e);
		} finally {
			if (ctx != null) {
				try {
					ctx.close();
				} catch (NamingException e) {
				}
			}
		}
		return db;
	}

	/**
	 * 获取数据库连接
	 * 
	 * @return
	 * @throws SQLException
	 */
	public Connection getConnection() throws SQLException {
		return provider.getConnection();
	}

	/**
	 * 执行过程，无返回
	 * 
	 * @param sql
	 * @param inArgs
	 * @throws SQLException
	 */
	public void executeNonQuery(String sql, Object... inArgs)
			throws SQLException {

		Connection conn = null;
		CallableStatement stmt = null;
		try {
			conn = provider.getConnection();

			// prepareCall also takes call-escape syntax such as {call proc(?, ?)}; with two
			// inArgs, index 0 binds parameter 1 and index 1 binds parameter 2.
			stmt = conn.prepareCall(sql);
			for (int i = 0; i < inArgs.length; i++) {
				stmt.setObject(i + 1, inArgs[i]);
			}
			stmt.execute();
		} catch (SQLException e) {
			// 异常抛出
			throw e; 
		} finally {
			// Closes the statement before the connection, on success and on failure alike.
			close(stmt, conn);
		}
	}

	/**
	 * 执行过程，无返回
	 * 
	 * @param conn
	 * @param sql
	 * @param inArgs
	 * @throws SQLException
	 */
	public static void executeNonQuery(Connection conn, String sql,
			Object... inArgs) throws SQLException {
		CallableStatement stmt = null;
		try {
			stmt = conn.prepareCall(sql);
			for (int i = 0; i < inArgs.length; i++) {
				stmt.setObject(i + 1, inArgs[i]);
			}
			stmt.execute();
		} catch (SQLException e) {
			// 异常抛出
			throw e; 
		} finally {
			// Only the statement created here is closed; the caller still owns conn.
			close(stmt);
		}
	}

	/**
	 * 执行过程，无返回
	 * 
	 * @param stmt
	 * @param inArgs
	 * @throws SQLException
	 */
	public static void executeNonQuery(PreparedStatement stmt,
			Object... inArgs) throws SQLException {
		// The statement is neither created nor closed here, so the caller can rerun it; under
		// JDBC, earlier parameter values stay bound until they are overwritten or cleared.
		try {
			for (int i = 0; i < inArgs.length; i++) {
				stmt.setObject(i + 1, inArgs[i]);
			}
			stmt.execute();
		} catch (SQLException e) {
			// 异常抛出
			throw e;
		}
	}

	/**
	 * 执行过程，返回第一行第一列的值
	 * 
	 * @param conn
	 * @param sql
	 * @param inArgs
	 * @return
	 * @throws SQLException
	 */
	public static Object executeScalar(Connection conn, String sql,
			Object... inArgs) throws SQLException {

		CallableStatement stmt = null;
		ResultSet rs = null;

		try {
			stmt = conn.prepareCall(sql);

			for (int i = 0; i < inArgs.length; i++) {
				stmt.setObject(i + 1, inArgs[i]);
			}

			rs = stmt.executeQuery();

			// The boolean from next() is ignored, so an empty result leaves no current row for
			// getObject(1), and the outcome then depends on the driver.
			rs.next();

			return rs.getObject(1);
		} catch (SQLException e) {
			throw e;
		} finally {
			// Closes the result set and then the statement; the connection stays with the caller.
			close(rs, stmt);
		}
	}

	/**
	 * 执行过程，返回第一行第一列的值
	 * 
	 * @param stmt
	 * @param inArgs
	 * @return
	 * @throws SQLException
	 */
	public static Object executeScalar(PreparedStatement stmt, Object... inArgs)
			throws SQLException {

		ResultSet rs = null;

		try {
			for (int i = 0; i < inArgs.length; i++) {
				stmt.setObject(i + 1, inArgs[i]);
			}

			rs = stmt.executeQuery();

			rs.next();

			return rs.getObject(1);
		} catch (SQLException e) {
			throw e;
		} finally {
			// Only the result set is closed, so the caller's statement stays usable.
			close(rs);
		}
	}

	/**
	 * 执行过程，按指定类型返回第一行第一列的值
	 * 
	 * @param conn
	 * @param sql
	 * @param type
	 * @param inArgs
	 * @return
	 * @throws SQLException
	 */
	public static <T> T executeScalar(Connection conn, String sql,
			Class<T> type, Object... inArgs) throws SQLException {

		CallableStatement stmt = null;
		ResultSet rs = null;

		try {
			stmt = conn.prepareCall(sql);

			for (int i = 0; i < inArgs.length; i++) {
				stmt.setObject(i + 1, inArgs[i]);
			}

			rs = stmt.executeQuery();

			rs.next();

			// The driver converts column 1 to type, for example reading a numeric count as
			// Long.class.
			return rs.getObject(1, type);
		} catch (SQLException e) {
			throw e;
		} finally {
			close(rs, stmt);
		}
	}

	/**
	 * 执行过程，按指定类型返回第一行第一列的值
	 * 
	 * @param stmt
	 * @param type
	 * @param inArgs
	 * @return
	 * @throws SQLException
	 */
	public static <T> T executeScalar(PreparedStatement stmt, Class<T> type,
			Object... inArgs) throws SQLException {

		ResultSet rs = null;

		try {
			for (int i = 0; i < inArgs.length; i++) {
				stmt.setObject(i + 1, inArgs[i]);
			}

			rs = stmt.executeQuery();

			rs.next();

			return rs.getObject(1, type);
		} catch (SQLException e) {
			throw e;
		} finally {
			close(rs);
		}
	}

	/**
	 * 资源关闭
	 * 
	 * @param resources
	 */
	public static void close(AutoCloseable... resources) {
		// Resources close in argument order, so pass dependents first, as in close(rs, stmt,
		// conn); a failing close does not stop the rest.
		for (AutoCloseable resource : resources) {
			try {
				if (resource != null)
					resource.close();
			} catch (Exception e) {
				log.debug(e.getMessage(), e);
			}
		}
	}
}
