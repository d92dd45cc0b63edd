/*
 * Holds a public, mutable name and value; ConfigurationManager.getSettings returns each
 * configuration entry as one of these.
 */
package com.ixrilix.common;

public class Pair<K, V> {
	public K name;
	public V value;

	public Pair(K name, V value) {
		this.name = name;
		this.value = value;
	}
}
