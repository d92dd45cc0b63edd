/*
 * Converts a UrlCategoryBlock to bytes made of one format byte followed by a protobuf UrlCategory
 * message, and back again. For any non-null block, serialize writes V1's value as the first byte.
 * deSerialize parses the protobuf only when the first byte matches that value, and otherwise
 * returns an empty block. UrlCategoryDB stores and reads its values through this pair.
 */
package com.ixrilix.starfish.urlcategory;

import com.google.protobuf.ByteString;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

public class UrlCategorySerializer {
    /**
     * 将urlCategoryBlock序列化为二进制的数组
     * @throws IOException
     */
    public static byte[] serialize(UrlCategoryBlock obj) throws IOException {
        // A null block returns null rather than an array holding only the prefix byte.
        if (null == obj) {
            return null;            
        }
        UrlMapping.UrlCategory.Builder urlCategoryBuilder = UrlMapping.UrlCategory.newBuilder();
        urlCategoryBuilder.setVersion(obj.version);
        Iterator<Map.Entry<String, Integer>> iterKeywords = obj.keywords.entrySet().iterator();
        while (iterKeywords.hasNext()) {
            Map.Entry<String, Integer> entry = iterKeywords.next();
            UrlMapping.UrlCategory.Keyword.Builder keywordBuilder = UrlMapping.UrlCategory.Keyword.newBuilder();
            keywordBuilder.setKey(entry.getKey());
            keywordBuilder.setWeight(entry.getValue());
            urlCategoryBuilder.addKeywords(keywordBuilder.build());
        }
         
        // Category ids are added in HashSet iteration order, which is not fixed.
        Iterator<Integer> iterCategory = obj.categories.iterator();
        while (iterCategory.hasNext()) {
        	urlCategoryBuilder.addCategories(iterCategory.next());
        }
                
        urlCategoryBuilder.setLevel(obj.level);
                
        Iterator<Map.Entry<String, byte[]>> iterExtend = obj.extendInfoes.entrySet().iterator();
        while (iterExtend.hasNext()) {
        	Map.Entry<String, byte[]> entryExtend = iterExtend.next();
            UrlMapping.UrlCategory.ExtendInfo.Builder extendBuilder = UrlMapping.UrlCategory.ExtendInfo.newBuilder();
            extendBuilder.setExtendId(entryExtend.getKey());
            extendBuilder.setExtendInfo(ByteString.copyFrom(entryExtend.getValue()));
            urlCategoryBuilder.addExtendInfoes(extendBuilder.build());
        }
        // 首字节写入格式版本号，其后为protobuf数据
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // write(int) keeps only the low byte, so V1's value 2 becomes the single byte 0x02, and a
        // block serializes as [0x02, protobuf bytes...].
        outputStream.write(UrlCategoryBlockVersion.V1.getValue());
        outputStream.write(urlCategoryBuilder.build().toByteArray());
        byte[] ret = outputStream.toByteArray();
        // Closing a ByteArrayOutputStream has no effect, and the array has already been copied out
        // above.
        outputStream.close();
        return ret;
    }

    /**
     * 将二进制的数组反序列化为urlCategoryBlock
     * @throws IOException 
     */
    public static UrlCategoryBlock deSerialize(byte[] obj) throws IOException {
        if (null == obj || 0 == obj.length) {
            return null;            
        }
        
        UrlCategoryBlock urlCategoryBlock = new UrlCategoryBlock();
        // For example [0x02, ...] matches V1 and the rest is parsed, while [0x01, ...] (V0) or any
        // other first byte skips parsing and returns an empty block with version 0 and a null
        // level.
        byte version=obj[0];
        if(version==(byte)UrlCategoryBlockVersion.V1.getValue())
        {
	        // Offset 1 and length obj.length - 1 skip the version byte; a one-byte input gives an
	        // empty stream, which parses as a default message.
	        ByteArrayInputStream inputStream = new ByteArrayInputStream(obj, 1, obj.length - 1);
	        UrlMapping.UrlCategory urlCategory = UrlMapping.UrlCategory.parseFrom(inputStream);
	        inputStream.close();
	        urlCategoryBlock.version = urlCategory.getVersion();
	        for (UrlMapping.UrlCategory.Keyword keyword : urlCategory.getKeywordsList()) {
	        	// Duplicate keys keep the weight of the last keyword with that key.
	        	urlCategoryBlock.keywords.put(keyword.getKey(), keyword.getWeight());
	        }
	        urlCategoryBlock.categories.addAll(urlCategory.getCategoriesList());
	        urlCategoryBlock.level = urlCategory.getLevel();
	                
	        for(UrlMapping.UrlCategory.ExtendInfo extend:urlCategory.getExtendInfoesList()){
	        	// toByteArray gives each block its own copy of the extension bytes.
	        	urlCategoryBlock.extendInfoes.put(extend.getExtendId(), extend.getExtendInfo().toByteArray());
	        }		        
        }
        return urlCategoryBlock;
    }
}
