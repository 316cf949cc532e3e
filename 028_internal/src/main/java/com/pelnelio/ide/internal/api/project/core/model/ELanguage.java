package com.pelnelio.ide.internal.api.project.core.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * A representation of the literals of the enumeration '<em><b>ELanguage</b></em>'.
 * The language a build setting applies to; MBuildSetting.languageCompatibility holds these
 * literals separated by spaces, or "ALL".
 * @see com.pelnelio.ide.internal.api.project.core.model.ProjectModelPackage#getELanguage()
 */
public enum ELanguage implements Enumerator {
	OBJ(0, "OBJ", "OBJ"),
	C(1, "C", "C"),
	CPP(2, "CPP", "CPP"),
	ASM(3, "ASM", "ASM");

	public static final int OBJ_VALUE = 0;

	public static final int C_VALUE = 1;

	public static final int CPP_VALUE = 2;

	public static final int ASM_VALUE = 3;

	private static final ELanguage[] VALUES_ARRAY =
		new ELanguage[] {
			OBJ,
			C,
			CPP,
			ASM
		};

	public static final List<ELanguage> VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * Returns the '<em><b>ELanguage</b></em>' literal with the specified literal value, or null.
	 */
	public static ELanguage get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			ELanguage result = VALUES_ARRAY[i];
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Returns the '<em><b>ELanguage</b></em>' literal with the specified name, or null.
	 */
	public static ELanguage getByName(String name) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			ELanguage result = VALUES_ARRAY[i];
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Returns the '<em><b>ELanguage</b></em>' literal with the specified integer value, or null.
	 */
	public static ELanguage get(int value) {
		switch (value) {
			case OBJ_VALUE: return OBJ;
			case C_VALUE: return C;
			case CPP_VALUE: return CPP;
			case ASM_VALUE: return ASM;
		}
		return null;
	}

	private final int value;

	private final String name;

	private final String literal;

	private ELanguage(int value, String name, String literal) {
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

} //ELanguage
