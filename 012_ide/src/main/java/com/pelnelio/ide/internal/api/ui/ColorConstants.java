package com.pelnelio.ide.internal.api.ui;

import org.eclipse.swt.graphics.Color;

/**
 * Shared colors. They are not bound to a display and need no disposal.
 */
public class ColorConstants {

	private ColorConstants() {
	}

	public static final Color black = new Color(0, 0, 0);
	/** Text of disabled or secondary items. */
	public static final Color gray = new Color(128, 128, 128);
	/** Text of items in error. */
	public static final Color red = new Color(204, 0, 0);

	/** Launcher tiles, by state; the tile viewer lays them over the background with some alpha. */
	public static final Color launcherTileRest = new Color(255, 255, 255);
	public static final Color launcherTileHover = new Color(220, 235, 250);
	public static final Color launcherTilePressed = new Color(170, 200, 235);

	/** Title bars of the launcher's expandable groups. */
	public static final Color launcherExpanderForeground = new Color(50, 50, 50);
	public static final Color launcherExpanderBackground = new Color(100, 120, 140);
}
