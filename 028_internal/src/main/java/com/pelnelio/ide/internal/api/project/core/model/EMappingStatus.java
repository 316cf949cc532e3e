package com.pelnelio.ide.internal.api.project.core.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * A representation of the literals of the enumeration '<em><b>EMappingStatus</b></em>'.
 * How far a specific option was mapped to generic options.
 * @see com.pelnelio.ide.internal.api.project.core.model.ProjectModelPackage#getEMappingStatus()
 */
public enum EMappingStatus implements Enumerator {
	UNMAPPED(0, "UNMAPPED", "UNMAPPED"),
	MAPPED(1, "MAPPED", "MAPPED"),
	PARTIALLY_MAPPED(2, "PARTIALLY_MAPPED", "PARTIALLY_MAPPED");

	public static final int UNMAPPED_VALUE = 0;

	public static final int MAPPED_VALUE = 1;

	public static final int PARTIALLY_MAPPED_VALUE = 2;

	private static final EMappingStatus[] VALUES_ARRAY =
		new EMappingStatus[] {
			UNMAPPED,
			MAPPED,
			PARTIALLY_MAPPED
		};

	public static final List<EMappingStatus> VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * Returns the '<em><b>EMappingStatus</b></em>' literal with the specified literal value, or null.
	 */
	public static EMappingStatus get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			EMappingStatus result = VALUES_ARRAY[i];
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Returns the '<em><b>EMappingStatus</b></em>' literal with the specified name, or null.
	 */
	public static EMappingStatus getByName(String name) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			EMappingStatus result = VALUES_ARRAY[i];
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Returns the '<em><b>EMappingStatus</b></em>' literal with the specified integer value, or null.
	 */
	public static EMappingStatus get(int value) {
		switch (value) {
			case UNMAPPED_VALUE: return UNMAPPED;
			case MAPPED_VALUE: return MAPPED;
			case PARTIALLY_MAPPED_VALUE: return PARTIALLY_MAPPED;
		}
		return null;
	}

	private final int value;

	private final String name;

	private final String literal;

	private EMappingStatus(int value, String name, String literal) {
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

} //EMappingStatus
