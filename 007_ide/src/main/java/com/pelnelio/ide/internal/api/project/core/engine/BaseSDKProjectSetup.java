package com.pelnelio.ide.internal.api.project.core.engine;

import com.pelnelio.ide.internal.api.sdk.core.ISDK;

import java.io.File;

public class BaseSDKProjectSetup {

	protected ISDK		sdk;

	public BaseSDKProjectSetup(ISDK sdk) {
		this.sdk = sdk;
	}

	// a project counts as created when the directory holds any entry not starting with "."
	protected boolean projectHasBeenCreated(File srcDir) {
		File[] ents = srcDir.listFiles();
		// listFiles returns null when srcDir is missing or not a directory, which counts as not
		// created.
		if (ents == null)
			return false;
		for (File ent : ents) {
			if (!ent.getName().startsWith("."))
				return true;
		}
		return false;
	}
}
