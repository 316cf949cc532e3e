package com.pelnelio.ide.internal.flashprogrammer.ui;

import com.pelnelio.ide.internal.api.ui.StatusReporterUI;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The flash programmer plug-in: its preference store keeps the programmer's file history and
 * settings, and its reporter logs and shows the programmer's errors.
 */
public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.pelnelio.ide.flashprogrammer.ui";
	private static Activator plugin;

	public static StatusReporterUI reporter;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;

		reporter = new StatusReporterUI(context.getBundle());
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}
}
