/*
 * Serialize copies the version and turns each entry of the three maps into a repeated Visitor,
 * SegmentInfo or ExtendInfo message. Deserialize parses the bytes and puts each message back into
 * the maps of a fresh block. CookieMappingDB writes and reads its stored values through this pair,
 * so the two methods must stay symmetric for a stored block to read back equal.
 */
package com.ixrilix.starfish.cookiemapping;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.Iterator;
import java.util.Map;

/**
 * Converts a VisitorInfoBlock to and from the VisitorInfoProtobuf wire format. The bytes carry no
 * version prefix, unlike UrlCategorySerializer.
 */
public class VisitorInfoSerializer {

    /**
     * The constructor is private, so the class is used only through its static methods.
     */
    private VisitorInfoSerializer() {

    }

    /**
     * 将VisitorInfoBlock对象序列化为字节数组
     */
    public static byte[] Serialize(VisitorInfoBlock obj) {
        // A null block returns null instead of the bytes of an empty message.
        if (null == obj) {
            return null;            
        }
        VisitorInfoProtobuf.VisitorInfo.Builder visitorInfoBuilder = VisitorInfoProtobuf.VisitorInfo.newBuilder();
        visitorInfoBuilder.setVersion(obj.version);
        // HashMap iteration order is not fixed, so the order of the repeated entries, and thus the
        // exact bytes, can differ between equal blocks.
        Iterator<Map.Entry<String, Long>> iterMapping = obj.mapping.entrySet().iterator();
        while (iterMapping.hasNext()) {
            Map.Entry<String, Long> entry = iterMapping.next();
            VisitorInfoProtobuf.VisitorInfo.Visitor.Builder visitorBuilder = VisitorInfoProtobuf.VisitorInfo.Visitor.newBuilder();
            visitorBuilder.setDomain(entry.getKey());
            // Unboxing a null Long id here throws NullPointerException.
            visitorBuilder.setId(entry.getValue());
            visitorInfoBuilder.addMapping(visitorBuilder.build());
        }
         
        Iterator<Map.Entry<String, String>> iterSegments = obj.segments.entrySet().iterator();
        while (iterSegments.hasNext()) {
            Map.Entry<String, String> entry = iterSegments.next();
            VisitorInfoProtobuf.VisitorInfo.SegmentInfo.Builder segmentInfoBuilder = VisitorInfoProtobuf.VisitorInfo.SegmentInfo.newBuilder();
            segmentInfoBuilder.setName(entry.getKey());
            segmentInfoBuilder.setSegment(entry.getValue());
            visitorInfoBuilder.addSegments(segmentInfoBuilder.build());
        }        
                
        Iterator<Map.Entry<String, byte[]>> iterExtend = obj.extendInfoes.entrySet().iterator();
        while (iterExtend.hasNext()) {
        	Map.Entry<String, byte[]> entryExtend = iterExtend.next();
            VisitorInfoProtobuf.VisitorInfo.ExtendInfo.Builder extendBuilder = VisitorInfoProtobuf.VisitorInfo.ExtendInfo.newBuilder();
            extendBuilder.setExtendId(entryExtend.getKey());
            // copyFrom copies the array, so later changes to the block's bytes do not alter the
            // built message.
            extendBuilder.setExtendInfo(ByteString.copyFrom(entryExtend.getValue()));
            visitorInfoBuilder.addExtendInfoes(extendBuilder.build());
        }
        return visitorInfoBuilder.build().toByteArray();
    }

    /**
     * 将字节数组反序列化为VisitorInfoBlock对象
     * @throws InvalidProtocolBufferException
     */
    public static VisitorInfoBlock Deserialize(byte[] obj) throws InvalidProtocolBufferException {
        // Null or zero-length input returns null rather than an empty block.
        if (null == obj || 0 == obj.length) {
            return null;            
        }
        
        VisitorInfoBlock visitorInfoBlock = new VisitorInfoBlock();
        // Malformed bytes make parseFrom throw InvalidProtocolBufferException, which reaches the
        // caller.
        VisitorInfoProtobuf.VisitorInfo visitorInfo = VisitorInfoProtobuf.VisitorInfo.parseFrom(obj);
        visitorInfoBlock.version = visitorInfo.getVersion();
        for (VisitorInfoProtobuf.VisitorInfo.Visitor visitor : visitorInfo.getMappingList()) {
        	// put keeps the last message for a repeated domain, so duplicate domains collapse to
        	// one entry.
        	visitorInfoBlock.mapping.put(visitor.getDomain(), visitor.getId());
        }
        
        for (VisitorInfoProtobuf.VisitorInfo.SegmentInfo segment : visitorInfo.getSegmentsList()) {
        	visitorInfoBlock.segments.put(segment.getName(), segment.getSegment());
        }        
                
        for(VisitorInfoProtobuf.VisitorInfo.ExtendInfo extend:visitorInfo.getExtendInfoesList()){
        	// toByteArray gives each block its own copy of the extension bytes.
        	visitorInfoBlock.extendInfoes.put(extend.getExtendId(), extend.getExtendInfo().toByteArray());
        }        
        return visitorInfoBlock;
    }
}
