package com.pelnelio.ide.internal.api.usage.core;

/**
 * A single usage data event
 */
public interface IUsageDataEvent {

	/**
	 * For wizard events this is "opened", with kind "wizard".
	 */
	public String getWhat();

	public String getKind();

	public String getDescription();

	/**
	 * UsageDataManager sets this to the calling bundle's symbolic name when it can find one.
	 */
	public String getBundleId();

	/**
	 * The version of the originating bundle
	 * @return a version string
	 */
	public String getBundleVersion();

	/**
	 * The time when the event occurred, in milliseconds since January 1, 1970 UTC.
	 *
	 * @return time in milliseconds since January 1, 1970 UTC
	 */
	public long getWhen();
}
