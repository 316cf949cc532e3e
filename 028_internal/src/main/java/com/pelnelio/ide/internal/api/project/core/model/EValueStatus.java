package com.pelnelio.ide.internal.api.project.core.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * A representation of the literals of the enumeration '<em><b>EValueStatus</b></em>'.
 * Whether a converted option's value is known, and if so whether it is the default.
 * @see com.pelnelio.ide.internal.api.project.core.model.ProjectModelPackage#getEValueStatus()
 */
public enum EValueStatus implements Enumerator {
	UNKNOWN(0, "UNKNOWN", "UNKNOWN"),
	KNOWN_DEFAULT(1, "KNOWN_DEFAULT", "KNOWN_DEFAULT"),
	KNOWN_CUSTOMIZED(2, "KNOWN_CUSTOMIZED", "KNOWN_CUSTOMIZED");

	public static final int UNKNOWN_VALUE = 0;

	public static final int KNOWN_DEFAULT_VALUE = 1;

	public static final int KNOWN_CUSTOMIZED_VALUE = 2;

	private static final EValueStatus[] VALUES_ARRAY =
		new EValueStatus[] {
			UNKNOWN,
			KNOWN_DEFAULT,
			KNOWN_CUSTOMIZED
		};

	public static final List<EValueStatus> VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * Returns the '<em><b>EValueStatus</b></em>' literal with the specified literal value, or null.
	 */
	public static EValueStatus get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			EValueStatus result = VALUES_ARRAY[i];
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Returns the '<em><b>EValueStatus</b></em>' literal with the specified name, or null.
	 */
	public static EValueStatus getByName(String name) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			EValueStatus result = VALUES_ARRAY[i];
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Returns the '<em><b>EValueStatus</b></em>' literal with the specified integer value, or null.
	 */
	public static EValueStatus get(int value) {
		switch (value) {
			case UNKNOWN_VALUE: return UNKNOWN;
			case KNOWN_DEFAULT_VALUE: return KNOWN_DEFAULT;
			case KNOWN_CUSTOMIZED_VALUE: return KNOWN_CUSTOMIZED;
		}
		return null;
	}

	private final int value;

	private final String name;

	private final String literal;

	private EValueStatus(int value, String name, String literal) {
		this.value = value;
		this.name = name;
		this.literal = literal;
	}

	public int getValue() {
		return value;
	}

	public String getName() {
		return name;
	}

	public String getLiteral() {
		return literal;
	}

	/**
	 * Returns the literal value of the enumerator, which is its string representation.
	 */
	@Override
	public String toString() {
		return literal;
	}

} //EValueStatus
