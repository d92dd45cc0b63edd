/*
 * Holds one visitor's audience profile in public mutable fields, which AudienceSerializer copies
 * to and from a protobuf StorageBlock, with equality defined field by field.
 */
package com.ixrilix.starfish.audience;

import com.ixrilix.utils.EqualsUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

public class AudienceDataBlock {
    /**
     * Carried inside the protobuf message, apart from the format byte AudienceSerializer writes
     * before it.
     */
    public int version;
    public Date lastViewTime = new Date();
    public HashMap<String, String> visitorMapping = new HashMap<String, String>();
    /**
     * Campaign, minisite and category maps are written from their values only; on read each key is
     * rebuilt from the value's id, so a key that differs from that id is lost.
     */
    public HashMap<Integer, CampaignInfo> campaigns = new HashMap<Integer, CampaignInfo>();
    public HashMap<Integer, MinisiteInfo> miniSites = new HashMap<Integer, MinisiteInfo>();
    public HashMap<String, CategoryInfo> categories = new HashMap<String, CategoryInfo>();

    /**
     * Each of these four maps is stored as type and value pairs, one message per entry.
     */
    public HashMap<Integer, Integer> genders = new HashMap<Integer, Integer>();
    public HashMap<Integer, Integer> ages = new HashMap<Integer, Integer>();
    public HashMap<Integer, Integer> incomes = new HashMap<Integer, Integer>();
    public HashMap<Integer, Integer> educations = new HashMap<Integer, Integer>();

    public HashMap<String, byte[]> extendInfoes = new HashMap<String, byte[]>();

    /**
     * Sets, so duplicates collapse and written order follows HashSet iteration.
     */
    public HashSet<Integer> adSpaces = new HashSet<Integer>();

    public HashSet<Integer> cities = new HashSet<Integer>();

    public ArrayList<Integer> activityTimes = new ArrayList<Integer>();

    public long clusterId;

    public int location;

    /**
     * Read back under the key campaignId+conceptId, e.g. "12+3" for campaign 12 and concept 3.
     */
    public HashMap<String, ConceptInfo> concepts = new HashMap<String, ConceptInfo>();

    @Override
    public boolean equals(Object obj) {
        // Compares numbers with ==, lastViewTime with Date.equals and every collection through
        // EqualsUtil.equals; null or another type is never equal.
        if (null != obj && obj instanceof AudienceDataBlock) {
            AudienceDataBlock audienceDataBlock = (AudienceDataBlock) obj;
            if (this.version == audienceDataBlock.version && this.lastViewTime.equals(audienceDataBlock.lastViewTime)
                    && EqualsUtil.equals(this.visitorMapping, audienceDataBlock.visitorMapping)
                    && EqualsUtil.equals(this.campaigns, audienceDataBlock.campaigns)
                    && EqualsUtil.equals(this.miniSites, audienceDataBlock.miniSites)
                    && EqualsUtil.equals(this.categories, audienceDataBlock.categories)
                    && EqualsUtil.equals(this.genders, audienceDataBlock.genders)
                    && EqualsUtil.equals(this.ages, audienceDataBlock.ages)
                    && EqualsUtil.equals(this.incomes, audienceDataBlock.incomes)
                    && EqualsUtil.equals(this.educations, audienceDataBlock.educations)
                    && EqualsUtil.equals(this.extendInfoes, audienceDataBlock.extendInfoes)
                    && EqualsUtil.equals(this.adSpaces, audienceDataBlock.adSpaces)
                    && EqualsUtil.equals(this.cities, audienceDataBlock.cities)
                    && EqualsUtil.equals(this.activityTimes, audienceDataBlock.activityTimes)
                    && this.clusterId == audienceDataBlock.clusterId
                    && this.location == audienceDataBlock.location
                    && EqualsUtil.equals(this.concepts, audienceDataBlock.concepts)) {
                return true;
            }
        }

        return false;
    }
}
