package com.pelnelio.ide.internal.api.ui;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * General SWT dialog support utility functions.
 */
public abstract class DialogUtils {
    
    /**
     * Utility to get the currently active {@link Shell}, if any.
     * 
     * @return the active shell, or {@code null}
     * 
     * @see SWTUtils#getActiveShell()
     */
    public static Shell getShell() {
        return SWTUtils.getActiveShell();
    }
    
    /**
     * Gets the rendered width of the given string when used in the specified control.
     * 
     * @param control the control in which to render the string
     * @param text the string to be rendered for which to calculate the width
     * 
     * @return the rendered string width, in pixels
     */
    public static int getTextWidth(Control control, String text) {
        // The GC is created on the display, with the control's font set on it, so the width uses
        // the control's font.
        GC gc = new GC(control.getDisplay());
        gc.setFont(control.getFont());
        Point ext = gc.stringExtent(text);
        // Disposing releases the native GC handle, which is allocated on every call.
        gc.dispose();
        
        return ext.x;
    }
    
    /**
     * Shows a simple question dialog.
     * 
     * @param shell  The parent shell.
     * @param title  The dialog title.
     * @param msg    The dialog yes/no question.
     * 
     * @return true if the user clicked "Yes", else 'false'.
     */
    public static boolean showQuestionDialog( final Shell shell, final String title,
                                              final String msg ) {
        // Must always execute synchronously to ensure the user's reply
        // is known before the code resumes execution.
        final boolean [] results = new boolean[1];
        // syncExec blocks the caller until the dialog closes on the UI thread; on the UI thread
        // itself it runs at once. The one-element array carries the answer out of the anonymous
        // class, which can only capture final locals.
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                results[0] = MessageDialog.openQuestion(shell, title, msg);
            }
        });
        
        return results[0];
    }
    
    /**
     * Shows a simple question dialog.
     * 
     * @param shell      The parent shell.
     * @param title      The dialog title.
     * @param msg        The dialog yes/no question.
     * @param yesLabel   The explicit "yes" button label.
     * @param noLabel    The explicit "no" button label.
     * 
     * @return true if the user clicked "Yes", else 'false'.
     */
    public static boolean showQuestionDialog( final Shell shell, final String title,
            final String msg, final String yesLabel, final String noLabel ) {
        // Must always execute synchronously to ensure the user's reply
        // is known before the code resumes execution.
        final boolean [] results = new boolean[1];
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                // The yes label is button 0 and also the default button.
                MessageDialog dialog = new MessageDialog(shell, title, null, msg,
                        MessageDialog.QUESTION, new String[] {yesLabel, noLabel}, 0);
                // Button 0 returns the same value as Window.OK, so only the yes button gives true.
                // The no button or closing the dialog gives false.
                results[0] = (dialog.open() == Window.OK);
            }
        });
        
        return results[0];
    }
    
    /**
     * Shows a simple information dialog.
     * 
     * @param shell  The parent shell.
     * @param title  The dialog title.
     * @param msg    The dialog message.
     */
    public static void showMessageDialog( final Shell shell, final String title,
                                          final String msg ) {
        // Must always execute synchronously to ensure the user has dismissed
        // the dialog before the code resumes execution.
        Display.getDefault().syncExec(new Runnable() {
            // A null shell gives a dialog with no parent. The dialog always runs on the default
            // display's UI thread.
            @Override
            public void run() {
                MessageDialog.openInformation(shell, title, msg);
            }
        });
    }
    
    /**
     * Shows a simple warning dialog.
     * 
     * @param shell  The parent shell.
     * @param title  The dialog title.
     * @param msg    The dialog message.
     */
    public static void showWarningDialog( final Shell shell, final String title,
                                          final String msg ) {
        // Must always execute synchronously to ensure the user has dismissed
        // the dialog before the code resumes execution.
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                MessageDialog.openWarning(shell, title, msg);
            }
        });
    }
    
    /**
     * Shows a simple error dialog.
     * 
     * @param shell  The parent shell.
     * @param title  The dialog title.
     * @param msg    The dialog message.
     */
    public static void showErrorDialog( final Shell shell, final String title,
                                          final String msg ) {
        // Must always execute synchronously to ensure the user has dismissed
        // the dialog before the code resumes execution.
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                MessageDialog.openError(shell, title, msg);
            }
        });
    }
}
