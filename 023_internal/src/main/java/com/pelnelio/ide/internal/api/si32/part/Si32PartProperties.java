package com.pelnelio.ide.internal.api.si32.part;

/**
 * Property scope and property keys used by Si32 parts.
 */
public class Si32PartProperties {
	/**
	 * Holds constants only and is never instantiated.
	 */
	private Si32PartProperties() {}

	public static final String PROPERTY_SCOPE = "Si32Part"; //$NON-NLS-1$
	
	/**
	 * The value stored under this key is cast to EARMCore by Si32Part.getARMCore().
	 */
	public static final String ARM_CORE_PROPERTY = "ARMCore"; //$NON-NLS-1$
	
	public static final String FPU_PROPERTY = "FPU";
}
