/*
 * Represents an installed toolchain built from a toolchain descriptor, reading its properties
 * under the toolchain scope. It finds the tool executable by joining the installation path with a
 * relative path stored in a property. It also creates one option adapter per instance on first
 * request and hands it out through getAdapter.
 */
package com.pelnelio.ide.internal.api.toolchain.core;

import com.pelnelio.ide.internal.api.core.BaseDevModeInstallableEntity;
import com.pelnelio.ide.internal.api.toolchain.core.adapters.BaseToolchainOptionAdapter;
import com.pelnelio.ide.internal.api.toolchain.core.adapters.IToolchainOptionAdapter;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.eclipse.core.runtime.IPath;

@SuppressWarnings("rawtypes")
public class BaseToolchain extends BaseDevModeInstallableEntity<IToolchainDescriptor> implements IToolchain {

	public BaseToolchain(IToolchainDescriptor desc, String providingBundleId) {
		super(desc, providingBundleId);
	}

	/**
	 * Created on first request in getAdapter and reused afterwards; subclasses choose its type by
	 * overriding createToolchainOptionAdapter.
	 */
	private IToolchainOptionAdapter toolchainOptionAdapter;

	@Override
	public Object getAdapter(Class adapter) {
		if (adapter == IToolchainOptionAdapter.class) {
			if (toolchainOptionAdapter == null) {
				toolchainOptionAdapter = createToolchainOptionAdapter();
			}
			return toolchainOptionAdapter;
		}

		return super.getAdapter(adapter);
	}

	protected IToolchainOptionAdapter createToolchainOptionAdapter() {
		return new BaseToolchainOptionAdapter();
	}

	@Override
	protected String getDefaultPropertyScope() {
		return ToolchainProperties.PROPERTY_SCOPE;
	}


	@Override
	public IPath getExecutablePath() throws IOException {
		IPath install = getInstallationPath();
		String relPath = (String)getProperty(ToolchainProperties.TOOL_EXECUTABLE_PATH);
		IPath toolPath = install.append(relPath);
		// A missing file raises FileNotFoundException carrying the full joined path, so a returned
		// path always existed when it was checked.
		if (!toolPath.toFile().exists()) {
			throw new FileNotFoundException(toolPath.toString());
		}
		return toolPath;
	}
}
