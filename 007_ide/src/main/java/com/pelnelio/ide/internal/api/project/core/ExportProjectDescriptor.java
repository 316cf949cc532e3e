package com.pelnelio.ide.internal.api.project.core;

import com.pelnelio.ide.internal.api.core.BaseDescriptor;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.ide.internal.api.project.core.engine.IProjectModel;

import java.io.File;

import org.eclipse.core.runtime.IPath;

/**
 * Describes exporting a project model to an external project type. An unset kit reads as the
 * none-kit id; an empty part or SDK reads as null.
 */
public class ExportProjectDescriptor extends BaseDescriptor implements IExportProjectDescriptor {
	private IExternalProjectType extProjectType;
	private IProjectModel model;
	private IPath exportPath;
	
    /**
     * Constructs an ExportProjectDescriptor with specified information
     * 
     * @param exportPath - Full path to the exported project
     * @param partDef - Part Id to possibly override with the exported project
     * @param kit - Kit Id to possibly override with the exported project 
     * @param sdk - SDK id to possibly override with the exported project
     * @param toolchain - Toolchain id to possibly override with the exported project 
     */
	public ExportProjectDescriptor(IProjectModel model, IPath exportPath, String partDef, String kit, String sdk, String toolchain) {
	    // These setters write to the property store, not to fields. A null kit is saved as the
	    // none-kit id.
	    setProjectModel(model);
            setExportPath(exportPath);
            setPartId(partDef);
            setKitId(kit);
            setSdkId(sdk);
            setToolchainId(toolchain);
	}

	public ExportProjectDescriptor(IProjectModel model, IPath exportPath) {
		this(model, exportPath, null, null, null, null);
	}
	
	/**
	 * This constructor and the no-argument one leave model, exportPath and extProjectType null.
	 * getExportedFile needs exportPath and extProjectType set first.
	 */
	protected ExportProjectDescriptor(MDescriptor desc) {
		super(desc);
	}
	
	protected ExportProjectDescriptor() {
		super();
	}
	
	public IExternalProjectType getExtProjectType() {
		return extProjectType;
	}

	public void setExtProjectType(IExternalProjectType extProjectType) {
		this.extProjectType = extProjectType;
	}

	public IProjectModel getProjectModel() {
		return model;
	}

	public void setProjectModel(IProjectModel model) {
		this.model = model;
	}
	
	public File getExportedFile() {
		// if the export path itself is a file, just return
		// the existing path
		if(exportPath.toFile().isFile()) {
			return exportPath.toFile();
		}
		
		// Needs an external type that has an exporter. Example: exportPath /work/out, name
		// "blinky", extension "ext" gives /work/out/blinky.ext.
		return exportPath.append(getName()).addFileExtension(extProjectType.getExportProjectType().getFileExtension()).toFile();
	}
	
	public void setExportPath(IPath exportPath) {
		this.exportPath = exportPath;
	}

	protected String getDefaultPropertyScope() {
		return "project"; //$NON-NLS-1$
	}

    /**
     * Returns the descriptor's associated kit ID.
     * 
     * @return the descriptor's associated kit ID.
     */
    @Override
	public String getKitId() {
		String kitId = (String)getProperty("kitId"); //$NON-NLS-1$
		// Unset or empty reads as the none-kit id, so this getter never returns null or an empty
		// string.
		return TextUtils.isEmpty(kitId) ? "com.pelnelio.ide.kit.none" : kitId; //$NON-NLS-1$
	}

    /**
     * Returns the descriptor's associated part ID.
     * 
     * @return the descriptor's associated part ID.
     */
    @Override
	public String getPartId() {
		String partId = (String)getProperty("partId"); //$NON-NLS-1$
		// An empty string becomes null, to match the "null if undefined" contract. The SDK getter
		// does the same.
		return TextUtils.isEmpty(partId) ? null : partId;
	}

    /**
     * Returns the descriptor's associated SDK ID.
     * 
     * @return the descriptor's associated SDK ID.
     */
    @Override
	public String getSdkId() {
		String sdkId = (String)getProperty("sdkId"); //$NON-NLS-1$
		return TextUtils.isEmpty(sdkId) ? null : sdkId;
	}

    /**
     * Returns the descriptor's associated toolchain ID.
     * 
     * @return the descriptor's associated toolchain ID.
     */
    @Override
	public String getToolchainId() {
		// Not normalized, so an empty toolchain id is returned unchanged.
		return (String)getProperty("toolchainId"); //$NON-NLS-1$
	}

    /**
     * Sets the descriptor's associated kit ID.
     * 
     * @param kitId the desired kit ID
     */
    @Override
	public void setKitId(String kitId) {
        // Only null is replaced. An empty string is stored as is, and getKitId maps it to the
        // none-kit id when read.
        setProperty("kitId", kitId != null ? kitId : "com.pelnelio.ide.kit.none"); //$NON-NLS-1$ //$NON-NLS-2$
	}

    /**
     * Sets the descriptor's associated part ID.
     * 
     * @param partId the desired part ID
     */
    @Override
	public void setPartId(String partId) {
		setProperty("partId", partId); //$NON-NLS-1$
	}

    /**
     * Sets the descriptor's associated SDK ID.
     * 
     * @param sdkId the desired SDK ID
     */
    @Override
	public void setSdkId(String sdkId) {
		setProperty("sdkId", sdkId); //$NON-NLS-1$
	}

    /**
     * Sets the descriptor's associated toolchain ID.
     * 
     * @param toolchainId the desired toolchain ID
     */
    @Override
	public void setToolchainId(String toolchainId) {
		setProperty("toolchainId", toolchainId); //$NON-NLS-1$
	}
}
