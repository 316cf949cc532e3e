/*
 * Keeps a build configuration's kit, part, toolchain and SDK ids, its stock configuration id and
 * its extra stock options as named properties in the inherited descriptor store, and ties the
 * configuration to an optional parent project descriptor. Each getter reads the same key its
 * setter writes, so a value set with setKitId comes back from getKitId. The parent is fixed by the
 * constructor, because no setter exists. It feeds both toString and the IProjectManager adapter.
 */
package com.pelnelio.ide.internal.api.project.core;

import com.pelnelio.ide.internal.api.core.BaseDescriptor;
import com.pelnelio.ide.internal.api.toolchain.core.IToolOption;

import java.util.List;

/**
 * Abstract implementation of a build configuration descriptor.
 */
public abstract class BuildConfigurationDescriptor extends BaseDescriptor implements IBuildConfigurationDescriptor {
	public static final String CLONE_CONFIG_ID = "cloneConfigId"; //$NON-NLS-1$

	/**
	 * Parent project descriptor. It stays null when the no-argument constructor is used.
	 */
	private IProjectDescriptor projectDesc = null;
	
	/**
	 * Constructs an unbound build configuration descriptor.
	 */
	public BuildConfigurationDescriptor()
	{
		super();
	}
	
	/**
	 * Constructs a build configuration descriptor bound to the specified project descriptor.
	 */
	public BuildConfigurationDescriptor(IProjectDescriptor projectDesc)
	{
		// Java inserts the implicit super() call before this assignment, so base initialization
		// still runs first.
		this.projectDesc = projectDesc;
	}

	@Override
	public String toString() {
		// Appends the parent's name, or the literal text "null" for an unbound descriptor, giving
		// e.g. "<base text> in MyProject".
		return super.toString() + " in " + (getParent() != null ? getParent().getName() : "null"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Fixed scope name for this descriptor type's properties.
	 */
	protected String getDefaultPropertyScope() {
		return "buildConfig"; //$NON-NLS-1$
	}

    @Override
	public IProjectDescriptor getParent() {
		return projectDesc;
	}

    @Override
	public String getStockConfigurationId() {
		// Read from the raw property store, so a non-String value under this key throws
		// ClassCastException here.
		return (String)getProperty("stockConfigId"); //$NON-NLS-1$
	}
	
	@SuppressWarnings("unchecked")
    @Override
	public List<IToolOption> getAdditionalStockOptions() {
		// Element types are erased, so a list of other objects stored under this key only fails
		// when a caller reads an element as IToolOption.
		return (List<IToolOption>)getProperty("additionalStockOptions"); //$NON-NLS-1$
	}

    @Override
	public String getKitId() {
		return (String)getProperty("kitId"); //$NON-NLS-1$
	}

    @Override
	public void setKitId(String kitId) {
		setProperty("kitId", kitId); //$NON-NLS-1$
	}

    @Override
	public String getPartId() {
		return (String)getProperty("partId"); //$NON-NLS-1$
	}

    @Override
	public void setPartId(String partId) {
		setProperty("partId", partId); //$NON-NLS-1$
	}

    @Override
	public String getToolchainId() {
		return (String)getProperty("toolchainId"); //$NON-NLS-1$
	}

    @Override
	public void setToolchainId(String toolchainId) {
		setProperty("toolchainId", toolchainId); //$NON-NLS-1$
	}

    @Override
	public String getSdkId() {
		return (String)getProperty("sdkId"); //$NON-NLS-1$
	}

    @Override
	public void setSdkId(String sdkId) {
		setProperty("sdkId", sdkId); //$NON-NLS-1$
	}

	@Override
    public Object getAdapter(Class adapter) {
		// IProjectManager is answered only from the parent, and an unbound descriptor returns null
		// instead of falling through to the base. Every other adapter type goes to the base class.
		if (adapter == IProjectManager.class) {
            return projectDesc != null ? projectDesc.getProjectManager() : null;
        }
        return super.getAdapter(adapter);
    }
}
