/*
 * Value holder for one usage event: the constructor stores all six values in final fields, and
 * each getter returns its field unchanged.
 */
package com.pelnelio.ide.internal.usage.core;

import com.pelnelio.ide.internal.api.usage.core.IUsageDataEvent;

/**
 * Event data structure to capture a single usage event of the IDE
 *
 */
public class SLSUsageDataEvent implements IUsageDataEvent {

	private final long when;
	private final String bundleVersion;
	private final String bundleId;
	private final String description;
	private final String kind;
	private final String what;

	/**
	 * Arguments are stored as given, with no null checks; the manager passes
	 * System.currentTimeMillis() for when, so it is milliseconds since the epoch.
	 */
	public SLSUsageDataEvent(final String what, final String kind, final String description, final String bundleId, final String bundleVersion, final long when) {
		this.what = what;
		this.kind = kind;
		this.description = description;
		this.bundleId = bundleId;
		this.bundleVersion = bundleVersion;
		this.when = when;
	}

	@Override
	public String getWhat() {
		return what;
	}

	@Override
	public String getKind() {
		return kind;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public String getBundleId() {
		return bundleId;
	}

	@Override
	public String getBundleVersion() {
		return bundleVersion;
	}

	/**
	 * Returns the timestamp passed to the constructor; no clock is read here.
	 */
	@Override
	public long getWhen() {
		return when;
	}

}
