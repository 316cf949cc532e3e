package com.pelnelio.ide.internal.project.core.mbs;

import com.pelnelio.ide.internal.api.core.BaseExtensionDescribable;
import com.pelnelio.ide.internal.api.project.core.BuildConfigProperties;
import com.pelnelio.ide.internal.api.project.core.IBuildConfigurationDescriptor;
import com.pelnelio.ide.internal.api.project.core.IProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.IProjectHandle;
import com.pelnelio.ide.internal.api.project.core.IProjectManager;
import com.pelnelio.ide.internal.api.project.core.IProjectType;
import com.pelnelio.ide.internal.api.project.core.IWriteableProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.SLSProject;
import com.pelnelio.ide.internal.api.project.core.creator.IProjectHandler;
import com.pelnelio.ide.internal.api.project.core.engine.IProjectEngineOperationHandler;
import com.pelnelio.ide.internal.api.project.core.utils.CxxProjectUtils;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchainDescriptor;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.IStockConfigurationDescriptor;
import com.pelnelio.ide.internal.project.core.Activator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The project type of MCU projects: a project with the Studio nature whose build configurations
 * and build settings are kept by a {@link MbsProjectHandle} and built by the
 * {@link MbsProjectBuilder} with the toolchain of the active configuration.
 */
public class MbsProjectType extends BaseExtensionDescribable implements IProjectType {

	public static final String ID = "com.pelnelio.ide.project.core.cdtMbsProjectType"; //$NON-NLS-1$

	private static int gConfigCount;

	public MbsProjectType() {
		super(ID, "MCU Project", "Project built with the toolchain of its active build configuration");
	}

	@Override
	public String getPropertyScope() {
		return CxxProjectUtils.PROPERTY_SCOPE;
	}

	/**
	 * A new configuration gets the project's kit, part, SDK and toolchain and an id of its own.
	 */
	@Override
	public IBuildConfigurationDescriptor createBuildConfigurationDescriptor(IProjectDescriptor parent) {
		MbsBuildConfigurationDescriptor desc = new MbsBuildConfigurationDescriptor(parent);
		desc.setId(Activator.ID + ".config." + System.currentTimeMillis() + "." + ++gConfigCount); //$NON-NLS-1$ //$NON-NLS-2$
		if (parent != null) {
			desc.setKitId(parent.getKitId());
			desc.setPartId(parent.getPartId());
			desc.setSdkId(parent.getSdkId());
			desc.setToolchainId(parent.getToolchainId());
		}
		return desc;
	}

	/**
	 * A configuration made from a stock configuration takes its id, name and label, and the stock
	 * configuration's toolchain.
	 */
	@Override
	public IBuildConfigurationDescriptor createBuildConfigurationDescriptor(IProjectDescriptor projectDesc, IStockConfigurationDescriptor stock) {
		IBuildConfigurationDescriptor desc = createBuildConfigurationDescriptor(projectDesc);
		desc.setId(stock.getId());
		desc.setName(stock.getName());
		desc.setLabel(stock.getLabel());
		desc.setDescription(stock.getDescription());
		desc.setProperty(BuildConfigProperties.STOCK_CONFIG_ID, stock.getId());
		if (stock.getParent() != null) {
			desc.setToolchainId(stock.getParent().getId());
		}
		return desc;
	}

	/**
	 * A copy of the prototype with an id of its own, bound to the given project descriptor.
	 */
	@Override
	public IBuildConfigurationDescriptor createBuildConfigurationDescriptor(IProjectDescriptor parent, IBuildConfigurationDescriptor prototype) {
		IBuildConfigurationDescriptor desc = createBuildConfigurationDescriptor(parent);
		String id = desc.getId();
		desc.getPropertyAccess().copyFrom(prototype.getPropertyAccess().getRawPropertyMap());
		desc.setId(id);
		desc.setName(prototype.getName());
		desc.setLabel(prototype.getLabel());
		desc.setDescription(prototype.getDescription());
		desc.getAdditionalStockOptions().addAll(prototype.getAdditionalStockOptions());
		return desc;
	}

	/**
	 * Gives the project the Studio nature, which adds the project builder.
	 */
	@Override
	public void establishProjectType(IWriteableProjectDescriptor projectDescriptor, IProgressMonitor monitor) throws CoreException {
		SLSProject.addSLSNature(projectDescriptor.getProject(), monitor);
	}

	@Override
	public IProjectHandle createProjectHandle(IProjectManager projectManager, IProject project) {
		return new MbsProjectHandle(projectManager, project, this);
	}

	/**
	 * 1 for open projects with the Studio nature, 0 for all others.
	 */
	@Override
	public double getApplicability(IProject project) throws CoreException {
		return SLSProject.isSLSProject(project) ? 1.0 : 0.0;
	}

	@Override
	public IProjectHandler createProjectHandler(IWriteableProjectDescriptor descriptor) {
		return new MbsProjectHandler(descriptor);
	}

	@Override
	public IProjectEngineOperationHandler createProjectEngineOperationHandler(IProjectHandle projectHandle) {
		return new MbsProjectEngineOperationHandler(projectHandle);
	}

	/**
	 * The builder needs a C compiler for executables and, besides, an archiver for static
	 * libraries; see {@link MbsToolchainTools}.
	 */
	@Override
	public boolean toolchainSupportsArtifactType(IToolchainDescriptor toolchain, IProjectDescriptor.BuildArtifactType buildArtifactType) {
		MbsToolchainTools tools = MbsToolchainTools.find(toolchain);
		if (tools == null) {
			return false;
		}
		return buildArtifactType != IProjectDescriptor.BuildArtifactType.STATIC_LIB || tools.getArchiver() != null;
	}
}
