/*
 * Stand-in for the installer API's PackageWorkState (com.pelnelio.studio.internal.api.installer.core), which no
 * registry serves: what the installer is to do with a feature package.
 */
package com.pelnelio.studio.internal.api.installer.core;

public enum PackageWorkState {
	INSTALL
}
