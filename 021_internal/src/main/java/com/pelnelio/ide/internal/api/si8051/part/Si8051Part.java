/*
 * Represents a part of the 8051 architecture family whose properties default to the Si8051 scope.
 * Static helpers classify parts and part ids and read a part's banking info property.
 */
package com.pelnelio.ide.internal.api.si8051.part;

import com.pelnelio.ide.internal.api.part.core.BasePart;
import com.pelnelio.ide.internal.api.project.core.adapters.IProjectTemplateSetupAdapter;
import com.pelnelio.ide.internal.si8051.part.Activator;
import com.pelnelio.ide.internal.si8051.part.Si8051PartProjectTemplateSetupAdapter;
import com.pelnelio.ide.part.core.IPart;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.ide.part.core.IPartGroup;

import org.eclipse.core.runtime.CoreException;

public class Si8051Part extends BasePart {

	private Si8051PartProjectTemplateSetupAdapter si8051PartProjectTemplateSetupAdapter;

	public Si8051Part(IPartDescriptor partDesc, IPartGroup parentGroup, String providingBundleId) {
		super(partDesc, parentGroup, providingBundleId);
		// Any family other than exactly "8051" is rejected with IllegalArgumentException.
		if (!partDesc.getArchitectureFamily().equals("8051")) {
			throw new IllegalArgumentException();
		}
	}

	@Override
	protected String getDefaultPropertyScope() {
		return Si8051PartProperties.PROPERTY_SCOPE;
	}

	public static boolean is8051Part(IPart part) {
		boolean rc;
		// Either the descriptor family or the ffd id prefix qualifies a part, and a null part
		// gives false.
		if (part != null && ("8051".equals(part.getDescriptor().getArchitectureFamily()) || part.getId().startsWith("com.pelnelio.mcu.ffd"))) {
			rc = true;
		} else {
			rc = false;
		}
		return rc;
	}

	public static boolean is8051PartId(String partId) {
		boolean rc;
		// Only the si8051 prefix is accepted, so an ffd id that is8051Part would accept returns
		// false here.
		if (partId != null && partId.startsWith("com.pelnelio.mcu.si8051")) {
			rc = true;
		} else {
			rc = false;
		}
		return rc;
	}

	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
		Object obj;

		if (IProjectTemplateSetupAdapter.class.equals(adapter)) {
			// The adapter is created on the first request and reused, so later calls return the
			// same instance.
			if (si8051PartProjectTemplateSetupAdapter == null) {
				si8051PartProjectTemplateSetupAdapter = new Si8051PartProjectTemplateSetupAdapter();
			}
			obj = si8051PartProjectTemplateSetupAdapter;
		} else {
			obj = super.getAdapter(adapter);
		}
		return obj;
	}

	public static IBankingInfo getBankingInfo(IPart part) throws CoreException {
		if (part == null) {
			throw Activator.reporter.newCoreException("null part passed to getBankingInfo()");
		}

		Object prop = part.getProperty(Si8051PartProperties.BANKING_INFO_PROPERTY);
		// A missing banking info property yields null rather than an exception; only a null part
		// throws.
		if (prop != null) {
			return (IBankingInfo) prop;
		} else {
			return null;
		}
	}

}
