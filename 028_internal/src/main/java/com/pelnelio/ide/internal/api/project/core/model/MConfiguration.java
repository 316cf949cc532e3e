/*
 * Build configuration combining descriptor identity, configuration settings, a settings site and
 * compatibility selection, plus a stock configuration compatibility string.
 */
package com.pelnelio.ide.internal.api.project.core.model;

import com.pelnelio.ide.internal.api.core.model.MDescriptor;

public interface MConfiguration extends MDescriptor, MConfigSettings, MSettingsSite, MSelectable {
	String getStockConfigCompatibility();

	void setStockConfigCompatibility(String value);

	@Override
	public String getId();

	@Override
	public String getName();
}
