/*
 * Stores, fetches and removes one UrlCategoryBlock per URL in the Starfish store inherited from
 * StarfishDB. The key is ByteArrayUtil's byte form of the URL and the value is
 * UrlCategorySerializer output. Each call returns null or false when available() is false, and it
 * catches any exception, logs it and returns the same null or false.
 */
package com.ixrilix.starfish.urlcategory;

import IxriLix.Data.Starfish.Client.GetOperationInfo;
import IxriLix.Data.Starfish.Core.OperationStatus;

import com.ixrilix.starfish.StarfishDB;
import com.ixrilix.utils.ByteArrayUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UrlCategoryDB extends StarfishDB {
    
	private static Log log=LogFactory.getLog(UrlCategoryDB.class);
	
    /**
     * 由连接字符串初始化
     */
    public UrlCategoryDB(String connectionStr,int sleepHeartBeat) {
    	super();
    	initialize(connectionStr, sleepHeartBeat);
    }

    /**
     * 获取urlCategoryBlock
     */
    public UrlCategoryBlock getUrlCategoryBlock(String url) {
    	if(!available())
    		return null;
    	UrlCategoryBlock ret = null;
    	try{
	        GetOperationInfo result = starfish.get(ByteArrayUtil.stringToByteArray(url));
	        // Only SUCCESS with a value is deserialized; KEY_NOT_FOUND and error statuses both
	        // return null without being logged.
	        if (result != null && result.status == OperationStatus.SUCCESS && result.value != null) {
	            // An IOException from deSerialize, including InvalidProtocolBufferException for
	            // malformed data, is caught below, so the caller sees null.
	            ret = UrlCategorySerializer.deSerialize(result.value);
	        }
	    }
	    catch(Exception ex)
	    {
	    	log.error("get url category block error.");
	    	log.error(ex);
	    }
	    return ret;
    }

    /**
     * 设置urlCategoryBlock
     * @param expireTimeInSeconds  过期时间，秒（不大于0代表使用client端的默认值）
     */
    public boolean setUrlCategoryBlock(String url, UrlCategoryBlock urlCategoryBlock, int expireTimeInSeconds) {
    	if(!available())
    		return false;
    	boolean ret = false;
    	try{
	    	OperationStatus result=OperationStatus.UNKNOW;
			// For example 86400 takes the three-argument set, while 0 or -1 take the two-argument
			// one.
			if (expireTimeInSeconds > 0) {
				result = starfish.set(ByteArrayUtil.stringToByteArray(url),
						UrlCategorySerializer.serialize(urlCategoryBlock),
						expireTimeInSeconds);
	        } else {
	        	result = starfish.set(ByteArrayUtil.stringToByteArray(url),UrlCategorySerializer.serialize(urlCategoryBlock));
	        }			
			// An exception from serialize or from the client skips this line and leaves ret false.
			ret = (result==OperationStatus.SUCCESS);
    	}
	    catch(Exception ex)
	    {
	    	log.error("set url category block error.");
	    	log.error(ex);
	    }
		return ret;
    }
    
    public boolean deleteUrlCategoryBlock(String url){
    	if(!available())
    		return false;    	
    	boolean ret = false;
    	try{
	    	OperationStatus result = starfish.delete(ByteArrayUtil.stringToByteArray(url));
	    	// Any status other than SUCCESS returns false.
	    	ret = (result==OperationStatus.SUCCESS);
    	}
	    catch(Exception ex)
    	{
	    	log.error("delete url category block error.");
	    	log.error(ex);
    	}
    	return ret;
    }

}
