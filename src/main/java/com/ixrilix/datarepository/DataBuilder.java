package com.ixrilix.datarepository;

import com.ixrilix.dbaccess.Database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * DESCRITPION:
 * 		Abstract DataBuilder. Provide load method.
 * 		
 */
public abstract class DataBuilder {
	private static Log log = LogFactory.getLog(DataBuilder.class);
	
	// need to set//
	protected String loadSql = "";

	protected String unloadSql = "";

	protected String name = "";

	public DataBuilder() {
		//init load sql
		setLoadSql();
		setName();
		setUnloadSql();
	}

	// is this the first load of data?
	protected boolean getIsFirstLoad() {
		return LoadUnloadTask.firstLoad;
	}

	// set name
	protected abstract void setName();

	// init load sql here
	protected abstract void setLoadSql();

	// init unload sql here
	protected abstract void setUnloadSql();

	// merge result set into container
	protected abstract void merge(ResultSet rs) throws SQLException;

	// delete unload data
	protected abstract void delete(ResultSet rs) throws SQLException;

	// do load; a query error is passed on, so that the task keeps the window
	public void load(Connection con, Timestamp start, Timestamp end) throws SQLException {
		ResultSet rs = null;
		PreparedStatement statement = null;
		int count = 0;
		try {
			statement = con.prepareStatement(loadSql);
			// add condition
			statement.setTimestamp(1, start);
			statement.setTimestamp(2, end);
			rs = statement.executeQuery();
			// do merge
			while (rs.next()) {
				merge(rs);
				++count;
			}
		} catch (SQLException ex) {
			log.error("[DB LOAD ERROR]", ex);
			throw ex;
		} finally {
			Database.close(rs);
			Database.close(statement);
        	log.info(String.format("Load [%s] %s form db done...", count, name));
		}
	}

	// do unload; a query error is passed on, so that the task keeps the window
	public void unload(Connection con, Timestamp start, Timestamp end) throws SQLException {
		ResultSet rs = null;
		PreparedStatement statement = null;
		int count = 0;
		try {
			statement = con.prepareStatement(unloadSql);
			statement.setTimestamp(1, start);
			statement.setTimestamp(2, end);
			rs = statement.executeQuery();
			while (rs.next()) {
				delete(rs);
				++count;
			}
		} catch (SQLException ex) {
			log.error("[DB UNLOAD ERROR]", ex);
			throw ex;
		} finally {
			Database.close(rs);
			Database.close(statement);
			log.info(String.format("Unload [%s] %s form db done...", count, name));
		}
	}

}
