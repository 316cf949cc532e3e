/*
 * Holds the event topic that signals a finished flash operation and the property keys carried with
 * that event.
 */
package com.pelnelio.ide.internal.api.tcf.agent;

public final class EventConstants {
	
	// Topics
	public static final String TCF_FLASH_COMPLETE_TOPIC = "tcf_adapter/flashcomplete";
	
	// Properties in TCF_FLASH_COMPLETE_TOPIC
	public static final String TCF_FLASH_COMPLETE_PROP_APPPATH= "APPIMAGEPATH";
	public static final String TCF_FLASH_COMPLETE_PROP_DEVICEID= "DEVICEID";

}
