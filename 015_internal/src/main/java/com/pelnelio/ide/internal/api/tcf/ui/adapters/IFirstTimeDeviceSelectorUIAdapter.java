package com.pelnelio.ide.internal.api.tcf.ui.adapters;

import org.eclipse.swt.widgets.Control;

/**
 * If implemented as an adapter, allows for customization of the first-time device selection experience.
 *
 */
public interface IFirstTimeDeviceSelectorUIAdapter {
	/**
	 * @return {@link Control} - the control to use as the tooltip.
	 */
	Control getTooltipControl();
}
