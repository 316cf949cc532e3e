/*
 * Finds SDK descriptors in a directory through the SDK manager, then either registers and enables
 * them or checks whether one of them has either of two fixed 8051 v2 ids. For the v2 case it also
 * marks a fixed list of feature groups for installation in a package installation work. Each
 * feature id is looked up in the staging registry, and every one that resolves is set to INSTALL
 * in one batch update. All methods are static and keep no state between calls. scanForSDKs is the
 * shared first step that addExistingSDKs and contains8051v2SDK build on.
 */
package com.pelnelio.ide.internal.project.core.migration;

import com.pelnelio.ide.internal.api.sdk.core.ISDKDescriptor;
import com.pelnelio.ide.internal.api.sdk.core.SDK;
import com.pelnelio.studio.internal.api.installer.core.IFeaturePackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageInstallationWork;
import com.pelnelio.studio.internal.api.installer.core.InstallRegistryInfo;
import com.pelnelio.studio.internal.api.installer.core.PackageWorkState;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class SDKMigrationUtils {

	/**
	 * Every scanned descriptor is registered first, and then the whole array is enabled in one
	 * call. An empty scan still reaches enable, with an empty array. A CoreException from either
	 * manager call goes back to the caller, and this method does not unregister descriptors that
	 * were registered before the failure.
	 */
	public static ISDKDescriptor[] addExistingSDKs(File scanLocationDirectory, IProgressMonitor monitor) throws CoreException {
		ISDKDescriptor[] newSDKs = scanForSDKs(scanLocationDirectory, monitor);
		for (ISDKDescriptor desc : newSDKs) {
			SDK.manager().registerDescriptor(desc);
		}
		SDK.manager().enable(newSDKs);
		// The caller gets the same array that was registered and enabled, so it can tell which
		// SDKs were added.
		return newSDKs;
	}

	/**
	 * The descriptors are not filtered here: callers get the manager's detection result for the
	 * one directory as it is, with false as the first detection argument.
	 */
	public static ISDKDescriptor[] scanForSDKs(File scanLocationDirectory, IProgressMonitor monitor) {
		// The directory goes in under the "quickScanLocation" key of an immutable single-entry
		// map.
		Map<String, Object> params = Collections.singletonMap("quickScanLocation", (Object)scanLocationDirectory);

		// detect with file scan
		return SDK.manager().detectDescriptors(false, params, monitor);
	}

	/**
	 * The result is true as soon as a scanned descriptor id exactly equals one of the two literal
	 * v2 ids. Because the comparison is whole-string equality, a version suffix that differs
	 * fails. For example, an id ending in ":2.0.1" leaves the result false.
	 */
	public static boolean contains8051v2SDK(File scanLocationDirectory, IProgressMonitor monitor) {
		ISDKDescriptor[] newSDKs = scanForSDKs(scanLocationDirectory, monitor);
		boolean contain8051v2SDK = false;
		for (ISDKDescriptor desc : newSDKs) {
			if (desc.getId().equals("com.pelnelio.sdk.si8051.sls:2.0.0") || desc.getId().equals("com.pelnelio.sdk.si8051.external:2.0.0")) {
				contain8051v2SDK = true;
				// Scanning stops at the first match, since one match is enough for true.
				break;
			}
		}
		// The result stays false for an empty scan or when no id matches.
		return contain8051v2SDK;
	}

	/**
	 * Builds a map from feature descriptor to INSTALL for each v2 feature group id and hands the
	 * whole map to the work in a single update. The staging registry is always used, whatever
	 * registry the work itself targets.
	 */
	public static void updateWorkFor8051v2SDK(IPackageInstallationWork work) {
		InstallRegistryInfo info = InstallRegistryInfo.STAGING;
		Map<IFeaturePackageDescriptor, PackageWorkState> featuresWorkStateMap = new HashMap<IFeaturePackageDescriptor, PackageWorkState>();
		for (String featureId : getv2SDKFeatureGroupIds()) {
			// The work's provisioning agent is passed so the registry can resolve the feature from
			// its installable unit id.
			IFeaturePackageDescriptor fpd = info.getPackageRegistry().ensureFeatureFromIU(work.getProvisioningAgent(), featureId);
			// Ids that resolve to null are skipped without a log entry. The map can therefore hold
			// fewer entries than the id list, and if nothing resolves, an empty map is still
			// passed on.
			if (fpd != null) {
				// The map is a HashMap, so if two ids ever resolve to equal descriptors, they end
				// up as one entry.
				featuresWorkStateMap.put(fpd, PackageWorkState.INSTALL);
			}
		}
		// The states are applied only after the loop finishes, as one batch and not one feature at
		// a time.
		work.updateWorkStates(featuresWorkStateMap);
	}
	
	/**
	 * A new array literal is built on every call, so a caller that changes the returned array does
	 * not change the list that later calls see. The order of the entries only sets the order in
	 * which updateWorkFor8051v2SDK resolves them; it does not change which features end up in the
	 * map.
	 */
	private static String[] getv2SDKFeatureGroupIds() {
		String[] featureIds = {
	    		"com.pelnelio.ide.si8051.sdk.base-feature.feature.group",

	    		"com.pelnelio.ide.si8051.toolchain.base-feature.feature.group",
	    		"com.pelnelio.ide.si8051.debug-feature.feature.group",
	    		"com.pelnelio.ide.si8051.keil-feature.feature.group",
	    		"com.pelnelio.ide.si8051.toolchain.keil.9.53-feature.feature.group",

	    		"com.pelnelio.ide.si8051.sdk.v2.c8051f300.lib-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.c8051f300dk.kit-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.c8051f310.lib-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.c8051f310dk.kit-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.c8051f320.lib-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.c8051f320dk.kit-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.c8051f326.lib-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.c8051f326dk.kit-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.c8051f330.lib-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.c8051f330dk.kit-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.c8051f336.lib-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.c8051f336dk.kit-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.c8051f340.lib-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.c8051f340dk.kit-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.c8051f350.lib-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.c8051f350dk.kit-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.c8051f360.lib-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.c8051f360dk.kit-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.c8051f370dk.kit-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.c8051f380.lib-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.c8051f380dk.kit-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.c8051f388.lib-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.c8051f390.lib-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.c8051f390dk.kit-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.c8051f410.lib-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.c8051f410dk.kit-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.c8051f500.lib-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.c8051f500dk.kit-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.c8051f530.lib-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.c8051f530dk.kit-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.c8051f850.lib-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.c8051f850dk.kit-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.c8051f911.lib-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.c8051f912.lib-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.c8051f912dk.kit-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.c8051f930.lib-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.c8051f930dk.kit-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.c8051f960.lib-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.c8051f960dk.kit-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.c8051f970.lib-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.c8051f970dk.kit-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.c8051f990.lib-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.c8051f996dk.kit-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.si8051base.base-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.toolstick300dc.kit-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.toolstick311dc.kit-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.toolstick321dc.kit-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.toolstick327dc.kit-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.toolstick330dc.kit-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.toolstick336dc.kit-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.toolstick342dc.kit-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.toolstick360dc.kit-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.toolstick370dc.kit-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.toolstick381dc.kit-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.toolstick411dc.kit-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.toolstick502dc.kit-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.toolstick530adc.kit-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.toolstick850dc.kit-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.toolstick850sk.kit-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.toolstick912dc.kit-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.toolstick931dc.kit-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.toolstick990dc.kit-feature.feature.group",
	    		"com.pelnelio.ide.si8051.sdk.v2.toolsticksk.kit-feature.feature.group"
	    };
		
		// The caller gets the array directly, with no copy and no check for duplicates.
		return featureIds;
	}
}
