/*
 * Converts an AudienceDataBlock to bytes and back. serialize copies every field into a protobuf
 * StorageBlock, encodes it, and puts one format byte in front; deSerialize checks that byte,
 * parses the remainder, and fills a new block. Nested campaign, minisite, category and concept
 * values become repeated sub-messages, and each of their frequency maps becomes a list of
 * FrequenceInfo messages. Dates go through DateUtil in both directions. Maps of nested objects are
 * written from their values only, so on read their keys are rebuilt from fields of each decoded
 * value.
 */
package com.ixrilix.starfish.audience;

import com.ixrilix.starfish.audience.Audience.StorageBlock;
import com.ixrilix.utils.DateUtil;
import com.google.protobuf.ByteString;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

public class AudienceSerializer
{
    /**
     * serialize AudienceDataBlock to byte array
     */
    public static byte[] serialize(AudienceDataBlock block) throws IOException
    {
        // Null input gives null output, which AudienceDB hands straight to the store's set call.
        if(null == block)
        {
            return null;
        }
        
        // One builder gathers every section below and is encoded once at the end.
        StorageBlock.Builder storageBlockbuilder = StorageBlock.newBuilder();
        
        //version
        storageBlockbuilder.setVersion(block.version);
        // DateUtil.dateToLong here is reversed by DateUtil.longToDate in deSerialize.
        storageBlockbuilder.setLastViewTime(DateUtil.dateToLong(block.lastViewTime));
        
        //visitor mapping
        Iterator<Map.Entry<String, String>> iter_visitorMapping = block.visitorMapping.entrySet().iterator(); 
        while (iter_visitorMapping.hasNext()) 
        { 
            Map.Entry<String, String> entry = iter_visitorMapping.next(); 
            StorageBlock.VisitorMapping.Builder visitorMappingBuilder = StorageBlock.VisitorMapping.newBuilder();
            
            visitorMappingBuilder.setDomain(entry.getKey());
            visitorMappingBuilder.setMappingId(entry.getValue());
            storageBlockbuilder.addVisitormappings(visitorMappingBuilder.build());
        }
        
        //campaign
        Iterator<Map.Entry<Integer, CampaignInfo>> iter_campaign = block.campaigns.entrySet().iterator(); 
        while (iter_campaign.hasNext()) 
        { 
            Map.Entry<Integer, CampaignInfo> entry_campaign = iter_campaign.next(); 
            CampaignInfo value_campaignInfo = entry_campaign.getValue();
            StorageBlock.CampaignInfo.Builder campaignBuilder = StorageBlock.CampaignInfo.newBuilder();
            
            campaignBuilder.setCampaignId(value_campaignInfo.id);
            campaignBuilder.setViewTimes(value_campaignInfo.viewTimes);
            campaignBuilder.setClickTimes(value_campaignInfo.clickTimes);
            
            // Each frequency is written with freqLength set to frequencyType.getValue(); the map
            // key itself is not stored.
            Iterator<Map.Entry<FrequencyType, FrequencyInfo>> iter_frequency = value_campaignInfo.frequencies.entrySet().iterator(); 
            while (iter_frequency.hasNext()) 
            { 
                Map.Entry<FrequencyType, FrequencyInfo> entry_freq = iter_frequency.next(); 
                FrequencyInfo value_freqInfo = entry_freq.getValue();
                StorageBlock.FrequenceInfo.Builder frequenceBuilder = StorageBlock.FrequenceInfo.newBuilder();
                
                frequenceBuilder.setFreqLength(value_freqInfo.frequencyType.getValue());
                frequenceBuilder.setCount(value_freqInfo.count);
                frequenceBuilder.setStartTime(DateUtil.dateToLong(value_freqInfo.startTime));
                campaignBuilder.addFrequencies(frequenceBuilder.build());
            }
            campaignBuilder.setSequence(value_campaignInfo.sequence);
            campaignBuilder.setConceptId(value_campaignInfo.conceptId);
            storageBlockbuilder.addCampaigns(campaignBuilder.build());
        }
        
        //minisite
        Iterator<Map.Entry<Integer, MinisiteInfo>> iter_minisite = block.miniSites.entrySet().iterator(); 
        while (iter_minisite.hasNext()) 
        { 
            Map.Entry<Integer, MinisiteInfo> entry_minisite = iter_minisite.next(); 
            MinisiteInfo value_minisiteInfo = entry_minisite.getValue();
            StorageBlock.MinisiteInfo.Builder minisiteBuilder = StorageBlock.MinisiteInfo.newBuilder();
            
            minisiteBuilder.setSiteId(value_minisiteInfo.id);
            minisiteBuilder.setSessionId(value_minisiteInfo.sessionId);
            minisiteBuilder.setIsExistJump(value_minisiteInfo.isExistJump);
            minisiteBuilder.setLastClickTime(DateUtil.dateToLong(value_minisiteInfo.lastClickTime));
            
            // messages and dealTypes go element by element into repeated fields, in their own
            // iteration order.
            Iterator<String> iter_message = value_minisiteInfo.messages.iterator(); 
            while (iter_message.hasNext()) 
            { 
                minisiteBuilder.addMessages(iter_message.next());
            }
            Iterator<Integer> iter_dealType = value_minisiteInfo.dealTypes.iterator(); 
            
            while (iter_dealType.hasNext()) 
            { 
                minisiteBuilder.addDealTypes(iter_dealType.next());
            }
            
            // Each deals entry becomes a Deal holding the key as deal id and the value as event
            // type.
            Iterator<Map.Entry<Integer, String>> iter_deal = value_minisiteInfo.deals.entrySet().iterator(); 
            while (iter_deal.hasNext()) 
            {
                Map.Entry<Integer, String> entry_deal = iter_deal.next();
                StorageBlock.MinisiteInfo.Deal.Builder dealBuilder = StorageBlock.MinisiteInfo.Deal.newBuilder();
                
                dealBuilder.setDealId(entry_deal.getKey());
                dealBuilder.setEventType(entry_deal.getValue());
                
                minisiteBuilder.addDeals(dealBuilder.build());
            }
            storageBlockbuilder.addMinisites(minisiteBuilder.build());
        }
        
        //category
        Iterator<Map.Entry<String, CategoryInfo>> iter_category = block.categories.entrySet().iterator(); 
        while (iter_category.hasNext()) 
        { 
            Map.Entry<String, CategoryInfo> entry_category = iter_category.next(); 
            CategoryInfo value_categoryInfo = entry_category.getValue();
            StorageBlock.CategoryInfo.Builder categoryBuilder = StorageBlock.CategoryInfo.newBuilder();
            
            categoryBuilder.setId(value_categoryInfo.id);
            
            Iterator<Integer> iter_weekAccess = value_categoryInfo.weekAccess.iterator(); 
            while (iter_weekAccess.hasNext()) 
            { 
                categoryBuilder.addWeekAccess(iter_weekAccess.next());
            }
            categoryBuilder.setTotalAccess(value_categoryInfo.totalAccess);
            categoryBuilder.setLastAccessWeek(DateUtil.dateToLong(value_categoryInfo.lastAccessWeek));
            storageBlockbuilder.addCategories(categoryBuilder.build());
        }
        
        //clusterId
        storageBlockbuilder.setClusterId(block.clusterId);
        
        //adspaces
        Iterator<Integer>  iter_adspace = block.adSpaces.iterator(); 
        while (iter_adspace.hasNext()) 
        { 
            storageBlockbuilder.addAdSpaces(iter_adspace.next());
        }
        
        //cities
        Iterator<Integer> iter_city = block.cities.iterator();
        while (iter_city.hasNext()) 
        { 
            storageBlockbuilder.addCities(iter_city.next());
        }
        
        //activitytimes
        Iterator<Integer> iter_activitytime = block.activityTimes.iterator(); 
        while (iter_activitytime.hasNext()) 
        { 
            storageBlockbuilder.addActivityTimes(iter_activitytime.next());
        }
        
        //location
        storageBlockbuilder.setLocation(block.location);
        
       //gender
        Iterator<Map.Entry<Integer ,Integer>> iter_gender = block.genders.entrySet().iterator(); 
        while (iter_gender.hasNext()) 
        { 
            Map.Entry<Integer, Integer> entry_gender = iter_gender.next();
            StorageBlock.Gender.Builder genderBuilder = StorageBlock.Gender.newBuilder();
            
            genderBuilder.setGenderType(entry_gender.getKey());
            genderBuilder.setGenderValue(entry_gender.getValue());
            
            storageBlockbuilder.addGender(genderBuilder.build());
        }
        
        //age
        Iterator<Map.Entry<Integer ,Integer>> iter_age = block.ages.entrySet().iterator(); 
        while (iter_age.hasNext()) 
        { 
            Map.Entry<Integer, Integer> entry_age = iter_age.next();
            StorageBlock.Age.Builder ageBuilder = StorageBlock.Age.newBuilder();
            
            ageBuilder.setAgeType(entry_age.getKey());
            ageBuilder.setAgeValue(entry_age.getValue());
            
            storageBlockbuilder.addAge(ageBuilder.build());
        }
        
        //income
        Iterator<Map.Entry<Integer ,Integer>> iter_income = block.incomes.entrySet().iterator(); 
        while (iter_income.hasNext()) 
        { 
            Map.Entry<Integer, Integer> entry_income = iter_income.next();
            StorageBlock.Income.Builder incomeBuilder = StorageBlock.Income.newBuilder();
            
            incomeBuilder.setIncomeType(entry_income.getKey());
            incomeBuilder.setIncomeValue(entry_income.getValue());
            
            storageBlockbuilder.addIncome(incomeBuilder.build());
        }
        
        //education
        Iterator<Map.Entry<Integer ,Integer>> iter_edu = block.educations.entrySet().iterator(); 
        while (iter_edu.hasNext()) 
        { 
            Map.Entry<Integer, Integer> entry_edu = iter_edu.next();
            StorageBlock.Education.Builder eduBuilder = StorageBlock.Education.newBuilder();
            
            eduBuilder.setEduType(entry_edu.getKey());
            eduBuilder.setEduValue(entry_edu.getValue());
            
            storageBlockbuilder.addEdu(eduBuilder.build());
        }
        
        //extend
        Iterator<Map.Entry<String ,byte[]>> iter_extend = block.extendInfoes.entrySet().iterator(); 
        while (iter_extend.hasNext()) 
        { 
            Map.Entry<String, byte[]> entry_extend = iter_extend.next();
            StorageBlock.ExtendInfo.Builder extendBuilder = StorageBlock.ExtendInfo.newBuilder();
            
            extendBuilder.setExtendId(entry_extend.getKey());
            // ByteString.copyFrom copies the array, so later changes to the block's bytes do not
            // alter this message.
            extendBuilder.setExtendInfo(ByteString.copyFrom(entry_extend.getValue()));
            
            storageBlockbuilder.addExtendInfoes(extendBuilder.build());
        }
        
        //concept
        Iterator<Map.Entry<String, ConceptInfo>> iter_concept = block.concepts.entrySet().iterator(); 
        while (iter_concept.hasNext()) 
        { 
            Map.Entry<String, ConceptInfo> entry_concept = iter_concept.next(); 
            ConceptInfo value_conceptInfo = entry_concept.getValue();
            StorageBlock.ConceptInfo.Builder concpetBuilder = StorageBlock.ConceptInfo.newBuilder();
            
            concpetBuilder.setCampaignId(value_conceptInfo.campaignId);
            concpetBuilder.setConceptId(value_conceptInfo.conceptId);
            
            // Same frequency encoding as for campaigns above.
            Iterator<Map.Entry<FrequencyType, FrequencyInfo>> iter_frequency = value_conceptInfo.frequencies.entrySet().iterator(); 
            while (iter_frequency.hasNext()) 
            { 
                Map.Entry<FrequencyType, FrequencyInfo> entry_freq = iter_frequency.next(); 
                FrequencyInfo value_freqInfo = entry_freq.getValue();
                StorageBlock.FrequenceInfo.Builder frequenceBuilder = StorageBlock.FrequenceInfo.newBuilder();
                
                frequenceBuilder.setFreqLength(value_freqInfo.frequencyType.getValue());
                frequenceBuilder.setCount(value_freqInfo.count);
                frequenceBuilder.setStartTime(DateUtil.dateToLong(value_freqInfo.startTime));
                
                concpetBuilder.addFrequencies(frequenceBuilder.build());
            }
           storageBlockbuilder.addConcepts(concpetBuilder.build());
        }
        
        // Layout: byte 0 holds V1's value, 2, and the protobuf encoding follows; a message of n
        // bytes gives an array of n + 1.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write(AudienceDataBlockVersion.V1.getValue()); 
        outputStream.write(storageBlockbuilder.build().toByteArray());
        
        byte[] ret = outputStream.toByteArray();
        outputStream.close(); 
        
        return ret;
    }

    /**
     *  deserialize byte array to AudienceDataBlock
     */
    public static AudienceDataBlock deSerialize(byte[] obj) throws IOException
    {
        // Null or empty input gives null; any other input gives a block, even if the first byte is
        // not recognised.
        if(null == obj || 0 == obj.length)
        {
            return null;
        }
        
        // Built before the version check, so an unrecognised first byte returns this block with
        // its fields still at their initial values rather than null.
        AudienceDataBlock audienceDataBlock = new AudienceDataBlock();
        
        // This is the format tag written by serialize, not the block's version field, which lives
        // inside the message.
        byte version = obj[0];
        
        //version is V1
        if(version == (byte)AudienceDataBlockVersion.V1.getValue())
        {
            // Offset 1 and length obj.length - 1 skip the format byte, so a one-byte input parses
            // as an empty message with protobuf default fields.
            ByteArrayInputStream inputStream = new ByteArrayInputStream(obj,1,obj.length - 1);
            // parseFrom throws InvalidProtocolBufferException, an IOException, on malformed bytes;
            // AudienceDB catches it and returns null.
            StorageBlock storageBlock = StorageBlock.parseFrom(inputStream);
            inputStream.close();
            
            // Restores the block's own version field from the message; the format byte above is
            // not copied into it.
            audienceDataBlock.version = storageBlock.getVersion();
            audienceDataBlock.lastViewTime = DateUtil.longToDate(storageBlock.getLastViewTime());
            
            for (StorageBlock.VisitorMapping vm : storageBlock.getVisitormappingsList()) 
            {
                // put overwrites, so a domain listed twice keeps its last mapping id.
                audienceDataBlock.visitorMapping.put(vm.getDomain(), vm.getMappingId());
            }
            
            for (StorageBlock.CampaignInfo ci : storageBlock.getCampaignsList()) 
            {
                CampaignInfo campaignInfo = new CampaignInfo();
                
                campaignInfo.id = ci.getCampaignId();
                campaignInfo.clickTimes = ci.getClickTimes();
                campaignInfo.viewTimes = ci.getViewTimes();

                for (StorageBlock.FrequenceInfo fi : ci.getFrequenciesList()) 
                {
                    FrequencyInfo frequencyInfo = new FrequencyInfo();
                    // freqLength is used as an index into FrequencyType.values(), that is by
                    // ordinal; a number outside that range throws ArrayIndexOutOfBoundsException
                    // out of this method.
                    frequencyInfo.frequencyType = FrequencyType.values()[fi.getFreqLength()];
                    frequencyInfo.count = fi.getCount();
                    frequencyInfo.startTime = DateUtil.longToDate(fi.getStartTime());
                    // Keyed by the decoded type, so a second frequency of the same type replaces
                    // the first.
                    campaignInfo.frequencies.put(frequencyInfo.frequencyType, frequencyInfo);
                }
                campaignInfo.sequence = ci.getSequence();
                campaignInfo.conceptId = ci.getConceptId();
                // Keyed by the decoded campaign id; a repeated id keeps the campaign read last.
                audienceDataBlock.campaigns.put(campaignInfo.id, campaignInfo);
            }
            
            for (StorageBlock.MinisiteInfo ms : storageBlock.getMinisitesList()) 
            {
                MinisiteInfo minisiteInfo = new MinisiteInfo();
                
                minisiteInfo.id = ms.getSiteId();
                minisiteInfo.sessionId = ms.getSessionId();
                minisiteInfo.isExistJump = ms.getIsExistJump();
                minisiteInfo.lastClickTime = DateUtil.longToDate(ms.getLastClickTime());
                
                minisiteInfo.messages.addAll(ms.getMessagesList());
                minisiteInfo.dealTypes.addAll(ms.getDealTypesList());
                
                for (StorageBlock.MinisiteInfo.Deal dl: ms.getDealsList())
                {
                    // A repeated deal id keeps the event type read last.
                    minisiteInfo.deals.put(dl.getDealId(), dl.getEventType());
                }
                audienceDataBlock.miniSites.put(minisiteInfo.id, minisiteInfo);
            }
            
            for (StorageBlock.CategoryInfo ci: storageBlock.getCategoriesList())
            {
                CategoryInfo categoryInfo = new CategoryInfo();
                
                categoryInfo.id = ci.getId();
                categoryInfo.weekAccess.addAll(ci.getWeekAccessList());
                categoryInfo.totalAccess = ci.getTotalAccess();
                categoryInfo.lastAccessWeek = DateUtil.longToDate(ci.getLastAccessWeek());
                
                // Keyed by the decoded category id; a repeated id keeps the last category.
                audienceDataBlock.categories.put(categoryInfo.id, categoryInfo);
            }

            audienceDataBlock.clusterId = storageBlock.getClusterId();
            
            // Duplicate ids in the stored lists collapse in these sets; activityTimes keeps every
            // entry in stored order.
            audienceDataBlock.adSpaces.addAll(storageBlock.getAdSpacesList());
            
            audienceDataBlock.cities.addAll(storageBlock.getCitiesList());
            
            audienceDataBlock.activityTimes.addAll(storageBlock.getActivityTimesList());
            
            audienceDataBlock.location = storageBlock.getLocation();

            for (StorageBlock.Gender gender : storageBlock.getGenderList())
            {
                // In all four demographic maps a repeated type keeps the value read last.
                audienceDataBlock.genders.put(gender.getGenderType(), gender.getGenderValue());
            }
            
            for (StorageBlock.Age age : storageBlock.getAgeList())
            {
                audienceDataBlock.ages.put(age.getAgeType(), age.getAgeValue());
            }
    
            for (StorageBlock.Income income : storageBlock.getIncomeList())
            {
                audienceDataBlock.incomes.put(income.getIncomeType(), income.getIncomeValue());
            }
   
            for (StorageBlock.Education edu : storageBlock.getEduList())
            {
                audienceDataBlock.educations.put(edu.getEduType(), edu.getEduValue());
            }
            
            for (StorageBlock.ExtendInfo extend : storageBlock.getExtendInfoesList())
            {
                // toByteArray returns a new array, so the block owns its bytes apart from the
                // parsed message.
                audienceDataBlock.extendInfoes.put(extend.getExtendId(), extend.getExtendInfo().toByteArray());
            }
            
            for (StorageBlock.ConceptInfo concept : storageBlock.getConceptsList())
            {
                ConceptInfo conceptInfo = new ConceptInfo();
                conceptInfo.campaignId = concept.getCampaignId();
                conceptInfo.conceptId = concept.getConceptId();
       
                for (StorageBlock.FrequenceInfo fi : concept.getFrequenciesList()) 
                {
                    FrequencyInfo frequencyInfo = new FrequencyInfo();
                    frequencyInfo.frequencyType = FrequencyType.values()[fi.getFreqLength()];
                    frequencyInfo.count = fi.getCount();
                    frequencyInfo.startTime = DateUtil.longToDate(fi.getStartTime());
                    conceptInfo.frequencies.put(frequencyInfo.frequencyType, frequencyInfo);
                }
                
                // Rebuilds the key as campaignId+conceptId, e.g. campaign 12 and concept 3 give
                // "12+3"; a repeated pair keeps the last concept.
                String key = String.format("%d+%d", conceptInfo.campaignId, conceptInfo.conceptId);
                audienceDataBlock.concepts.put(key, conceptInfo);
            }
        }
        
        return audienceDataBlock;
    }
}
