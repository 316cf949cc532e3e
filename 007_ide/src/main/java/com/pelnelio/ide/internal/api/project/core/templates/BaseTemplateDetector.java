/*
 * Base for template detectors that find templates per SDK instead of by directory. quickScan
 * passes every registered SDK to the subclass's scanForSDK, which appends descriptors to the
 * shared list, while directory detection always reports nothing found.
 */
package com.pelnelio.ide.internal.api.project.core.templates;

import com.pelnelio.ide.internal.api.core.manager.BaseDetector;
import com.pelnelio.ide.internal.api.sdk.core.ISDK;
import com.pelnelio.ide.internal.api.sdk.core.SDK;
import com.pelnelio.ide.internal.project.core.Activator;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

public abstract class BaseTemplateDetector extends BaseDetector<ITemplateDescriptor> implements ITemplateDetector {
	public BaseTemplateDetector(String label) {
		super(label, ITemplateDescriptor.class);
	}
	
	/**
	 * Probably the most common detection case works on SDKs. 
	 * Call each SDK individually. 
	 */
	@Override
	protected void quickScan(List<ITemplateDescriptor> descs, IProgressMonitor monitor, String partId) {
		ISDK[] sdks = SDK.manager().getAll();
		monitor.beginTask("", sdks.length);

		// A failing SDK is logged and skipped so the rest are still scanned. The monitor advances
		// one unit per SDK either way. Cancellation is checked only after an SDK finishes, and the
		// exception skips monitor.done().
		for (ISDK sdk : sdks) {
			try {
				scanForSDK(descs, sdk);
			} catch (Exception e) {
				Activator.reporter.logError("Failed to scan SDK: " + sdk.getId(), e);
			}
			monitor.worked(1);
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
		}
		monitor.done();
	}

	protected abstract void scanForSDK(List<ITemplateDescriptor> descs, ISDK sdk);

	@Override
	protected boolean detectInDirectory(List<ITemplateDescriptor> descs, File dir) {
		return false;
	}

}
