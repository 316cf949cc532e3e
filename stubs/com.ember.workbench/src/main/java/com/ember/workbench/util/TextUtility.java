// Stand-in for com.ember.workbench.util.TextUtility.
package com.ember.workbench.util;

import java.util.Map;

public final class TextUtility {

	private TextUtility() {
	}

	/** "{key=value, key=value}" with the entries in the map's order; "null" for no map. */
	public static String print(Map<?, ?> map) {
		if (map == null) {
			return "null"; //$NON-NLS-1$
		}
		StringBuilder sb = new StringBuilder("{"); //$NON-NLS-1$
		for (Map.Entry<?, ?> e : map.entrySet()) {
			if (sb.length() > 1) {
				sb.append(", "); //$NON-NLS-1$
			}
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.append('}').toString();
	}
}
