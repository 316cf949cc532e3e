/*
 * Finds which registered project type fits a project, builds that type's project handle and caches
 * it per project name. Each cached handle is tagged with a generation number that is also kept as
 * a session property on the project; flushHandle advances a class-wide counter and stores it on
 * the project, so older handles stop matching and are rebuilt on the next lookup. Listeners are
 * told about build configuration changes, and the kit, part, SDK, toolchain, stock configuration
 * and module managers given at construction are exposed through getAdapter.
 */
package com.pelnelio.ide.internal.project.core;

import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.core.IWriteableDescriptor;
import com.pelnelio.ide.internal.api.core.AdapterUtils;
import com.pelnelio.ide.internal.api.core.ListenerList;
import com.pelnelio.ide.internal.api.kit.core.IKitManager;
import com.pelnelio.ide.internal.api.kit.core.Kit;
import com.pelnelio.ide.internal.api.part.core.manager.IPartManager;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.internal.api.project.core.IBuildConfiguration;
import com.pelnelio.ide.internal.api.project.core.IProjectHandle;
import com.pelnelio.ide.internal.api.project.core.IProjectManager;
import com.pelnelio.ide.internal.api.project.core.IProjectManagerListener;
import com.pelnelio.ide.internal.api.project.core.IProjectType;
import com.pelnelio.ide.internal.api.project.core.IProjectTypeRegistry;
import com.pelnelio.ide.internal.api.project.core.modules.IModuleManager;
import com.pelnelio.ide.internal.api.project.core.modules.Module;
import com.pelnelio.ide.internal.api.sdk.core.ISDKManager;
import com.pelnelio.ide.internal.api.sdk.core.SDK;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchainManager;
import com.pelnelio.ide.internal.api.toolchain.core.Toolchain;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.IStockConfigurationManager;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.StockConfiguration;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.WeakHashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;

public class ProjectManager implements IProjectManager {


	/**
	 * Session-property key holding the project's current generation; session properties live only
	 * in memory, so generations start over each session.
	 */
	private static final QualifiedName PROJECT_GENERATION_QN = new QualifiedName(Activator.ID, "generation");
	/**
	 * Class-wide counter shared by every instance; read and advanced only while holding the
	 * ProjectManager class lock.
	 */
	private static int gGeneration = 0;
	/**
	 * Handle property name storing the generation the handle was built for.
	 */
	private static String GENERATION = "generation";
	/**
	 * When true, prints cache hits, misses and flushes to standard output.
	 */
	private static boolean DEBUG = false;

	private ListenerList<IProjectManagerListener> projectManagerListeners = new ListenerList<IProjectManagerListener>();

	private IProjectTypeRegistry projectTypeRegistry;
	private IToolchainManager toolchainManager;
	private IKitManager kitManager;
	private IPartManager partManager;
	private ISDKManager sdkManager;
	private IStockConfigurationManager stockManager;
	
	

	/**
	 * Production wiring: takes each collaborating manager from its own static accessor and passes
	 * no filter.
	 */
	public static ProjectManager create( ) {
		return new ProjectManager(null,
				Kit.manager(), Part.manager(),
				SDK.manager(),
				Toolchain.manager(),
				StockConfiguration.manager(),
				Module.manager());
	}

	//for testing
	public static ProjectManager createForTesting(IKitManager kitManager, IPartManager partManager, ISDKManager sdkManager, 
			IToolchainManager toolchainManager, IStockConfigurationManager stockManager, IModuleManager moduleManager) {
		return new ProjectManager(null,kitManager, partManager, sdkManager, toolchainManager, stockManager, moduleManager);
	}	
	
	
	/**
	 * Constructor used internally or for testing.
	 */
	public ProjectManager(ITypedFilter<IConfigurationElement> filter, IKitManager kitManager,
			IPartManager partManager, ISDKManager sdkManager,
			IToolchainManager toolchainManager, IStockConfigurationManager stockManager,
			IModuleManager moduleManager) {
		this.kitManager = kitManager;
		this.partManager = partManager;
		this.sdkManager = sdkManager;
		this.toolchainManager = toolchainManager;
		this.stockManager = stockManager;
		this.moduleManager = moduleManager;

		// The filter goes only to the project type registry built here.
		projectTypeRegistry = new ProjectTypeRegistry(filter);
	}

	@Override
	public IBuildConfiguration getActiveBuildConfiguration(IProject project) throws CoreException {
		// Example: a closed project fails here before any handle lookup, with its name, or <null>,
		// in the message.
		if (project == null || !project.exists() || !project.isOpen()) {
			throw Activator.reporter.newCoreException("Cannot fetch build configuration for nonexistent or closed project " + ((project != null) ? project.getName() : "<null>"));
		}

		IBuildConfiguration configuration = null;

		IProjectHandle handle = getProjectHandle(project);
		// Reached when no project type reports positive applicability.
		if (handle == null) {
			throw Activator.reporter.newCoreException("This project is not a recognized project");
		}
		configuration = handle.getCurrentConfiguration();
		if (configuration == null) {
			throw Activator.reporter.newCoreException("Cannot determine current build configuration for " + handle);
		}

		return configuration;
	}

	/**
	 * Calculate the 'applicability' for a choice/match against a project or a URI or any other element.
	 * Choices with applicability <= 0.0 are discarded and the rest are returned in decreasing order.
	 *
	 * @param elements
	 * @param projectOrLocation
	 * @param calculator
	 * @return a sorted map (in descending order) of applicability and matching elements
	 */
	private <T, U> SortedMap<Double, T> measureApplicability(T[] elements, U projectOrLocation, IApplicabilityCalculator<T, U> calculator) {
		// Keys compare in reverse, so iteration runs from highest applicability to lowest: 0.8
		// comes before 0.5. Elements with equal applicability share one key, and the later element
		// in the array replaces the earlier.
		SortedMap<Double, T> matches = new TreeMap<Double, T>(new Comparator<Double>() {
			@Override
			public int compare(Double o1, Double o2) {
				// signum turns any difference, however small, into -1, 0 or 1 before the int cast,
				// so 0.8 minus 0.7 does not truncate to zero.
				return (int) Math.signum(o2 - o1);
			}
		});

		// A null project or location yields an empty map.
		if (projectOrLocation != null) {
			for (T e : elements) {
				try {
					double applicability = calculator.getApplicability(e, projectOrLocation);
					if (applicability > 0.0) {
						matches.put(applicability, e);
					}
				} catch (Exception ex) {
					Activator.reporter.logError("error checking project type", ex);
				}
			}
		}

		return matches;
	}

	@Override
	public IProjectType[] getProjectTypes(final IProject project) {
		SortedMap<Double, IProjectType> matches = measureApplicability(projectTypeRegistry.getAllProjectTypes(), project, new IApplicabilityCalculator<IProjectType, IProject>() {
			@Override
			public double getApplicability(IProjectType element, IProject project) throws CoreException {
				return element.getApplicability(project);
			}
		});

		// values() follows the descending key order, so index 0 holds the best match.
		return matches.values().toArray(new IProjectType[matches.size()]);
	}

	@Override
	public IProjectType getProjectType(final IProject project) {
		IProjectType[] types = getProjectTypes(project);
		// null when no type applies.
		return (types.length == 0) ? null : types[0];
	}

	@Override
	public IProjectHandle getProjectHandle(String projectName) {
		return getProjectHandle(ResourcesPlugin.getWorkspace().getRoot().getProject(projectName));
	}

	/**
	 * Keyed by project name and shared by all instances; a hit is used only if it came from this
	 * manager and carries the project's current generation.
	 */
	private static Map<String, IProjectHandle> cachedHandles = new WeakHashMap<String, IProjectHandle>();

	@Override
	public IProjectHandle getProjectHandle(IProject project) {
		if (project == null) {
			return null;
		}

		Integer generation = null;
		try {
			// A failed read is treated like a missing property.
			generation = (Integer) project.getSessionProperty(PROJECT_GENERATION_QN);
		} catch (CoreException e) {

		}
		IProjectHandle cached;
		synchronized (ProjectManager.class) {
			if (generation == null) {
				// A project with no stored generation takes the next counter value; it is written
				// to the project only on the caching path below.
				generation = ++gGeneration;
			}
			cached = cachedHandles.get(project.getName());
		}
		if (cached != null) {
			// We must always check to see if the handle generation matches.
			// This is the case when the project configuration changes.
			if (cached.getProjectManager() != this || !generation.equals(cached.getProperty(GENERATION))) {
				cached = null;
			}
		}

		if (cached == null) {
			if (DEBUG) {
				System.out.println("Fetching handle for " + project.getName() + ":" + generation);
			}
			IProjectType[] projectTypes = getProjectTypes(project);
			if (projectTypes.length == 0) {
				cached = null;
			} else {
				// The highest-ranked type builds the handle; this runs outside the lock, so a
				// flush can happen meanwhile.
				cached = projectTypes[0].createProjectHandle(this, project);
			}
			synchronized (ProjectManager.class) {
				Object current = null;
				try {
					current = project.getSessionProperty(PROJECT_GENERATION_QN);
				} catch (CoreException e) {

				}
				// A project generation that moved on while the handle was built means it was
				// flushed meanwhile, so this handle is not cached.
				if (current == null || current.equals(generation)) {
					// Example: this lookup read generation 3 and flushHandle then stored 4, so 4
					// differs from 3 and this put is skipped; the handle is still returned, but
					// the next lookup rebuilds.
					cachedHandles.put(project.getName(), cached);
					// The handle must be an IWriteableDescriptor to carry its generation tag,
					// which the cache check compares with the project's session property.
					if (cached != null) {
						((IWriteableDescriptor)cached).setProperty(GENERATION, generation);
					}
					try {
						// Session properties can only be set on existing, open projects
						if (project.exists() && project.isOpen()) {
							project.setSessionProperty(PROJECT_GENERATION_QN, generation);
						}
					} catch (CoreException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			if (DEBUG) {
				System.out.println("Fetched cached handle for " + project.getName() + ":" + generation);
			}
		}

		return cached;
	}

	@Override
	public IProjectHandle[] getAllProjectHandles() {
		List<IProjectHandle> all = new ArrayList<IProjectHandle>(1);

		// Builds or fetches a handle for every workspace project, leaving out projects that no
		// type applies to.
		for (IProject proj : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			IProjectHandle handle = getProjectHandle(proj);
			if (handle != null) {
				all.add(handle);
			}
		}

		return all.toArray(new IProjectHandle[all.size()]);
	}


	/**
	 * Returns the job unscheduled; the caller must schedule it.
	 */
	public static WorkspaceJob getProjectHandleSaveWorkspaceJob(final IProjectHandle projectHandle) {
		final IProject project = projectHandle.getProject();
		WorkspaceJob job = new WorkspaceJob("Saving project description " + project.getName()) {
			@Override public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
				projectHandle.save(monitor);
				return Status.OK_STATUS;
			}
		};
		// A project's parent is the workspace root, so the save cannot run alongside jobs whose
		// rules touch any workspace resource.
		job.setRule(project.getParent());

		return job;
	}

	@Override
	public void fireBuildConfigurationChanged(final IProjectHandle projectHandle, final IBuildConfiguration oldBuildConfiguration, final IBuildConfiguration newBuildConfiguration) {
		projectManagerListeners.fire(new ListenerList.IFire<IProjectManagerListener>() {

			@Override
			public void fire(IProjectManagerListener listener) {
				listener.buildConfigurationChanged(projectHandle, oldBuildConfiguration, newBuildConfiguration);
			}
		});
	}

	@Override
	public void fireCurrentBuildConfigurationChanged(final IProjectHandle projectHandle, final String prevId, final String curId) {
		// Flushing first means a listener that looks up the handle during the event gets a freshly
		// built one rather than the cached one.
		flushHandle(projectHandle);

		projectManagerListeners.fire(new ListenerList.IFire<IProjectManagerListener>() {

			@Override
			public void fire(IProjectManagerListener listener) {
				listener.activeBuildConfigurationChanged(projectHandle, prevId, curId);
			}
		});
	}

	@Override
	public void addListener(IProjectManagerListener listener) {
		projectManagerListeners.add(listener);
	}

	@Override
	public void removeListener(IProjectManagerListener listener) {
		projectManagerListeners.remove(listener);
	}

	@Override
	public IProjectTypeRegistry getProjectTypeRegistry() {
		return projectTypeRegistry;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final <T> T getTypedAdapter(Class<T> klass) {
		return (T) getAdapter(klass);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Object getAdapter(Class adapter) {
		// Managers held by this instance are returned directly;
		// anything else is delegated to AdapterUtils.
		if (adapter.equals(IKitManager.class)) {
			return kitManager;
		} else if (adapter.equals(IPartManager.class)) {
			return partManager;
		} else if (adapter.equals(ISDKManager.class)) {
			return sdkManager;
		} else if (adapter.equals(IToolchainManager.class)) {
			return toolchainManager;
		} else if (adapter.equals(IStockConfigurationManager.class)) {
			return stockManager;
		} else if (adapter.equals(IModuleManager.class)) {
			return moduleManager;
		}

		return AdapterUtils.getAdapter(this, adapter);
	}

	/**
	 * Drops the cached handle and moves the project to a new generation, so any handle tagged with
	 * an older one is ignored and a lookup still in progress does not cache its result. Example:
	 * the counter goes from 7 to 8 and 8 is stored on the project.
	 */
	@Override
	public synchronized void flushHandle(IProjectHandle handle) {
		if (handle == null) {
			return;
		}
		synchronized (ProjectManager.class) {
			cachedHandles.remove(handle.getName());
			gGeneration++;
			try {
				// Session properties can only be set on existing, open projects
				if (handle.getProject().exists() && handle.getProject().isOpen()) {
					handle.getProject().setSessionProperty(PROJECT_GENERATION_QN, gGeneration);
				}
			} catch (CoreException e) {
				e.printStackTrace();
			}
			if (DEBUG) {
				System.out.println("Incrementing generation of " + handle.getName() + " to " + gGeneration + "; cachedHandles.size=" + cachedHandles.size());
			}
		}
	}

	/**
	 * Returned by getAdapter for IModuleManager; set only by the constructor.
	 */
	private IModuleManager moduleManager;

	/**
	 * Applicability calculator, which takes an element + a project or a URI and returns the calculated applicability,
	 * or throws an exception during the calculations.
	 *
	 * @param <T>
	 *            type of elements the applicability is calculated for
	 * @param <U>
	 *            either a project or a URI
	 */
	interface IApplicabilityCalculator<T, U> {

		/**
		 * Values of zero or less mean the element does not apply; measureApplicability drops them
		 * and logs any exception.
		 */
		double getApplicability(T element, U projectOrLocation) throws Exception;
	}
}
