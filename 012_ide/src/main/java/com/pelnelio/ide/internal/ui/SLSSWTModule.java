/*
 * Implements the "swt" script module, which lets a script run code on the UI thread and show
 * information or error dialogs. Each instance keeps the script from the context it was created
 * with. That script is used only to turn a script exception value back into a Java object. The
 * dialog methods use syncExec, so the calling script thread waits until the user closes the
 * dialog.
 */
package com.pelnelio.ide.internal.ui;

import com.pelnelio.ide.internal.api.scripting.core.IScript;
import com.pelnelio.ide.internal.api.scripting.core.ScriptEngineContext;
import com.pelnelio.ide.internal.api.ui.SWTUtils;
import com.pelnelio.ide.ui.scripting.ISLSSWTModule;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * SLSScript actual implementation of the "swt" module.
 * Supports multiple instances for multiple scripts.
 * 
 * <p>
 * Note: Must always be declared public.
 * 
 */
public class SLSSWTModule implements ISLSSWTModule {
    private IScript script;

    public SLSSWTModule(ScriptEngineContext context) {
        script = context.getScript();
    }

    /* (non-Javadoc)
     * @see com.pelnelio.ide.internal.api.scripting.core.IScriptModule#getName()
     */
    @Override
    public String getName() {
        return "swt";
    }

    /* (non-Javadoc)
     * @see com.pelnelio.ide.internal.api.scripting.core.IScriptModule#getVersion()
     */
    @Override
    public int getVersion() {
        return VERSION;
    }

    /* (non-Javadoc)
     * @see com.pelnelio.ide.ui.scripting.ISLSSWTModule#syncExec(java.lang.Runnable)
     */
    @Override
    public void syncExec(Runnable runnable) {
        // A null runnable is ignored silently instead of being passed to the display.
        if (runnable == null) {
            return;
        }
        // Blocks the caller until the runnable has run on the UI thread.
        Display.getDefault().syncExec(runnable);
    }

    /* (non-Javadoc)
     * @see com.pelnelio.ide.ui.scripting.ISLSSWTModule#asyncExec(java.lang.Runnable)
     */
    @Override
    public void asyncExec(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        // Returns at once; the runnable runs later on the UI thread.
        Display.getDefault().asyncExec(runnable);
    }

    /* (non-Javadoc)
     * @see com.pelnelio.ide.ui.scripting.ISLSSWTModule#showMessage(java.lang.String, java.lang.String)
     */
    @Override
    public void showMessage(final String message, final String title) {
        // The method takes message before title, while openInformation takes title before message.
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                MessageDialog.openInformation(SWTUtils.getActiveShell(), title, message);
            }
        });
    }

    /* (non-Javadoc)
     * @see com.pelnelio.ide.ui.scripting.ISLSSWTModule#showError(java.lang.String, java.lang.String, java.lang.Object)
     */
    @Override
    public void showError(final String message, final String title, Object exception) throws Throwable {
        // Script values may wrap Java objects, so the raw value is unwrapped before its type is
        // checked.
        final Object excObj = script.unwrapObject(exception);
        // A Throwable, or null, goes into a status shown by ErrorDialog. Any other object is
        // appended as text: a plain "boom" gives message + "\n\nCaused by:\nboom".
        if (excObj == null || excObj instanceof Throwable) {
            final IStatus status = Activator.reporter.newStatus(IStatus.ERROR, null, (Throwable) excObj);
            Display.getDefault().syncExec(new Runnable() {
                @Override
                public void run() {
                    ErrorDialog.openError(SWTUtils.getActiveShell(), title, message, status);
                }
            });
        } else {
            Display.getDefault().syncExec(new Runnable() {
                @Override
                public void run() {
                    MessageDialog.openError(SWTUtils.getActiveShell(), title, message + "\n\nCaused by:\n" + excObj);
                }
            });
        }
    }
}
