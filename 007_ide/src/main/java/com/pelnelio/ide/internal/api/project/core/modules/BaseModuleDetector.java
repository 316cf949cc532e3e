package com.pelnelio.ide.internal.api.project.core.modules;

import com.pelnelio.ide.core.IWriteableDescriptor;
import com.pelnelio.ide.core.IWriteableVersionedDescriptor;
import com.pelnelio.ide.internal.api.core.manager.BaseDetector;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.ide.internal.api.project.core.model.util.QuickProjectXMLParser;
import com.pelnelio.ide.internal.api.sdk.core.ISDKDescriptor;
import com.pelnelio.ide.internal.api.sdk.core.SDK;
import com.pelnelio.ide.internal.api.sdk.core.SDKUtils;
import com.pelnelio.ide.internal.project.core.Activator;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Base detector for modules
 * 
 */
public abstract class BaseModuleDetector extends BaseDetector<IModuleDescriptor> implements IModuleDetector {

	public BaseModuleDetector() {
		super("Scanning modules...", IModuleDescriptor.class);
	}
	
	/**
	 * Always false: modules are found under SDK paths, not in one detector directory.
	 */
	@Override
	protected boolean detectInDirectory(List<IModuleDescriptor> descs, File dir) {
		// We don't have a single direct directory to detect here.
		return false;
	}

	/**
	 * Only the first enabled SDK that yields any module contributes, so gatherSDKs order decides
	 * which SDK wins (see standardSort). One monitor unit is allotted per SDK, and later SDKs are
	 * never scanned.
	 */
	@Override
	protected void quickScan(List<IModuleDescriptor> descs, IProgressMonitor monitor, String partId) {
		// Detect SDKs first
		List<ISDKDescriptor> sdks = gatherSDKs();
		// Entries are removed in place through the iterator, so gatherSDKs must return a
		// modifiable list.
		sdks = removeInvalidSDKs(sdks);
		monitor.beginTask("", sdks.size());
		List<IModuleDescriptor> scannedDesc = new ArrayList<IModuleDescriptor>();
		for (ISDKDescriptor sdk : sdks) {
			scanForSDK(scannedDesc, monitor, sdk);
			// We break at the first sdk that we find in this scan to return the first available modules
			if (scannedDesc.size() > 0) {
				descs.addAll(scannedDesc);
				break;
			}
		}
		monitor.done();
	}
	
	/**
	 * Gathers SDKs which could support these modules
	 * @return List<ISDKDescriptor> list of sdks which can support these modules
	 */
	protected abstract List<ISDKDescriptor> gatherSDKs();
	
	@Override
	public IModuleDescriptor[] detectDescriptors(Map<String, Object> parameters, IProgressMonitor monitor) throws CoreException {
		// With an SDK id given, only that SDK is scanned, and only if compatible. Otherwise an
		// empty array is returned. Its enabled state is not checked on this path.
		if (shouldScan(parameters, IModuleDetector.KEY_SCAN_FOR_SDK)) {
			// We were given an SDK to scan for
			List<IModuleDescriptor> descs = new ArrayList<IModuleDescriptor>();
			String sdkId = (String)parameters.get(IModuleDetector.KEY_SCAN_FOR_SDK);
			if (isCompatibleSDK(sdkId)) {
				ISDKDescriptor sdk = SDK.manager().findDescriptor(sdkId);
				scanForSDK(descs, monitor, sdk);
			}
			return descs.toArray(new IModuleDescriptor[descs.size()]);
		} else {
			return super.detectDescriptors(parameters, monitor);
		}
	}
	
	/**
	 * Ensure that the passed sdk is compatible with this implementation of modules
	 * @param sdkId to be checked
	 * @return boolean indicating support or lack thereof
	 */
	protected abstract boolean isCompatibleSDK(String sdkId);
	
	@Override
	protected boolean shouldScan(Map<String, Object> parameters, String key) {
		// Any non-null value counts as a request.
		if (IModuleDetector.KEY_SCAN_FOR_SDK.equals(key)) {
			// Return true if an sdk to scan for was given
			return parameters.get(key) != null ? true : false;
		} else {
			return super.shouldScan(parameters, key);
		}
	}
	
	/**
	 * Scans for modules supported by this sdk
	 * @param descs list to add modules to
	 * @param monitor monitor
	 * @param sdk to be searched against
	 */
	protected void scanForSDK(List<IModuleDescriptor> descs, IProgressMonitor monitor, ISDKDescriptor sdk) {
		// The whole call takes one unit of the parent monitor, split into one unit per path.
		List<IPath> paths = gatherDirectoryPathsForSDK(sdk);
		IProgressMonitor subMon = new SubProgressMonitor(monitor, 1);
		subMon.beginTask("", paths.size());
		for(IPath path : paths) {
			detectModules(descs, sdk, path.append("/StudioModules").toFile(), new SubProgressMonitor(subMon, 1));
		}
		subMon.done();
	}
	
	/**
	 * Provides the directories to be searched for modules;
	 * the StudioModules subdirectory of each returned path is scanned
	 * @param sdk descriptor
	 * @return returns all paths to be searched for sdk
	 */
	protected abstract List<IPath> gatherDirectoryPathsForSDK(ISDKDescriptor sdk);
	
	/**
	 * Removes SDKs that are not enabled
	 * @param sdks list of sdks
	 * @return list of enabled sdks
	 */
	private List<ISDKDescriptor> removeInvalidSDKs(List<ISDKDescriptor> sdks) {
		Iterator<ISDKDescriptor> iter = sdks.iterator();
		while (iter.hasNext()) {
			ISDKDescriptor sdk = iter.next();
			if (!SDK.manager().isEnabled(sdk)) {
				iter.remove();
			}
		}
		return sdks;
	}
	
	/**
	 * Scans for modules in the provided SDK
	 * @param descs list to add found modules to
	 * @param sdk being scanned for
	 * @param dir being scanned, recursively searches all subdirectories
	 */
	protected void detectModules(List<IModuleDescriptor> descs, ISDKDescriptor sdk, File dir, IProgressMonitor monitor) {
		File[] files = dir.listFiles();
		if (!dir.exists() || files == null) {
			return;
		}
		
		monitor.beginTask("", files.length);
		for (File innerFile : files) {
			if (innerFile.isDirectory()) {
				// Recursively search for slsproj files
				detectModules(descs, sdk, innerFile, new SubProgressMonitor(monitor, 1));
			} 
			else if (innerFile.getName().endsWith(".slsproj")) {
				QuickProjectXMLParser parser = new QuickProjectXMLParser();
				MDescriptor desc;
				try {
					// A file that fails to parse is logged and skipped, and the scan goes on.
					desc = parser.parseSlsProj(innerFile);

				} catch (CoreException e) {
					Activator.reporter.logError(MessageFormat.format("Failed to scan module: {0}", innerFile.getName()), e);
					continue;
				}

				// Reuse the module if it was previously found, otherwise create a new descriptor for it;
				// a module takes the version of the SDK that ships it
				IModuleDescriptor module = findModule(descs, desc);
				((IWriteableVersionedDescriptor) module).setVersion(sdk.getVersion());
				
				// Remove the module first, it is added back once its URIs are updated
				descs.remove(module);
				
				// Names containing "Build" (case-sensitive) set the build URI, and any other
				// .slsproj sets the client URI. A client and a build file with the same id merge
				// into one descriptor through findModule.
				if (innerFile.getName().contains("Build")) {
					module.setBuildProjectModelURI(innerFile.toURI());
				} else {
					module.setClientProjectModelURI(innerFile.toURI());
				}
								
				IWriteableDescriptor wDesc = (IWriteableDescriptor) module;
				// The category from the last parsed file for this id overwrites any earlier value.
				wDesc.setProperty(ModuleProperties.CATEGORY, desc.getProperties().get(ModuleProperties.CATEGORY));
				// Removing and re-adding keeps each id once in the list and moves the updated
				// module to the end.
				descs.add(module);
			}
		}
		monitor.done();
	}
	
	/**
	 * Returns either the current module instance if found within the provided list or
	 *  a newly created module descriptor, without adding it to the list.
	 * @param descs descriptor list to be searched
	 * @param desc mdescriptor to create a base module around
	 * @return IModuleDescriptor
	 */
	protected IModuleDescriptor findModule(List<IModuleDescriptor> descs, MDescriptor desc) {
		// The first module with an equal id wins. A new descriptor is not added here.
		for (IModuleDescriptor mod : descs) {
			if (mod.getUnversionedId().equals(desc.getId())) {
				return mod;
			}
		}
		// Use a base version so it can be processed later on.
		return Module.manager().createDescriptor(desc);
	}
	
	/**
	 * Checks the retrieved id for inconsistencies and logs a warning for each one:
	 * <br>consecutive periods, a missing expected prefix, or a reserved suffix
	 * @param desc MDescriptor
	 */
	protected void checkModuleId(File innerFile, ISDKDescriptor sdk, MDescriptor desc) {

		String moduleIdPrefix = generateExpectedModuleIdPrefix(innerFile, sdk);
		if (desc.getId().contains("..")) {
			Activator.reporter.logWarning(MessageFormat.format( "Retrieved module id contains multiple consecutive periods. Retrieved: {0}", desc.getId()));
		}
		if (!desc.getId().startsWith(moduleIdPrefix)) {
			Activator.reporter.logWarning(MessageFormat.format( "Retrieved module id does not start with calculated module id prefix. Retrieved: {0} Calculated Prefix: {1}", desc.getId(), moduleIdPrefix));
		}
		// replace strips every occurrence of the prefix, not only a leading one. With prefix
		// "a.b", id "a.b.xbuild" leaves ".xbuild", which matches ".*build".
		String moduleId = desc.getId().replace(moduleIdPrefix, "");
		if (moduleId.toLowerCase().matches(".*build|.*client|.*module|.*slsproj")) {
			Activator.reporter.logWarning(MessageFormat.format( "Retrieved module id ends with invalid command words (Build, Client, Module, slsproj). Retrieved: {0} Suffix: {1}", desc.getId(), moduleId));
		}
	}
	
	protected String generateExpectedModuleIdPrefix(File moduleFile, ISDKDescriptor sdk) {
		String moduleId = getBaseModuleIdFromSDK(sdk); 

		// Attach additional directory names as includes
		String libType = moduleFile.getParentFile().getParentFile().getName();
		
		// Strip out basic directories for recursive searching
		if (libType.equals("LibraryModules")) {
			// libs externals go under .external subdirectory
			moduleId += ".external";
		} else if (!(libType.equals("StudioModules") || libType.matches("v[23456789]"))) {
			moduleId += "." + libType.toLowerCase();
		}
		
		return moduleId;
	}
	
	protected abstract String getBaseModuleIdFromSDK(ISDKDescriptor sdk);

	/**
	 * Sorts SDKs according to the standard implementation:
	 * Developer SDKs first, from least to most recent,
	 * then builtin SDKs, then the remaining SDKs, both from most to least recent
	 * @param sdks
	 */
	protected static void standardSort(List<ISDKDescriptor> sdks) {
		// Result: developer SDKs in ascending version, then builtin SDKs, then the rest, both
		// newest first. quickScan takes modules from the first SDK in this order that has any.
		Collections.sort(sdks, new Comparator<ISDKDescriptor>() {
			@Override
			public int compare(ISDKDescriptor sdk1, ISDKDescriptor sdk2) {
				if (SDKUtils.isDeveloperSDK(sdk1)) {
					if (SDKUtils.isDeveloperSDK(sdk2)) {
						return sdk1.getVersion().compareTo(sdk2.getVersion());
					} else {
						return -1;
					}
				} else if (SDKUtils.isDeveloperSDK(sdk2)) {
					return 1;
				}
				
				if (sdk1.isBuiltin() && !sdk2.isBuiltin()) {
					return -1;
				} else if (!sdk1.isBuiltin() && sdk2.isBuiltin()) {
					return 1;
				} else {
        			// Both SDKs are either baked in or not, compare versions
					return sdk1.getVersion().compareTo(sdk2.getVersion()) * -1;
				}
			}
		});
	}
}
