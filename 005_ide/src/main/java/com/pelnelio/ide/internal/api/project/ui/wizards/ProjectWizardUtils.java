/*
 * Static helpers for the project wizards: showing the new MCU project wizard on the UI thread and
 * returning the created project, running the template scan under a wizard container's progress
 * display, and checking a new project's name and name clashes before it is created. The methods
 * share no state beyond the public wizard type identifiers.
 */
package com.pelnelio.ide.internal.api.project.ui.wizards;

import com.pelnelio.ide.internal.api.project.core.INewProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.WorkspaceUtils;
import com.pelnelio.ide.internal.api.project.core.templates.Template;
import com.pelnelio.ide.internal.api.ui.SLSWizardDialog;
import com.pelnelio.ide.internal.api.ui.SWTUtils;
import com.pelnelio.ide.internal.project.ui.Activator;
import com.pelnelio.ide.internal.project.ui.internationalization.Messages;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ProjectWizardUtils {

    public static String TYPE_EMPTY = "com.pelnelio.ide.project.ui.emptyProjectWizard";
	public static String TYPE_EXAMPLE = "com.pelnelio.ide.project.ui.exampleWizardType";

    public static String TYPE_EADESIGNER = "com.pelnelio.studio.legacy.designer.eADesignerProjectWizard";
    public static String TYPE_HWCONF = "com.pelnelio.ide.halconf.ui.halConfiguratedProjectWizard";

    /**
     * syncExec blocks the caller until the dialog closes on the UI thread, and the one-element
     * array carries the project out of the Runnable. The method returns null unless the dialog
     * ends with OK, for example when the user cancels.
     */
    public static IProject openNewMCUProjectWizard(final String projectType, final String defaultPartId, final String defaultSdkId) {
        final IProject[] project = new IProject[1];
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                NewMCUProjectWizard wizard = new NewMCUProjectWizard();
                wizard.setFixedProjectWizardTypeId(projectType);
                wizard.setDefaultPartId(defaultPartId);
                wizard.setDefaultSdkId(defaultSdkId);
                SLSWizardDialog dialog = new SLSWizardDialog(SWTUtils.getActiveShell(), wizard);
                int ret = dialog.open();
                if (ret == Window.OK) {
                    project[0] = wizard.getWriteableProjectDescriptor().getProject();
                }
            }
        });
        return project[0];
    }

    /**
     * Same flow as the overload above, but it shows a wizard the caller built, so the caller still
     * holds a reference to that wizard after the dialog closes.
     */
    public static IProject openNewMCUProjectWizard(final String projectType, final String defaultPartId, final String defaultSdkId, final NewMCUProjectWizard wizard) {
        final IProject[] project = new IProject[1];
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                wizard.setFixedProjectWizardTypeId(projectType);
                wizard.setDefaultPartId(defaultPartId);
                wizard.setDefaultSdkId(defaultSdkId);
                SLSWizardDialog dialog = new SLSWizardDialog(SWTUtils.getActiveShell(), wizard);
                int ret = dialog.open();
                if (ret == Window.OK) {
                    project[0] = wizard.getWriteableProjectDescriptor().getProject();
                }
            }
        });
        return project[0];
    }

    public static void finishTemplatesScanning(IWizardContainer container) {
        try {
            // The first argument, true, forks the work off the UI thread while the container shows
            // progress. The second, false, means the user cannot cancel it.
            container.run(true, false, new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    monitor.beginTask("Loading examples and templates...", IProgressMonitor.UNKNOWN);

                    Template.manager().scheduleInitialEnsureSyncJob();
                    Template.manager().ensureSync();

                    monitor.done();
                }
            });
        }
        catch (InvocationTargetException e) {
            // Exceptions thrown inside the runnable arrive wrapped, so their cause is logged and
            // shown to the user. Other exceptions, such as InterruptedException, are only logged.
            Activator.reporter.logAndShowError("Failed to scan examples", e.getCause());
        }
        catch (Exception e) {
            Activator.reporter.logError("Failed to scan examples", e);
        }
    }

    public static IStatus validateProjectName(String projectName) {
        // Only the first character of this list that appears in the name is reported, searched in
        // list order rather than name order: for a)b( the ( is reported. The doubled quotes in the
        // pattern print single quotes around the name.
        String[] invalidChars = new String[] { "#", "$", "&", "(", ")", "=", "{", "}", "'" };
        String errorMsg = "{0} is an invalid character in resource name ''{1}''";

        for (String ch : invalidChars) {
            if (projectName.contains(ch))
                return Activator.reporter.newErrorStatus(MessageFormat.format(errorMsg, ch, projectName));
        }

        // A name free of every listed character gets an OK status with an empty message. Empty
        // names and name length are not checked here.
        return Activator.reporter.newStatus(IStatus.OK, "", null);
    }

    public static boolean areProjectsConflicting(INewProjectDescriptor... projDescs) {
        boolean conflictingProject = false;
        Map<String, IProject> projMap = WorkspaceUtils.getAllProjectsInWorkspace();

        for (INewProjectDescriptor projectDesc : projDescs) {
            // The name is lower-cased before lookup, so MyProj is looked up as myproj. Every
            // descriptor is checked without stopping early, and a call with no descriptors returns
            // false.
            if (projMap.containsKey(projectDesc.getName().toLowerCase())) {
                conflictingProject = true;
            }
        }

        return conflictingProject;
    }

    public static boolean showConflictingErrorDialog(Shell shell) {
        final String message = Messages.getString("ProjectWizardUtils.textProjectAlreadyExists") +
                "\n" + Messages.getString("ProjectWizardUtils.textWantToOverwrite");
        MessageDialog dialog = new MessageDialog(shell, Messages.getString("ProjectWizardUtils.titleCreateNewProject"), null, message,
                MessageDialog.WARNING, new String[] { Messages.getString("ProjectWizardUtils.textYes"),
                        Messages.getString("ProjectWizardUtils.textCancel") }, 0);

        // Button 0 is Yes, so true means the user chose Cancel or closed the dialog, and false
        // means the user confirmed the overwrite.
        if (dialog.open() != 0) {
            return true;
        }
        return false;
    }

}
