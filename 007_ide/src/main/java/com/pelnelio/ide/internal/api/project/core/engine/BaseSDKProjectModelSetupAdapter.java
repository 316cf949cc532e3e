package com.pelnelio.ide.internal.api.project.core.engine;

import com.pelnelio.ide.internal.api.project.core.adapters.IProjectModelSetupAdapter;
import com.pelnelio.ide.internal.api.sdk.core.ISDK;

/**
 * A base class for setup operations during project model creation for a given SDK.
 */
public abstract class BaseSDKProjectModelSetupAdapter extends BaseSDKProjectSetup implements IProjectModelSetupAdapter {

	public BaseSDKProjectModelSetupAdapter(ISDK sdk) {
		super(sdk);
	}

	/**
	 * Returns the unversioned ID of the SDK.
	 * 
	 * @return the unversioned SDK ID
	 */
	protected String getSDKCompatibility() {
		// The unversioned ID makes every version of the same SDK report the same compatibility
		// string.
		return sdk.getUnversionedId();
	}
}
