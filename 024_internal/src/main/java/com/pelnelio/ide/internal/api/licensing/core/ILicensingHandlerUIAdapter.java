/*
 * Supplies a handler's embedded licensing UI; the dialog passes a container for the parent and
 * OK-enable callback, then runs the operation on OK.
 */
package com.pelnelio.ide.internal.api.licensing.core;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.widgets.Composite;

public interface ILicensingHandlerUIAdapter extends IAdaptable {
	public interface ILicensingContainer
	{
		Composite getParent();
		void setCanFinish(boolean canFinish);
	}
	
	Composite createComposite(ILicensingContainer container);
	void performLicensingOperation();
}
