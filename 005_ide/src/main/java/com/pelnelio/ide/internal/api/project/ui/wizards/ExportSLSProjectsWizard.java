/*
 * Exports selected workspace projects as external project files into a chosen folder. The
 * selection page supplies the projects and the location page supplies the target directory. On
 * finish, each project gets an export descriptor carrying its name and the external project type.
 * Files that would be overwritten are listed for confirmation and made writable, and the directory
 * is created. Then each project's model is built and passed to the type's exporter. Failures are
 * gathered into one status so the remaining projects still export, and the status is then logged
 * and shown together.
 */
package com.pelnelio.ide.internal.api.project.ui.wizards;

import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.project.core.ExportProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.IExportProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.IExternalProjectExporter;
import com.pelnelio.ide.internal.api.project.core.IExternalProjectType;
import com.pelnelio.ide.internal.api.project.core.IProjectHandle;
import com.pelnelio.ide.internal.api.project.core.Project;
import com.pelnelio.ide.internal.api.project.core.engine.IProjectModel;
import com.pelnelio.ide.internal.api.project.core.engine.ProjectModelUtils;
import com.pelnelio.ide.internal.api.project.ui.wizards.pages.ExportProjectsLocationPage;
import com.pelnelio.ide.internal.api.project.ui.wizards.pages.ExportProjectsSelectionPage;
import com.pelnelio.ide.internal.api.variables.core.MapVariableLookup;
import com.pelnelio.ide.internal.project.ui.Activator;
import com.pelnelio.ide.internal.project.ui.internationalization.Messages;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

public class ExportSLSProjectsWizard extends BaseSlsExportWizard implements IExportWizard {

    private ExportProjectsSelectionPage projectSelectionPage;
    private ExportProjectsLocationPage projectLocationPage;
    
    public ExportSLSProjectsWizard() {
        setWindowTitle(Messages.getString("ExportSLSProjectsWizard.titleExportStudioProjects")); //$NON-NLS-1$
    }
    
    /**
     * The workbench and selection are ignored, since the pages in addPages are built without them.
     */
    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {

    }

    @Override
    protected String getSettingsSectionId() {
        // Names the dialog-settings section used for this wizard.
        return "com.pelnelio.ide.project.ui.ExportSLSProjectsWizard"; //$NON-NLS-1$
    }

    @Override
    public void addPages() {
        // Page order is wizard order: projects are chosen first, then the target location.
        // performFinish reads both fields, so addPages must run first.
        projectSelectionPage = new ExportProjectsSelectionPage();
        addPage(projectSelectionPage);
        projectLocationPage = new ExportProjectsLocationPage();
        addPage(projectLocationPage);
    }
    
    @Override
    public boolean performFinish() {

        IExternalProjectType extType = Project.manager().getProjectTypeRegistry().getSlsProjProjectType();
        IExternalProjectExporter exportType = extType.getExportProjectType();
        File baseDir = projectLocationPage.getExportProjectLocation();

        // LinkedHashMap keeps the selection order, so projects export and their errors appear in
        // the order they were chosen.
        Map<IProject, IExportProjectDescriptor> projFiles = new LinkedHashMap<IProject, IExportProjectDescriptor>();
        for (IProject project : projectSelectionPage.getProjects()) {
            // Every descriptor points at the same base directory. The name and type are set on it
            // afterwards, before getExportedFile is asked for the target file.
            IExportProjectDescriptor exportDesc = new ExportProjectDescriptor(null, new Path(baseDir.getAbsolutePath()));
            exportDesc.setName(project.getName());
            exportDesc.setExtProjectType(extType);
            projFiles.put(project, exportDesc);
        }

        // collect export files that already exist and would be overwritten
        List<File> existFiles = new ArrayList<File>(1);
        for (IExportProjectDescriptor exportDesc : projFiles.values()) {
            if (exportDesc.getExportedFile().exists()) {
                existFiles.add(exportDesc.getExportedFile());
            }
        }
        if (!existFiles.isEmpty()) {
            // For example, with two existing files the message shows the header, then each path on
            // its own indented line, then the overwrite question.
            boolean overwrite = MessageDialog.openQuestion(getShell(), Messages.getString("ExportSLSProjectsWizard.titleOverwriteFiles"), //$NON-NLS-1$
                    Messages.getString("ExportSLSProjectsWizard.textFilesAlreadyExist") + "\n\n    " //$NON-NLS-1$ //$NON-NLS-2$
                            + TextUtils.catenateStrings(existFiles, "\n    ") + "\n\n" //$NON-NLS-1$ //$NON-NLS-2$
                            + Messages.getString("ExportSLSProjectsWizard.textOverwrite")); //$NON-NLS-1$
            if (!overwrite) {
                // Declining keeps the dialog open and nothing is written or created.
                return false;
            } else {
                for (File file : existFiles) {
                    // Read-only flags are cleared so the exporter can replace these files.
                    file.setWritable(true);
                }
            }
        }

        // the location page announces that a missing output location will be created
        baseDir.mkdirs();

        // Collects per-project failures. It stays OK only when nothing is added, so one failing
        // project does not stop the rest.
        MultiStatus status = new MultiStatus("com.pelnelio.ide.project.ui", 0, Messages.getString("ExportSLSProjectsWizard.messageProblemExportingProjects"), null); //$NON-NLS-1$ //$NON-NLS-2$
        for (Map.Entry<IProject, IExportProjectDescriptor> ent : projFiles.entrySet()) {
            try {
                IProjectHandle handle = Project.manager().getProjectHandle(ent.getKey());
                MapVariableLookup modelMapLookup = new MapVariableLookup();
                IProjectModel model = ProjectModelUtils.createExistingUserProjectModel(handle, modelMapLookup);
                // The model must be set on the descriptor before exportContents runs, because the
                // exporter works from the descriptor alone.
                ent.getValue().setProjectModel(model);
                exportType.exportContents(ent.getValue(), new NullProgressMonitor());
            } catch (CoreException ex) {
                status.add(ex.getStatus());
            }
        }
        
        if (!status.isOK()) {
            Activator.reporter.log(status);
            ErrorDialog.openError(getShell(), "Export Failed", "Problems when exporting projects", status); //$NON-NLS-1$ //$NON-NLS-2$
            // Returning false keeps the wizard open, even though projects without errors were
            // already written.
            return false;
        }

        return true;
    }
}
