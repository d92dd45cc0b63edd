/*
 * One campaign's view and click counters, sequence, concept id and per-type frequency records;
 * AudienceSerializer copies each field to and from a protobuf message, and equality compares all
 * six fields.
 */
package com.ixrilix.starfish.audience;

import com.ixrilix.utils.EqualsUtil;

import java.util.HashMap;

public class CampaignInfo {
    public int id;
    public int viewTimes;
    public int clickTimes;
    /**
     * On read, keyed by each record's own frequencyType, so one record per type.
     */
    public HashMap<FrequencyType, FrequencyInfo> frequencies = new HashMap<FrequencyType, FrequencyInfo>();
    public int sequence;
    public int conceptId;

    @Override
    public boolean equals(Object obj) {
        if (null != obj && obj instanceof CampaignInfo) {
            CampaignInfo campaignInfo = (CampaignInfo) obj;
            if (this.id == campaignInfo.id && this.viewTimes == campaignInfo.viewTimes
                    && this.clickTimes == campaignInfo.clickTimes
                    && this.sequence == campaignInfo.sequence && this.conceptId == campaignInfo.conceptId
                    && EqualsUtil.equals(this.frequencies, campaignInfo.frequencies)) {
                return true;
            }
        }

        return false;
    }
}
