/*
 * Stores, reads and deletes one visitor's audience block in the inherited starfish store, keyed by
 * the visitor id converted with ByteArrayUtil.longToByteArray. Values pass through
 * AudienceSerializer in both directions. Each method first checks available(), and every exception
 * is caught and logged, so callers see null or false instead of an error.
 */
package com.ixrilix.starfish.audience;

import IxriLix.Data.Starfish.Client.GetOperationInfo;
import IxriLix.Data.Starfish.Core.OperationStatus;

import com.ixrilix.starfish.StarfishDB;
import com.ixrilix.utils.ByteArrayUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AudienceDB extends StarfishDB {

    private static Log log;

    static {
        log = LogFactory.getLog(AudienceDB.class);
    }

    /**
     * Hands both arguments to the inherited initialize; until available() is true, every method
     * below returns null or false at once.
     */
    public AudienceDB(String connectionStr, int sleepHeartBeat) {
        initialize(connectionStr, sleepHeartBeat);
    }
    
    /**
     * get audience block from starfish 
     */
    public AudienceDataBlock getAudienceBlock(long visitorId) {
        if (!available()) {
            return null;
        }

        AudienceDataBlock ret = null;
        GetOperationInfo result = null;
        try {
            result = starfish.get(ByteArrayUtil.longToByteArray(visitorId));
            // Null results when the get returns null, a status other than SUCCESS or a null value,
            // or when any step throws.
            if (result != null && result.status == OperationStatus.SUCCESS && result.value != null) {
                ret = AudienceSerializer.deSerialize(result.value);
            }
        } catch (Exception ex) {
            log.error("get audience block error.");
            log.error(ex);
        }

        return ret;
    }

    /**
     * set audience block to starfish
     */
    public boolean setAudienceBlock(long visitorId, AudienceDataBlock audienceBlock, int expireTimeInSeconds) {
        if (!available()) {
            return false;
        }

        boolean ret = false;
        OperationStatus result = OperationStatus.UNKNOW;
        try {
            // A positive expiry uses the three-argument set; zero or a negative number uses the
            // set without an expiry.
            if (expireTimeInSeconds > 0) {
                result = starfish.set(ByteArrayUtil.longToByteArray(visitorId),
                        AudienceSerializer.serialize(audienceBlock), expireTimeInSeconds);
            } else {
                result = starfish.set(ByteArrayUtil.longToByteArray(visitorId),
                        AudienceSerializer.serialize(audienceBlock));
            }
            // Only SUCCESS counts; any other status gives false.
            ret = result == OperationStatus.SUCCESS;
        } catch (Exception ex) {
            log.error("set audience block error.");
            log.error(ex);
        }

        return ret;
    }

    /**
     * delete audience block from starfish
     */
    public boolean deleteAudienceBlock(long visitorId) {
        if (!available()) {
            return false;
        }

        boolean ret = false;
        OperationStatus result = null;

        try {
            result = starfish.delete(ByteArrayUtil.longToByteArray(visitorId));
            ret = result == OperationStatus.SUCCESS;
        } catch (Exception ex) {
            log.error("delete audience block error.");
            log.error(ex);
        }

        return ret;
    }
}
