package com.ixrilix.utils;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;

/**
 * Equality of the maps and collections that the data blocks hold; byte[] values compare by
 * content.
 */
public final class EqualsUtil {

	private EqualsUtil() {
	}

	public static boolean equals(Map<?, ?> map1, Map<?, ?> map2) {
		if (map1 == null || map2 == null || map1.size() != map2.size()) {
			// Both null gives true; one null, or differing sizes, gives false.
			return map1 == map2;
		}
		for (Map.Entry<?, ?> entry : map1.entrySet()) {
			// containsKey tells a key mapped to null apart from an absent key; deepEquals compares
			// arrays element by element.
			if (!map2.containsKey(entry.getKey())
					|| !Objects.deepEquals(entry.getValue(), map2.get(entry.getKey()))) {
				return false;
			}
		}
		return true;
	}

	public static boolean equals(Collection<?> collection1, Collection<?> collection2) {
		return Objects.equals(collection1, collection2);
	}
}
