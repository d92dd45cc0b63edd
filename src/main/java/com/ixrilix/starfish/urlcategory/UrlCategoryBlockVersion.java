/*
 * Lists the format versions of serialized url category blocks, each with its prefix byte value.
 */
package com.ixrilix.starfish.urlcategory;

public enum UrlCategoryBlockVersion{
	V0(1),
	V1(2);

	private final int value;
	
	private UrlCategoryBlockVersion(int value) {
		this.value=value;
	}
	public int getValue(){
		return this.value;
	}
}
