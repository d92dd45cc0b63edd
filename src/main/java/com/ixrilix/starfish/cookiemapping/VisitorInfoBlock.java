/*
 * Holds one visitor's record: a version, an id per media domain, named segments and extension
 * bytes by id. CookieMappingDB stores it and VisitorInfoSerializer converts it.
 */
package com.ixrilix.starfish.cookiemapping;

import com.ixrilix.utils.EqualsUtil;

import java.util.HashMap;

public class VisitorInfoBlock
{
	/**
	 * 版本号
	 */
	public int version;
	
	/**
	 * 每个媒体对应的id
	 * 主键是媒体的域名，值是该媒体的id
	 */
	public HashMap<String, Long> mapping=new HashMap<String, Long>();
	
	/**
	 * 分群信息
	 * 主键是segment name，值是segment
	 */
	public HashMap<String, String> segments=new HashMap<String, String>();
	
	/**
	 * 扩展信息
	 * ExtendId 是扩展id，byte[] 是该扩展的信息。
	 */
	public HashMap<String, byte[]> extendInfoes=new HashMap<String, byte[]>();

	@Override
	public boolean equals(Object obj) {
		// Equality covers all four fields. Plain HashMap.equals would compare the byte[] values by
		// reference, so how extendInfoes compares depends on EqualsUtil.
		if(null==obj||!(obj instanceof VisitorInfoBlock))
			return false;
		VisitorInfoBlock other=(VisitorInfoBlock)obj;
		if(this.version!=other.version)
			return false;
		if(!EqualsUtil.equals(this.mapping, other.mapping))
			return false;
		if(!EqualsUtil.equals(this.segments, other.segments))
			return false;
		if(!EqualsUtil.equals(this.extendInfoes, other.extendInfoes))
			return false;
		return true;
	}	
}
