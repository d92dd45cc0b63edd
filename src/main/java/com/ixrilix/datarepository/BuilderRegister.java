/*
 * Process-wide static list of builders. LoadUnloadTask runs each registered one in order, so
 * registering one twice runs it twice.
 */
package com.ixrilix.datarepository;

import java.util.LinkedList;

/**
 * Registry for DataBuilder 
 * 
 */
public final class BuilderRegister {
	
	private static LinkedList<DataBuilder> builders =  new LinkedList<DataBuilder>();

	public static void register(DataBuilder builder){
		builders.add(builder);
	}
	
	static LinkedList<DataBuilder> getBuilders() {
		return builders;
	}
}
