package com.pelnelio.ide.internal.api.si8051.part;

/**
 * Collection of Si8051 specific part properties.
 *
 */
public class Si8051PartProperties {

	public static final String PROPERTY_SCOPE = "Si8051Part";
	/**
	 * Its value is cast to IBankingInfo by Si8051Part.getBankingInfo.
	 */
	public static final String BANKING_INFO_PROPERTY = "bankingInfo";

	private Si8051PartProperties() {
		// Disallow to instantiate.
	}

}
