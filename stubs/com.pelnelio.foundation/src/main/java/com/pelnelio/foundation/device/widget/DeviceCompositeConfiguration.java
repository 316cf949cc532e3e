// Stand-in for the device manager library's DeviceCompositeConfiguration (com.pelnelio.foundation): the
// kind of viewer a device composite uses, e.g. as(Type.TABLE).singleSelection().withViewerStyle(SWT.BORDER).
package com.pelnelio.foundation.device.widget;

import org.eclipse.swt.SWT;

public class DeviceCompositeConfiguration {

	public enum Type {
		TABLE, CHECKBOX_TABLE
	}

	private final Type type;
	private boolean multiSelection;
	private int viewerStyle = SWT.BORDER;

	private DeviceCompositeConfiguration(Type type) {
		this.type = type;
	}

	public static DeviceCompositeConfiguration as(Type type) {
		return new DeviceCompositeConfiguration(type);
	}

	public DeviceCompositeConfiguration singleSelection() {
		multiSelection = false;
		return this;
	}

	public DeviceCompositeConfiguration multiSelection() {
		multiSelection = true;
		return this;
	}

	public DeviceCompositeConfiguration withViewerStyle(int style) {
		viewerStyle = style;
		return this;
	}

	public Type type() {
		return type;
	}

	public boolean isMultiSelection() {
		return multiSelection;
	}

	public int viewerStyle() {
		return viewerStyle;
	}
}
