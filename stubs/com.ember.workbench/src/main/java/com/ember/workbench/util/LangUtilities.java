// Stand-in for com.ember.workbench.util.LangUtilities.
package com.ember.workbench.util;

public final class LangUtilities {

	private LangUtilities() {
	}

	/** Decimal, or hexadecimal with a 0x prefix; surrounding blanks are ignored. */
	public static int parseInt(String s) throws NumberFormatException {
		String t = s.trim();
		if (t.startsWith("0x") || t.startsWith("0X")) { //$NON-NLS-1$ //$NON-NLS-2$
			return Integer.parseInt(t.substring(2), 16);
		}
		return Integer.parseInt(t);
	}
}
