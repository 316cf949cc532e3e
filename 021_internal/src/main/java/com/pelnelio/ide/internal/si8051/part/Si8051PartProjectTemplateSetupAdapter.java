/*
 * Adjusts a project template's variable map for an Si8051 part: a partGroupName ending in "_g", in
 * either case, loses those two characters and is written back. Other names and a missing variable
 * leave the map untouched.
 */
package com.pelnelio.ide.internal.si8051.part;

import com.pelnelio.ide.internal.api.project.core.IBuildConfigurationDescriptor;
import com.pelnelio.ide.internal.api.project.core.ITemplateContext;
import com.pelnelio.ide.internal.api.project.core.adapters.IProjectTemplateSetupAdapter;
import com.pelnelio.ide.internal.api.project.core.templates.IProjectModelTemplate;

import org.eclipse.core.runtime.CoreException;

public class Si8051PartProjectTemplateSetupAdapter implements IProjectTemplateSetupAdapter {

	@Override
	public void setupProjectTemplate(ITemplateContext context, IBuildConfigurationDescriptor desc,
			IProjectModelTemplate projectModelTemplate) throws CoreException {
		// Strip off any _g suffix
		String partGroupName = context.getVariableMap().get("partGroupName");
		if (partGroupName == null) {
			return;
		}
		if (partGroupName.toLowerCase().endsWith("_g")) {
			// For example, "EFM8BB1_G" becomes "EFM8BB1"; only one trailing suffix is removed.
			partGroupName = partGroupName.substring(0, partGroupName.length() - 2);
			context.getVariableMap().put("partGroupName", partGroupName);
		}
	}

}
