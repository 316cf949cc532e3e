/*
 * Base for a project handle: it binds an Eclipse project and its type to a project descriptor and
 * manages project defined modules, which are model files kept in the project's ".pdm" folder. The
 * constructor wires the manager and type into the descriptor and loads the modules. persist writes
 * the modules back and then asks the manager to flush the handle. setup drives the setup of every
 * build configuration against a project model, and save gathers problems into a status that is
 * logged.
 */
package com.pelnelio.ide.internal.api.project.core;

import com.pelnelio.ide.internal.api.core.BaseDescriptorEntity;
import com.pelnelio.ide.internal.api.core.ExceptionUtils;
import com.pelnelio.ide.internal.api.project.core.engine.IProjectModel;
import com.pelnelio.ide.internal.api.project.core.engine.ProjectModelModuleUtils;
import com.pelnelio.ide.internal.api.project.core.model.MProject;
import com.pelnelio.ide.internal.project.core.Activator;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubProgressMonitor;

public abstract class BaseProjectHandle extends BaseDescriptorEntity<IProjectDescriptor> implements IProjectHandle {

    protected final IProject project;
    private final IProjectType projectType;
    protected IProjectManager manager;
    protected ProjectDescriptor projDesc;
    /**
     * Modules held in memory: loadPDMs fills the list, addProjectDefinedModule appends to it and
     * writePDMs writes it out.
     */
    protected List<MProject> projectDefinedModules;
    /**
     * First write failure of the current persist call; it is reset at the start of the call and
     * rethrown at its end.
     */
    private CoreException pdmWriteError;

    public BaseProjectHandle(IProjectManager manager, IProjectDescriptor projectDesc, IProject project, IProjectType projectType) {
        super(projectDesc, Activator.ID);
        this.manager = manager;
        // The manager is stored before this check, but a null project or type still aborts
        // construction.
        if (project == null || projectType == null) {
            throw new NullPointerException();
        }
        this.project = project;
        this.projectType = projectType;
        projectDefinedModules = new ArrayList<MProject>();
        // The descriptor must be a ProjectDescriptor, otherwise the cast throws.
        projDesc = (ProjectDescriptor)getDescriptor();
        projDesc.setProjectManager(manager);
        projDesc.setProjectType(projectType);
        // load() runs inside the constructor, so an override runs before subclass constructors
        // finish and must not rely on subclass fields.
        load();
    }

    protected void load() {
        loadPDMs();
    }

    protected void loadPDMs() {
        // Cleared first so that reloading never duplicates entries.
        projectDefinedModules.clear();
        if (project == null) {
            return;
        }
        IFolder pdmFolder = project.getFolder(".pdm");
        if (!pdmFolder.exists()) {
            // all is well
            return;
        }
        IResource[] resources;
        try {
            resources = pdmFolder.members();
        } catch (CoreException ex) {
            Activator.reporter.logError("Failed to read project defined modules in project " + getName(), ex);
            return;
        }
        for (IResource pdm : resources) {
            // Loads only existing resources named *.slsproj, such as "app.slsproj" but not
            // "app.txt". A module that fails to load is logged and skipped, and the rest still
            // load.
            if (pdm.exists() && pdm.getName().endsWith(".slsproj")) {
                try {
                    MProject proj = ProjectModelModuleUtils.loadMProjectModel(pdm.getLocationURI());
                    projectDefinedModules.add(proj);
                } catch (CoreException ex) {
                    Activator.reporter.logError("Failed to load project defined module" + pdm.getName() + " in project " + getName(), ex);
                }
            }
        }
    }

    @Override
    public void persist(IProgressMonitor monitor) throws CoreException {
        pdmWriteError = null;
        // The flush always runs, even after a module write has failed; only then is the first
        // recorded failure thrown.
        writePDMs(new SubProgressMonitor(monitor, 1));
        manager.flushHandle(this);
        if (pdmWriteError != null) {
            throw pdmWriteError;
        }
    }


    protected void writePDMs(IProgressMonitor monitor) {
        // With no modules, nothing is written and no folder is created.
        if (projectDefinedModules.size() == 0) {
            return;
        }
        IFolder pdmFolder = project.getFolder(".pdm");
        if (!pdmFolder.exists()) {
            try {
                pdmFolder.create(true, true, new SubProgressMonitor(monitor, 1));
            } catch (CoreException ex) {
                Activator.reporter.logError("Failed to write project defined modules", ex);
                // Writing carries on after a folder failure; the later file failures are logged
                // too, but the folder error stays the recorded one.
                pdmWriteError = ex;
            }
        }
        monitor = new SubProgressMonitor(monitor, projectDefinedModules.size());
        for (MProject pdm : projectDefinedModules) {
            try {
                // Each module is stored as its name plus ".slsproj", and an existing file is
                // overwritten. A failure in one file does not stop the others, and only the first
                // failure is kept.
                IFile file = pdmFolder.getFile(pdm.getName() + ".slsproj");
                String projStr = ProjectModelModuleUtils.storeMProjectModel(pdm);
                BufferedInputStream bis = new BufferedInputStream(new ByteArrayInputStream(projStr.getBytes()));
                if (!file.exists()) {
                    file.create(bis, true, monitor);
                } else {
                    file.setContents(bis, true, true, monitor);
                }
                monitor.worked(1);
            } catch (CoreException ex) {
                Activator.reporter.logError("Failed to write project defined module " + pdm.getName(), ex);
                if (pdmWriteError == null) {
                    pdmWriteError = ex;
                }
            }
        }
        monitor.done();
    }


    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Identity is the project name and project type id on top of the inherited state, which
        // matches equals.
        result = prime * result + ((project == null) ? 0 : project.getName().hashCode());
        result = prime * result + ((projectType == null) ? 0 : projectType.getId().hashCode());
        return result;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        BaseProjectHandle other = (BaseProjectHandle) obj;
        if (project == null) {
            if (other.project != null)
                return false;
        } else if (!project.getName().equals(other.project.getName()))
            return false;
        if (projectType == null) {
            if (other.projectType != null)
                return false;
        } else if (!projectType.getId().equals(other.projectType.getId()))
            return false;
        return true;
    }


    @Override
    public IProjectManager getProjectManager() {
        return manager;
    }

    protected String getDefaultPropertyScope() {
        return "project";
    }

    @Override
    public IProject getProject() {
        return project;
    }

    @Override
    public IProjectType getProjectType() {
        return projectType;
    }

    @Override
    public MProject[] getProjectDefinedModules() {
        // Returns a new array, so changes a caller makes to it do not touch the list.
        return projectDefinedModules.toArray(new MProject[0]);
    }

    @Override
    public void addProjectDefinedModule(MProject project) {
        projectDefinedModules.add(project);
    }

    protected String getId(IBuildConfigurationDescriptor data) {
        int index = -1;
        // The candidate id starts as the descriptor id plus "." plus the current millis. Each
        // clash raises index from -1 upward and retries with "#index": with "cfg.1000" taken and
        // "cfg.1000#0" free, the result is "cfg.1000#0". After 100 clashes the method throws.
        String idBase = data.getId() + "." + System.currentTimeMillis();
        String id = idBase;
        IBuildConfiguration[] buildConfigurations = getBuildConfigurations();
        for (; index < 100; ) {
            boolean isUnique = true;
            for (IBuildConfiguration configuration : buildConfigurations) {
                if (configuration.getId().equals(id)) {
                    ++index;
                    isUnique = false;
                    break;
                }
            }
            if (isUnique) {
                break;
            }
            id = idBase + "#" + index;
        }
        if (index >= 100) {
            throw new IllegalStateException("Too many non-unique build configurations");
        }
        try {
            // The 1 ms pause moves the clock on before the next call builds its base.
            Thread.sleep(1);
        } catch (InterruptedException e) {
        }
        return id;
    }

    @Override
    public void setup(IProjectModel projectModel, IProgressMonitor monitor) throws CoreException {
        IBuildConfiguration[] configs = getBuildConfigurations();
        // One unit per configuration plus one spare, which done() completes.
        monitor.beginTask("Setting up " + getLabel(), configs.length + 1);
        for (IBuildConfiguration config : configs) {
            config.setup(projectModel, new SubProgressMonitor(monitor, 1));
            // Cancellation is checked only after each configuration, so a configuration that has
            // started always finishes first.
            if (monitor.isCanceled()) {
                throw new OperationCanceledException();
            }
        }
        monitor.done();
    }

	@Override
	public void save(IProgressMonitor monitor) throws CoreException {
        // Problems are collected and logged instead of thrown
        MultiStatus status = new MultiStatus(Activator.ID, 0, "Problems saving project " + project.getName(), ExceptionUtils.newMinimalStackException());
        try {
            // Hands off to the save(MultiStatus, IProgressMonitor) overload. The finally block
            // logs whatever it gathered even when it throws, and the exception still propagates.
            save(status, monitor);
        } finally {
            if (!status.isOK()) {
            	Activator.reporter.log(status);
            }
        }
	}
}
