/*
 * Extends the installation-path lookup for PDE platform launches: a devModeInstallationPath
 * property can point into a workspace project, and when that project is known the entity is marked
 * as a dev-mode entity. After that, every relative path fetched yields the installed location plus
 * matching existing directories in workspace projects whose names start with the providing bundle
 * id. getInstallationPath sets the flag and suffix that fetchFullPathList relies on, which is why
 * fetchFullPathList calls it first.
 */
package com.pelnelio.ide.internal.api.core;

import com.pelnelio.ide.core.IVersionedDescriptor;
import com.pelnelio.ide.internal.api.core.manager.IInstallableEntity;
import com.pelnelio.ide.internal.core.Activator;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public abstract class BaseDevModeInstallableEntity<Descriptor extends IVersionedDescriptor>
		extends BaseVersionedDescriptorEntity<Descriptor>
		implements IInstallableEntity<Descriptor> {

	protected boolean isDevModeEntity;
	/**
	 * Path inside the project after its first segment, set only together with isDevModeEntity.
	 */
	protected IPath devModeSuffix;

	public BaseDevModeInstallableEntity(Descriptor desc, String providingBundleId) {
		super(desc, providingBundleId);
	}

	public void setInstallPath(IPath installPath) {
		this.installPath = installPath;
	}

	@Override
	public IPath getInstallationPath() throws IOException {
		if (installPath == null) {
			if (DevModeUtils.isPlatformPDELaunch()) {
				try {
					URI uri = (URI)getProperty("devModeInstallationPath");
					if (uri != null && uri.isAbsolute()) {
						installPath = URIUtils.resolveURIToPath(uri);
						// Example: a URI path /sdkproj/tools/sdk gives the project key sdkproj and
						// the suffix tools/sdk.
						IPath sdkPrjPath = new Path(uri.getPath());
						IPath projPath = DevModeUtils.getProjectMap().get(sdkPrjPath.segment(0));
						if (projPath != null) {
							devModeSuffix = sdkPrjPath.removeFirstSegments(1);
							isDevModeEntity = true;
						}
						else {
							Activator.reporter.logWarning("cannot handle dev-mode SDK at " + sdkPrjPath);						
						}
					}
				} catch (IOException e) {
					// fall back on the default installation path routine
				} 
			}
			// always invoke super to allow default behaviour in case of error
			super.getInstallationPath();
		}
		return installPath;
	}

	protected IPath[] fetchFullPathList(List<String> relPaths) throws IOException {
		IPath sdkPath = getInstallationPath();
		List<IPath> pathList = new ArrayList<>(relPaths.size());
		for (String relPath : relPaths) {
			pathList.add(sdkPath.append(relPath));
			// For a dev-mode entity, each relative path may be followed by copies found under
			// other workspace projects.
			if (isDevModeEntity) {
				addDevModeContributingDirectories(pathList, relPath);
			}
		}
		return pathList.toArray(new IPath[pathList.size()]);
	}

	protected void addDevModeContributingDirectories(List<IPath> pathList, String relPath) throws IOException {
		for (Map.Entry<String, IPath> ent : DevModeUtils.getProjectMap().entrySet()) {
			if (isEntityDevModeProject(ent.getKey())) {
				IPath sdkContribDir = ent.getValue().append(devModeSuffix).append(relPath);
				// Only directories that exist are added, and any already in the list are skipped.
				if (sdkContribDir.toFile().exists() && !pathList.contains(sdkContribDir)) {
					pathList.add(sdkContribDir);
				}
			}
		}
	}

	protected boolean isEntityDevModeProject(String key) {
		String prefix = key;
		
		// remove trailing -feature suffix if any
		int idx = key.lastIndexOf("-feature");
		// idx>0 leaves a key that begins with -feature as it is. Example: key a.b.sdk-feature
		// becomes a.b.sdk, which matches provider a.b.
		if (idx>0) {
			prefix = key.substring(0, idx);
		}
		
		String prov = getProvidingBundleId();
		return prefix.startsWith(prov);
	}
	
}
