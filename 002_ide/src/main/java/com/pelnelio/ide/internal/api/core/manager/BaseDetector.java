package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.core.ArrayUtils;
import com.pelnelio.ide.internal.api.core.ObjectUtils;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.URIUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * Skeleton detector. Subclasses supply quickScan and detectInDirectory; the other hooks have
 * defaults that scan nothing extra.
 */
public abstract class BaseDetector<Descriptor extends IDescriptor> implements IDetector<Descriptor> {

	/**
	 * A human friendly label ot be used in the progress monitor.
	 */
	private String label;
	private Class<Descriptor> intfKlass;

	/**
	 * Create a detecetor
	 * @param label a human readable label ot be used in the progress monitor
	 * @param intfKlass the type of descriptor that is produced
	 */
	public BaseDetector(String label, Class<Descriptor> intfKlass) {
		this.label = label;
		this.intfKlass = intfKlass;
	}

	/**
	 * Detect descriptors and populate the manager.
	 * The params map should contain at least one of the following parameter keys:
	 * <ul>
	 * <li><code>loadDescriptorsWithPriority</code> - scan by part compatibility keys</li>
	 * <li><code>quickScanSystem</code> - scan all "builtin" locations</li>
	 * <li><code>fullScanLocation</code> - scan all subdirectories</li>
	 * <li><code>quickScanLocation</code> - scan the specified locatin only (do not recurse subdirectories)</li>
	 * <li><code>rescanDescriptor</code> - rescan the locatin specified in the installationPath property</li>
	 * </ul>
	 */
	@Override
	public Descriptor[] detectDescriptors(Map<String, Object> params, IProgressMonitor mon) throws CoreException {
		List<Descriptor> descs = new ArrayList<Descriptor>();

		// IProgressMonitor.UNKNOWN starts an indeterminate task, so the worked(1) calls only signal
		// activity and do not measure progress.
		mon.beginTask(label, IProgressMonitor.UNKNOWN);
		mon.worked(1);
		doDetectDescriptors(params, descs, mon);
		mon.worked(1);
		mon.done();
		// intfKlass gives the runtime element type needed to build the typed descriptor array.
		return ArrayUtils.toArray(intfKlass, descs);
	}

	/**
	 * A helper method that subclasses may override to implement the <code>detectDescriptors()</code> method
	 * Subclasses should implement the appropriate steps for the supported types of detection
	 * @param params the detection parameters
	 * @param descs a list to which the detected descriptors should be added
	 * @param mon a progress monitor
	 */
	protected void doDetectDescriptors(Map<String,Object> params, List<Descriptor> descs, IProgressMonitor mon) {
		// The scan kinds are not exclusive. Every key present runs its own scan into the same
		// list, and nothing removes duplicates between scans.
		if (shouldScan(params, "loadDescriptorsWithPriority")) {
			Map<String, String> compatInput = (Map<String, String>) params.get("loadDescriptorsWithPriority");
			
			// no compatibility keys given: scan everything
			{
				String partID = compatInput.get("partCompatKey");
				if (partID == null) {
					quickScan(descs, mon, null);
				}
			}

			// scan the families of the compatible parts
			{
				String[] partCompatKeys = TextUtils.splitByCharacter(compatInput.get("partCompatKey"), ' ');
				// Each key the subclass accepts triggers one family-restricted quickScan, so "a b"
				// gives two scans. With the defaults, every key is accepted and scanned with
				// family "".
				for (String partCompatKey : partCompatKeys) {
					if (isPartCompatible(partCompatKey)) {
						String toolDescriptorFamily = getFamilyFromId(partCompatKey);
						quickScan(descs, mon, toolDescriptorFamily);			
					}				
				}
			}
		}
		// Only Boolean.TRUE enables this scan; any other value, including "true" as a string, is
		// ignored.
		if (shouldScan(params, "quickScanSystem"))
			quickScan(descs, mon, null);

		if (shouldScan(params, "fullScanLocation")) {
			File rootDir = (File) params.get("fullScanLocation");
			recursiveDetect(descs, rootDir, mon);
		}

		if (shouldScan(params, "quickScanLocation")) {
			File rootDir = (File) params.get("quickScanLocation");
			// A single directory is scanned, with no recursion and no cancellation check.
			mon.subTask(rootDir.toString());
			mon.worked(1);
			detectInDirectory(descs, rootDir);
		}

		if (shouldScan(params, "rescanDescriptor")) {
			IDescriptor existingDesc = (IDescriptor) params.get("rescanDescriptor");
			// Only descriptors whose "detected" property is Boolean.TRUE are rescanned; the others
			// are left out of the result.
			if (Boolean.TRUE.equals(existingDesc.getProperty("detected")))
				rescanDescriptor(descs, existingDesc, mon);
		}
	}

	/**
	 * Re-detects the location for the descriptor
	 * This is necessary, for example, for gnu tool chains since they have
	 * no single property that uniquely identify and allow reconstructing them
	 * @param descs a list to which the detected descriptors should be added
	 * @param desc the descriptor to rescan
	 * @param mon a progress monitor
	 */
	protected void rescanDescriptor(List<Descriptor> descs, IDescriptor desc, IProgressMonitor mon) {
		// The default isDescriptorRefreshCompatible returns false, so nothing is rescanned unless
		// a subclass overrides it.
		if (!isDescriptorRefreshCompatible(desc))
			return;
		if (desc.isBuiltin()) {
			// for builtins we need to rescan everything.
			quickScan(descs, mon, null);
			
			// however, we only want to populate the "updated" descriptor
			// all others should be thrown away
			Iterator<Descriptor> iter = descs.iterator();
			while (iter.hasNext()) {
				Descriptor newDesc = iter.next();
				if (newDesc == null) {
					iter.remove();
					continue;
				}
				if (!desc.getId().equals(newDesc.getId())) {
					try {
						if (ObjectUtils.equals(desc.getInstallationPath(), newDesc.getInstallationPath()))
							continue;
					} catch (IOException e) {
						// ignored
					}
					iter.remove();
				}
			}
		}
		else {
			try {
				File loc = URIUtils.toFileWithRelative((URI) desc.getProperty("installationPath"));
				detectInDirectory(descs, loc);
			} catch (IOException e) {
				// ignored
			}
		}
		
		// If nothing was found, desc itself is returned carrying an error text, so the caller does
		// not lose it. The check covers the whole list, including entries added earlier.
		if (descs.size() == 0) {
			DescriptorUtils.handleDescriptorLoadingErrorText(
					"Error: Location is no longer valid!", desc);
			descs.add((Descriptor) desc);
		}
	}

	/**
	 * Returns true if the specified descriptor is compatible with automatic refreshes
	 * For example, a GNU descriptor is not compatible with refresh.
	 * However, tools based on executable extensions are compatible 
	 * @param desc
	 * @return true if the specified descriptor is compatible with automatic refreshes
	 */
	protected boolean isDescriptorRefreshCompatible(IDescriptor desc) {
		return false;
	}

	/**
	 * @return true if this detector should handle the specified parameter. False otherwise
	 */
	protected boolean shouldScan(Map<String, Object> params, String prm) {
		if ("fullScanLocation".equals(prm))
			return params.get(prm) instanceof File;
		if ("quickScanLocation".equals(prm))
			return params.get(prm) instanceof File;
		if ("rescanDescriptor".equals(prm))
			return params.get(prm) instanceof IDescriptor;
		if ("quickScanSystem".equals(prm))
			return Boolean.TRUE.equals(params.get(prm));
		if ("loadDescriptorsWithPriority".equals(prm))
			return params.get(prm)!=null;
		return false;
	}

	/**
	 * Performs a quick scan
	 * @param descs a list to which the detected descriptors should be added
	 * @param mon a progress monitor
	 * @param family the tool family to restrict the scan to, or null for all
	 */
	protected abstract void quickScan(List<Descriptor> descs, IProgressMonitor mon, String family);

	/**
	 * Scans in subdirectories recursively
	 * Stop when a descritpor is found - it's there by default or in a parent
	 * @param descs a list to which the detected descriptors should be added
	 * @param rootDir a directroy to scan
	 * @param mon a progress monitor
	 */
	protected void recursiveDetect(List<Descriptor> descs, File rootDir, IProgressMonitor mon) {
		// Every visited directory counts one unit of work and is a cancellation point.
		// OperationCanceledException leaves detectDescriptors uncaught.
		mon.subTask(rootDir.toString());
		mon.worked(1);
		if (mon.isCanceled())
			throw new OperationCanceledException();

		// Stop descending once a directory yields a descriptor; its subdirectories are never
		// scanned.
		if (detectInDirectory(descs, rootDir))
			return;

		File[] subdirs = rootDir.listFiles(new FileFilter() {
			public boolean accept(File pathname) {
				return pathname.isDirectory();
			};
		});
		// listFiles returns null when rootDir is not a directory or cannot be read.
		if (subdirs == null)
			return;

		for (File subdir : subdirs)
			recursiveDetect(descs, subdir, mon);
	}

	/**
	 * Function to detecet a specific location
	 * @param descs a list to which the detected descriptors should be added
	 * @param rootDir the directory to scan
	 * @return true if any descriptors were found
	 */
	protected abstract boolean detectInDirectory(List<Descriptor> descs, File rootDir);

	/**
	 * @param partCompatKey 
	 * @return true if this ID is compatibale with one of the detected tools
	 */
	protected boolean isPartCompatible(String partCompatKey) {
		return true;
	}
	
	/**
	 * Returns the tool family for the given part
	 * @param partCompatKey
	 * @return the tool family
	 */
	protected String getFamilyFromId(String partCompatKey) {
		return "";
	}

}
