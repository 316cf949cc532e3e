/*
 * Filters the toolchains offered for a project through three checks in order: the descriptor's
 * part, whether the project type supports the toolchain for the chosen build artifact type, and,
 * for new projects, the template's toolchain compatibility. The first check that fails rejects the
 * toolchain.
 */
package com.pelnelio.ide.internal.api.project.ui.wizards;

import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.core.manager.Compatibility;
import com.pelnelio.ide.internal.api.core.manager.ICompatibilityQuery;
import com.pelnelio.ide.internal.api.part.core.PartCompatibility;
import com.pelnelio.ide.internal.api.project.core.INewProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.IProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.IProjectType;
import com.pelnelio.ide.internal.api.project.core.IWriteableProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.templates.ITemplate;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchainDescriptor;

public class ToolchainConfigFilter implements ITypedFilter<IToolchainDescriptor> {

	protected IWriteableProjectDescriptor projectDesc;
	
	public ToolchainConfigFilter(IWriteableProjectDescriptor projectDesc) {
		this.projectDesc = projectDesc;
	}
	
	@Override
	public boolean accept(IToolchainDescriptor desc) {
		// check part compatibility
		String partId = projectDesc.getPartId();
		// If no part is chosen, the part check is skipped.
		if (partId != null && !PartCompatibility.from(desc).isCompatibleWith(partId))
			return false;
		
		IProjectType projectType = projectDesc.getProjectType();		
		IProjectDescriptor.BuildArtifactType artifactType = projectDesc.getBuildArtifactType();
		
		// The no-toolchain entry is exempt from the artifact type check and goes straight on to
		// the template check.
		if (!"com.pelnelio.ide.project.core.noToolChain:0.0.0".equals(desc.getId())
				&& !projectType.toolchainSupportsArtifactType(desc, artifactType)) 
		{
			return false;
		}
		// check template compatibility
        if (projectDesc instanceof INewProjectDescriptor) {
            ITemplate template = ((INewProjectDescriptor)projectDesc).getTemplate();
            // A new project without a template accepts every toolchain that passed the earlier
            // checks. Descriptors of existing projects skip the template check entirely.
            if (template == null)
                return true;
            ICompatibilityQuery<IToolchainDescriptor> tcCompat = Compatibility.fromProperty(template,
                    "toolchainCompatibility", desc.getRegistry());
            if (!tcCompat.isCompatibleWith(desc)) {
                return false;
            }
        }
		
		return true;
	}

}
