/*
 * Contract for a toolchain entity that has a descriptor, a version and an installation, and can
 * resolve the path to its executable.
 */
package com.pelnelio.ide.internal.api.toolchain.core;

import com.pelnelio.ide.internal.api.core.manager.IDescribableVersionedEntity;
import com.pelnelio.ide.internal.api.core.manager.IInstallableEntity;

import java.io.IOException;

import org.eclipse.core.runtime.IPath;

public interface IToolchain extends IDescribableVersionedEntity<IToolchainDescriptor>, IInstallableEntity<IToolchainDescriptor> {
	public IPath getExecutablePath() throws IOException;
}
