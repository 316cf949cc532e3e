package com.pelnelio.ide.internal.api.project.core;

import com.pelnelio.ide.internal.api.sdk.core.ISDK;
import com.pelnelio.ide.internal.api.sdk.core.SDK;
import com.pelnelio.ide.internal.project.core.Activator;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.IDynamicVariable;
import org.eclipse.core.variables.IDynamicVariableResolver;

/** 
 * Resolves a path to an SDK given the SDK's ID using the SDK management 
 * service.
 */
public class StudioSDKPathVariableResolver implements IDynamicVariableResolver {
	private final static String NAME = "StudioSdkPathFromID"; //$NON-NLS-1$;
	
	/** @return the installation path of the SDK with the given ID */
	public String resolveValue( IDynamicVariable variable, String sdkID ) throws CoreException {
		// The argument is the text after the colon. An unknown SDK or unreadable path throws, so
		// expansion fails instead of yielding an empty path.
		ISDK sdk = SDK.manager().getCompatible(sdkID);
		if ( sdk != null ) {
			try {
				return sdk.getInstallationPath().toString();
			} catch (IOException e) {
				throw Activator.reporter.newCoreException("failed to locate SDK: " + sdkID); //$NON-NLS-1$
			}
		} else {
			throw Activator.reporter.newCoreException( "no such sdk: " + sdkID ); //$NON-NLS-1$
		}
	}
	
	/** Returns a string of the form ${StudioSdkPathFromID:sdkId} (note no quotes), useful for substitution */
	public static String getVariable(String sdkID) {
		// "abc" gives "${StudioSdkPathFromID:abc}"; a null or empty ID gives null.
		return (sdkID == null || sdkID.length() == 0) ? null : "${" + NAME + ":" + sdkID + "}"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

}
