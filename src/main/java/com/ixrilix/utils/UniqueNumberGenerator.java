/*
 * Builds long numbers from a machine id, a rolling sequence and the milliseconds since a fixed
 * start time. One shared instance holds the machine id and the sequence.
 */
package com.ixrilix.utils;

import java.util.Date;
import java.util.GregorianCalendar;

public class UniqueNumberGenerator {
  private static final long CONST_TIME;
  private int sequenceNum = 0;
  private int machineId = 0;

  private static UniqueNumberGenerator thisInstance = null;

  static {
    // GregorianCalendar months count from zero, so the 1 here is the second month.
    GregorianCalendar cal = new GregorianCalendar(2007, 1, 1);
    CONST_TIME = cal.getTimeInMillis();
  }

  /**
   * 初始化单件对象
   * @param machineId
   * @return
   */
  public static synchronized UniqueNumberGenerator getInstance(int machineId) {
    // Only the first call's machineId counts; later arguments are ignored.
    if (null == thisInstance) {
      thisInstance = new UniqueNumberGenerator(machineId);
    }

    return thisInstance;
  }

  private UniqueNumberGenerator(int machineId) {
    this.machineId = machineId;
  }

  /**
   * 生成一个唯一的全球标识,单位为:毫秒
   * 为了减低长度，基于2007-2-1的毫秒数
   * @return 全球唯一标识
   */
  public long next() {
    Date dateNow = new Date();
    long timeSpan = dateNow.getTime() - CONST_TIME;
    int seq = 0;

    synchronized(this) {
      seq = sequenceNum;
      // Wraps within the machine's range, so it never reaches the next machine's numbers.
      sequenceNum = (sequenceNum + 1) % Short.MAX_VALUE;
    }

    // Sequence values run from 0 to 32766. For machineId 1 and seq 2, the result is
    // (32767+2)*2147483647 + timeSpan.
    return (machineId * Short.MAX_VALUE + seq) * (long) Integer.MAX_VALUE + timeSpan;
  }
}
