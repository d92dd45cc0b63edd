/*
 * Records a display count for one FrequencyType together with the time counting started, and
 * defines equality over all three fields.
 */
package com.ixrilix.starfish.audience;

import java.util.Date;

/// <summary>
/// 展现频次信息
/// </summary>
public class FrequencyInfo
{
	/// <summary>
	/// 展现频次类型
	/// </summary>
	public  FrequencyType frequencyType;
	
	/// <summary>
	/// 展现次数
	/// </summary>
	public int count;
	
	/// <summary>
	/// 统计起始时间
	/// </summary>
	public Date startTime;

	@Override
	public boolean equals(Object obj) {
		if(null==obj||!(obj instanceof FrequencyInfo))
			return false;
		FrequencyInfo other=(FrequencyInfo)obj;
		if(this.frequencyType!=other.frequencyType)
			return false;
		if(this.count!=other.count)
			return false;
		// Date.equals compares millisecond values, so the start times must match to the
		// millisecond.
		if(!this.startTime.equals(other.startTime))
			return false;
		return true;
	}
	
}
