/*
 * Holds one minisite visit's state: the minisite and session ids, whether the visitor jumped to
 * another page, the last click time, and the messages, deal types and generated deals seen. Two
 * instances are equal only when every field matches.
 */
package com.ixrilix.starfish.audience;

import com.ixrilix.utils.EqualsUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

/**
 * 微官网相关信息
 *
 */
public class MinisiteInfo
{
	/**
	 * 微官网id
	 */
	public int id;

	/// <summary>
	/// 访问微官网所在session的id
	/// </summary>
	public long sessionId;

	/// <summary>
	/// 该用户是否跳转到了其他页面
	/// </summary>
	public boolean isExistJump;

	/**
	 * 最后一次点击时间
	 */
	public Date lastClickTime;
	/**
	 * 微官网访问过的沟通
	 */
	public HashSet<String> messages=new HashSet<String>();
	/**
	 * 微官网访问过的优惠
	 */
	public HashSet<Integer> dealTypes=new HashSet<Integer>();
	/**
	 * 微官网生成过优惠券
	 */
	public HashMap<Integer, String> deals=new HashMap<Integer, String>();
	
	@Override
	public boolean equals(Object obj) {
		if(null==obj||!(obj instanceof MinisiteInfo))
			return false;
		MinisiteInfo other=(MinisiteInfo)obj;
				
		// The scalar fields are compared first, so a mismatch returns before the collection
		// comparisons that are handed to EqualsUtil.
		if(this.id!=other.id)
			return false;
		if(this.sessionId!=other.sessionId)
			return false;
		if(this.isExistJump!=other.isExistJump)
			return false;
		// Date.equals compares millisecond values, so the click times must match to the
		// millisecond.
		if(!this.lastClickTime.equals(other.lastClickTime))
			return false;
		if(!EqualsUtil.equals(this.messages, other.messages))
			return false;
		if(!EqualsUtil.equals(this.dealTypes, other.dealTypes))
			return false;
		if(!EqualsUtil.equals(this.deals, other.deals))
			return false;
		return true;
	}
}
