package com.pelnelio.ide.internal.api.part.core;

/**
 * Constants for part IDs and families.
 */
public final class PartConstants {

	/**
	 * Holds only constants, so it is never instantiated.
	 */
	private PartConstants() { }
	
	/*
	 * 8051 devices
	 */
	
	/**
	 * The ID of the 8051 part family.
	 */
	public static final String SI8051_PART_FAMILY = "com.pelnelio.mcu.si8051";
	
	/**
	 * The ID of the EFM8 BB1 part group.
	 */
	public static final String EFM8_GROUP_BB1 = "com.pelnelio.mcu.si8051.efm8bb1_g";
	
	/**
	 * The ID of the EFM8 BB2 part group.
	 */
	public static final String EFM8_GROUP_BB2 = "com.pelnelio.mcu.si8051.efm8bb2_g";
	
	/**
	 * The ID of the EFM8 BB3 part group.
	 */
	public static final String EFM8_GROUP_BB3 = "com.pelnelio.mcu.si8051.efm8bb3_g";
	
	/**
	 * The ID of the EFM8 LB1 part group.
	 */
	public static final String EFM8_GROUP_LB1 = "com.pelnelio.mcu.si8051.efm8lb1_g";

	/**
	 * The ID of the EFM8 SB1 part group.
	 */
	public static final String EFM8_GROUP_SB1 = "com.pelnelio.mcu.si8051.efm8sb1_g";

	/**
	 * The ID of the EFM8 SB2 part group.
	 */
	public static final String EFM8_GROUP_SB2 = "com.pelnelio.mcu.si8051.efm8sb2_g";

	/**
	 * The ID of the EFM8 UB1 part group.
	 */
	public static final String EFM8_GROUP_UB1 = "com.pelnelio.mcu.si8051.efm8ub1_g";

	/**
	 * The ID of the EFM8 UB2 part group.
	 */
	public static final String EFM8_GROUP_UB2 = "com.pelnelio.mcu.si8051.efm8ub2_g";

	/**
	 * The ID of the EFM8 UB3 part group.
	 */
	public static final String EFM8_GROUP_UB3 = "com.pelnelio.mcu.si8051.efm8ub3_g";
	
	/*
	 * 32-bit devices
	 */
	
	/**
	 * The ID of the 32-bit part family.
	 */
	public static final String SI32_PART_FAMILY = "com.pelnelio.mcu.si32";
	
	/**
	 * The ID of the P32 part family.
	 */
	public static final String P32_PART_FAMILY = "com.pelnelio.mcu.si32.p32";
	
	/**
	 * The ID of the EFM32 part family.
	 */
	public static final String EFM32_PART_FAMILY = "com.pelnelio.mcu.si32.efm32";
	
	/**
	 * The ID of the EZR32 part family.
	 */
	public static final String EZR32_PART_FAMILY = "com.pelnelio.mcu.si32.ezr32";
	
	/**
	 * The ID of the EFR32 part family.
	 */
	public static final String EFR32_PART_FAMILY = "com.pelnelio.mcu.si32.efr32";
	
	/**
	 * The ID of the Ember part family.
	 */
	public static final String EMBER_PART_FAMILY = "com.pelnelio.mcu.si32.ember";
	
	/*
	 * Development kits
	 */
	
	/**
	 * The ID of the 8051 development kits.
	 */
	public static final String SI8051_KIT_FAMILY = "com.pelnelio.kit.si8051";
	
	/**
	 * The ID of the EFM32 development kits.
	 */
	public static final String EFM32_KIT_FAMILY = "com.pelnelio.kit.si32.efm32";
	
	/**
	 * The ID of the wireless development kits.
	 */
	public static final String WIRELESS_KIT_FAMILY = "com.pelnelio.kit.si32.wireless";
	
	/**
	 * The ID of the WSTK development kits.
	 */
	public static final String WSTK_KIT_FAMILY = "com.pelnelio.kit.si32.wireless.wstk";
	
	/*
	 * Other
	 */
	
	/**
	 * The ID of the FFD part family.
	 */
	public static final String FFD_PART_FAMILY = "com.pelnelio.mcu.ffd";
	
}
