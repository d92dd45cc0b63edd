/*
 * Holds a concept's campaign id, concept id and its frequency records keyed by FrequencyType, and
 * compares two instances field by field.
 */
package com.ixrilix.starfish.audience;

import com.ixrilix.utils.EqualsUtil;

import java.util.HashMap;

/**
 * Concept状态
 *
 */
public class ConceptInfo
{
	/// <summary>
	/// Concept所属Campaign
	/// </summary>
	public int campaignId;
	
	/// <summary>
	/// concept id
	/// </summary>
	public int conceptId;
	
	/// <summary>
	/// 所有类型的展现频次，索引是展现频次类型
	/// </summary>
	public HashMap<FrequencyType, FrequencyInfo> frequencies=new HashMap<FrequencyType, FrequencyInfo>();
	
	@Override
	public boolean equals(Object obj) {
		// Null or any other type is unequal; the two ids are checked before the map comparison is
		// handed to EqualsUtil.
		if(null==obj||!(obj instanceof ConceptInfo))
			return false;
		ConceptInfo other=(ConceptInfo)obj;
		if(this.campaignId!=other.campaignId)
			return false;
		if(this.conceptId!=other.conceptId)
			return false;
		if(!EqualsUtil.equals(this.frequencies, other.frequencies))
			return false;
		return true;
	}
	
}
