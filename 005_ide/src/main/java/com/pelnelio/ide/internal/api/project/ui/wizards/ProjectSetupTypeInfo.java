package com.pelnelio.ide.internal.api.project.ui.wizards;

import com.pelnelio.ide.internal.api.core.ObjectUtils;
import com.pelnelio.ide.internal.api.kit.core.IKit;
import com.pelnelio.ide.internal.api.sdk.core.ISDK;
import com.pelnelio.ide.part.core.IPart;

import java.util.Objects;

/**
 * This class is used as a container for grouping together the selected kit, part & sdk from the first
 * wizard page of NewMCUProjectWizard.
 *
 */
public class ProjectSetupTypeInfo {
	public final IKit kit;
	public final IPart part;
	public final ISDK sdk;
	
	/**
	 * All three values are required, so the fields are never null.
	 */
	public ProjectSetupTypeInfo(IKit kit, IPart part, ISDK sdk) {
		if (kit == null || part == null || sdk == null) {
			throw new IllegalArgumentException();
		}
		this.kit = kit;
		this.part = part;
		this.sdk = sdk;
	}
	
	/**
	 * Two infos are equal when their kit, part and sdk are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		// This also returns false for null.
		if (!(obj instanceof ProjectSetupTypeInfo)) return false;
		ProjectSetupTypeInfo otherInfo = (ProjectSetupTypeInfo)obj;
		if (!ObjectUtils.equals(kit, otherInfo.kit)) return false;
		if (!ObjectUtils.equals(part, otherInfo.part)) return false;
		if (!ObjectUtils.equals(sdk, otherInfo.sdk)) return false;
		return true;
	}
	
	@Override
	public int hashCode() {
		return Objects.hash(kit, part, sdk);
	}
}
