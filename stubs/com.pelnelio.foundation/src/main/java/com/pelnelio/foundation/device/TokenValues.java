// Part of the device manager library stand-in (com.pelnelio.foundation): the text form of token values
// in saved settings and saved devices ("s:", "i:", "l:", "b:" and "e:<enum class>#<constant>").
package com.pelnelio.foundation.device;

final class TokenValues {

	private TokenValues() {
	}

	/** Text form of a value, or null when the value has no text form. */
	static String encode(Object value) {
		if (value instanceof String) {
			return "s:" + value; //$NON-NLS-1$
		} else if (value instanceof Integer) {
			return "i:" + value; //$NON-NLS-1$
		} else if (value instanceof Long) {
			return "l:" + value; //$NON-NLS-1$
		} else if (value instanceof Boolean) {
			return "b:" + value; //$NON-NLS-1$
		} else if (value instanceof Enum) {
			Enum<?> e = (Enum<?>) value;
			return "e:" + e.getDeclaringClass().getName() + '#' + e.name(); //$NON-NLS-1$
		}
		return null;
	}

	/** The value of a text form; null when it cannot be read (unknown form or enum class). */
	static Object decode(String text, ClassLoader loader) {
		if (text == null || text.length() < 2 || text.charAt(1) != ':') {
			return null;
		}
		String v = text.substring(2);
		try {
			switch (text.charAt(0)) {
			case 's':
				return v;
			case 'i':
				return Integer.valueOf(v);
			case 'l':
				return Long.valueOf(v);
			case 'b':
				return Boolean.valueOf(v);
			case 'e':
				int hash = v.indexOf('#');
				Class<?> c = Class.forName(v.substring(0, hash), true, loader);
				for (Object constant : c.getEnumConstants()) {
					if (((Enum<?>) constant).name().equals(v.substring(hash + 1))) {
						return constant;
					}
				}
				return null;
			default:
				return null;
			}
		} catch (RuntimeException | ClassNotFoundException e) {
			return null;
		}
	}
}
