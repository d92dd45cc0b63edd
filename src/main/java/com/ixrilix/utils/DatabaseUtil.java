/*
 * Estimates how far the database server's clock is from the local clock, so the database time can
 * be computed locally without a query each time. The offset comes from one SYSDATE query or from
 * the caller, and both are kept in static fields. getCurrentDBTime throws until one of the
 * initialize overloads has run.
 */
package com.ixrilix.utils;

import com.ixrilix.configuration.ConfigurationException;
import com.ixrilix.dbaccess.Database;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DatabaseUtil {
  public static String GET_SYSTIME = "SELECT SYSDATE();";

  private static boolean hasInitialized = false;
  private static long timeDifference = 0;
  private static Log log = LogFactory.getLog(DatabaseUtil.class);

  /**
   * 初始化timeDifference变量
   * @param dataSourceName
   */
  public static void initialize(String dataSourceName) {
    // Local time is taken before the query, so the offset includes query latency. A local
    // 12:00:00.000 against a database 12:00:05.200 gives 5200ms.
    Date now = new Date();
    Date timeAtDatabaseServer = new Date();
    Connection conn = null;
    Database database;

    try {
      database = Database.getDatabase(dataSourceName);

      // If no database is found, the offset keeps its earlier value, but the finally block still
      // marks the class initialized.
      if (database != null) {
        conn = database.getConnection();
        timeAtDatabaseServer = (Date) Database.executeScalar(conn, GET_SYSTIME);
        timeDifference = timeAtDatabaseServer.getTime() - now.getTime();

        log.info(String.format("Time difference between database server and local machine: %dms.", timeDifference));
      }
    } catch (SQLException e) {
      log.error("DatabaseUtil static ctor got SQLException.");
      log.error(e);
    } catch (Exception e) {
      log.error("DatabaseUtil static ctor got Exception.");
      log.error(e);
    } finally {
      // Set even when the query fails, so later calls use the earlier offset, 0 unless set before,
      // instead of throwing.
      hasInitialized = true;
      Database.close(conn);
    }


  }

  /**
   * 初始化timeDifference变量
   * @param timeDiff 服务器时间与数据库时间差
   */
  public static void initialize(long timeDiff) {
    timeDifference = timeDiff;
    hasInitialized = true;
  }

  /**
   * 获取数据库时间
   * 在猜测到数据库时间与服务器时间差后，计算获取数据库时间，而不直接到数据中获取！
   */

  public static Date getCurrentDBTime() {

	  if(!hasInitialized) {
		  throw new ConfigurationException("Database not be found.Please initialize DatabaseUtil.");
	  }

      Date now = new Date();
      Date ret = now;

      try {
        // Local time plus the stored offset. If this fails, the offset is cleared so later calls
        // return plain local time.
        ret = DateUtil.getDateFromMilliSecond(now.getTime() + timeDifference);
      } catch (Exception e) {
        ret = now;
        timeDifference = 0;
        log.error("DatabaseUtil getCurrentDBTime method got Exception. Reset 'timeDifference' to zero.");
        log.error(e);
      }

      return ret;
  }

}
