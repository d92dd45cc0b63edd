/*
 * Stores, fetches and removes one VisitorInfoBlock per visitor id in the Starfish store inherited
 * from StarfishDB. The key is the id's UTF-8 bytes and the value is VisitorInfoSerializer output.
 * Each method first checks available() and then encodes the key; encoding failures and client
 * exceptions are logged and become a null or false result. The constructor calls initialize with
 * the connection string and heartbeat before any method can reach the store.
 */
package com.ixrilix.starfish.cookiemapping;

import IxriLix.Data.Starfish.Client.GetOperationInfo;
import IxriLix.Data.Starfish.Core.OperationStatus;

import com.ixrilix.starfish.StarfishDB;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CookieMappingDB extends StarfishDB {
	
	private static Log log = LogFactory.getLog(CookieMappingDB.class);
	/**
	 * The name is passed to String.getBytes; "UTF8" is a standard Java alias for the UTF-8
	 * charset.
	 */
	public static String UTF8_CHARACTER_ENCODING="UTF8";
	
	public CookieMappingDB(String connectionStr,int sleepHeartBeat)
	{
		super();
        initialize(connectionStr, sleepHeartBeat);
		
	}	
	/**
	 * Returns null when the store is unavailable, when the key cannot be encoded, when the client
	 * call throws, when no value is stored, or when the status is an error. Only a bad payload
	 * escapes, as InvalidProtocolBufferException.
	 */
	public VisitorInfoBlock getMappingBlock(String adxVisitorId) throws InvalidProtocolBufferException
	{
		if(!available())
			return null;
		VisitorInfoBlock ret=null;		
		byte[] key=null;
		try
		{
			key= adxVisitorId.getBytes(UTF8_CHARACTER_ENCODING);
		} catch (UnsupportedEncodingException e) {
			log.error("CookieMappingDB getMappingBlock method got UnsupportedEncodingException");
			log.error(e);
		}
		if(key!=null)
		{
			GetOperationInfo result = null;
			try
			{
				result=starfish.get(key);
			}
			catch(Exception e)
			{
				log.error("CookieMappingDB getMappingBlock method got Exception when calling StarfishClient.get");
				log.error(e);				
			}
			
			if(result!=null)
			{
				// KEY_NOT_FOUND is handled like SUCCESS and is not logged as an error; in both
				// cases a block is built only when a value came back, so a missing key quietly
				// yields null.
				if(result.status==OperationStatus.SUCCESS||result.status==OperationStatus.KEY_NOT_FOUND)
				{
					if(result.value!=null)
					{
						ret=VisitorInfoSerializer.Deserialize(result.value);
					}
				}
				else
				{
					log.error(String.format("CookieMappingDB getMappingBlock method failed to get data from Starfish. OperationStatus:[%s], AdxVisitorId:[%s]",result.status,adxVisitorId));
				}
			}
		}
		
		return ret;
	}
	
	/**<summary>
	/// 设置MappingBlock
	/// </summary>
	/// <param name="adxVisitorId">adxVisitorId</param>
	/// <param name="mappingData">mappingData</param>
	/// <param name="expiration">过期时间，秒（不大于0代表使用client端的默认值）</param> */
	public boolean setMappingBlock(String adxVisitorId, VisitorInfoBlock mappingData, int expiration)
	{
		if(!available())
			return false;
		// The assert is checked only when assertions are enabled.
		assert(mappingData!=null);
		boolean ret=false;		
		byte [] key=null;
		try
		{
			key= adxVisitorId.getBytes(UTF8_CHARACTER_ENCODING);
		} catch (UnsupportedEncodingException e) {
			log.error("CookieMappingDB setMappingBlock method got UnsupportedEncodingException");
			log.error(e);
		}
		if(key!=null)
		{						
			byte[] value=VisitorInfoSerializer.Serialize(mappingData);
			OperationStatus status=OperationStatus.UNKNOW;
			try
			{
				// A positive value is passed on as seconds; for example 3600 takes the
				// three-argument set, while 0 or -5 take the two-argument one.
				if(expiration>0)
				{
					status=starfish.set(key, value, expiration);
				}
				else
				{
					status=starfish.set(key, value);
				}				
				// Any status other than SUCCESS, or an exception from the client, leaves the
				// result false.
				ret = (status==OperationStatus.SUCCESS);
			}
			catch(Exception e)
			{
				// When the client call itself threw, the status in this message is still UNKNOW.
				log.error(String.format("CookieMappingDB setMappingBlock method got Exception when calling StarfishClient.set. OperationStatus:[%s], AdxVisitorId:[%s], Expiration[%s]s",status,adxVisitorId,expiration));
				log.error(e);
			}			
		}
		
		return ret;
	}
	
	public boolean deleteMappingBlock(String adxVisitorId)
	{	
		if(!available())
			return false;
		boolean ret=false;		
		byte [] key=null;
		try
		{
			key= adxVisitorId.getBytes(UTF8_CHARACTER_ENCODING);
		} catch (UnsupportedEncodingException e) {
			log.error("CookieMappingDB deleteMappingBlock method got UnsupportedEncodingException");
			log.error(e);
		}
		if(key!=null)
		{
			OperationStatus status=OperationStatus.UNKNOW;
			try
			{			
				status=starfish.delete(key);				
				// Only SUCCESS counts; every other status returns false.
				ret = (status==OperationStatus.SUCCESS);
			}	
			catch(Exception e)
			{
				log.error(String.format("CookieMappingDB deleteMappingBlock method got Exception when calling StarfishClient.set. OperationStatus:[%s], AdxVisitorId:[%s]",status,adxVisitorId));
				log.error(e);
			}
		}
		return ret;
	}
}
