/*
 * Shows TCF error reports in dialogs on the UI thread. The calling thread reads the message and
 * severity, records the message and queues a runnable. The runnable picks the dialog by severity
 * and then clears the record.
 */
package com.pelnelio.ide.internal.tcf.ui;

import com.pelnelio.ide.internal.api.tcf.core.events.IErrorStatusAdapter;
import com.pelnelio.ide.internal.api.ui.DialogUtils;

import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.eclipse.tcf.protocol.IErrorReport;

/**
 * Shows error reports in dialogs. A message equal to the one still pending
 * display is not shown a second time.
 */
public class UIErrorStatusAdapter implements IErrorStatusAdapter {

	private volatile String lastErrorMessage;

	@Override
	public void handleErrorEvent(IErrorReport error) {
		Map<String, Object> attrs = error.getAttributes();
		final String msg = (String) attrs.get("Format");
		final Number severity = (Number) attrs.get("Severity");
		
		// Until the queued runnable clears the record, a report with the same message text is
		// dropped.
		if (lastErrorMessage == null || lastErrorMessage.equals(msg) == false) {
			lastErrorMessage = msg;
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					// 0 = error, 1 = warning, 2 = fatal
					switch (severity != null ? severity.intValue() : 0) {
                        case 0:
                            DialogUtils.showErrorDialog(DialogUtils.getShell(), "Error", msg);
                            break;
                        case 1:
                            DialogUtils.showWarningDialog(DialogUtils.getShell(), "Warning", msg);
                            break;
                        case 2:
                            DialogUtils.showErrorDialog(DialogUtils.getShell(), "Fatal Error", msg);
                            break;
                        default:
                            Activator.reporter.logError("Unknown error severity in handleErrorEvent: " + severity);
					} 
					// The identity check clears the record only if no different message was stored
					// meanwhile, so a newer pending message keeps blocking its own repeats.
					if (lastErrorMessage == msg) {
						lastErrorMessage = null;
					}
				}
			});
		}

	}

}
