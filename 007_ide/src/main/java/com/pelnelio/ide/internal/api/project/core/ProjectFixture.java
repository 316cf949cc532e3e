/*
 * Records what Eclipse reports after each build of one project and runs such builds on request.
 * initialize installs a workspace activity listener, waits for quiet, creates a fresh BuildResults
 * and registers a POST_BUILD listener. Each event flows through processResourceChangeEvent into
 * the delta visitor, then into the per-resource processResourceDelta, which tracks problem markers
 * and sorts files into new, deleted and modified lists. invokeBuild runs the build inside a
 * workspace operation, optionally guarded by a timeout job, then waits for activity to settle.
 * initialize must run before invokeBuild and cleanup, which dereference wsActivityListener.
 */
package com.pelnelio.ide.internal.api.project.core;

import com.pelnelio.ide.internal.api.core.HostUtils;
import com.pelnelio.ide.internal.api.core.URIUtils;
import com.pelnelio.ide.internal.api.project.core.utils.ProjectUtils;
import com.pelnelio.ide.internal.project.core.Activator;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Object used to monitor Eclipse builds of a project
 * using an {@link IResourceChangeListener}.  
 *
 */
public class ProjectFixture {
	/**
	 * Collector for files and markers seen in post-build deltas; null until initialize, replaced
	 * by a new instance on each initialize.
	 */
	private BuildResults    results;
	protected IProject           project;
	/**
	 * Kept so cleanup can unregister the exact instance that initialize added.
	 */
	private IResourceChangeListener listener;
	protected boolean				 debug;
	/**
	 * Set when processing a delta throws CoreException; this class only ever sets it to true, so
	 * one error stays visible for the rest of the run.
	 */
	protected boolean				 failed;
	/**
	 * Watched by the wait helpers in initialize, invokeBuild and cleanup; invokeBuild clears its
	 * fired flag before each build.
	 */
	private WorkspaceActivityListener wsActivityListener;

	/** Turns on printing of messages to standard out, for debugging. */
	public void setDebugging( boolean flag ) {
		this.debug = flag;
	}

	/** Initialize the fixture to monitor changes to the given project */ 
	public void initialize(IProject project) {
		if ( debug )
			System.out.println( "BuildFixture#initialize for " + project ); //$NON-NLS-1$
		this.project = project;
		// The listener is installed before waiting so the wait can observe the workspace becoming
		// quiet.
		this.wsActivityListener = WorkspaceActivityListenerUtils.installWorkspaceActivityListener();
		// The wait runs before results exist and before the change listener is registered, so
		// activity still settling from earlier work is not recorded.
		WorkspaceActivityListenerUtils.waitForWorkspaceSilence(wsActivityListener, 500);
		this.results = new BuildResults(project);
		// Thin adapter: it only logs when debugging and hands the event on;
		// processResourceChangeEvent does the work and can be overridden.
		listener = new IResourceChangeListener() {
			public void resourceChanged(IResourceChangeEvent ev) {
				if ( debug )
					System.out.println( "BuildFixture got resource change event: type = " + changeEventTypeName(ev.getType()) + //$NON-NLS-1$
							"; kind = " + buildKindName(ev.getBuildKind()) + //$NON-NLS-1$
							"; resource = " + ev.getResource() + //$NON-NLS-1$
							"; source = " + ev.getSource() );  //$NON-NLS-1$
				processResourceChangeEvent(ev);
			}
		};
		// With the POST_BUILD mask only post-build events arrive, so the debug output above always
		// shows type POST_BUILD.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(listener, IResourceChangeEvent.POST_BUILD);
	}

	/**
	 * The listener method cannot throw checked exceptions, so a failure is printed and recorded in
	 * failed instead of propagating.
	 */
	protected void processResourceChangeEvent( IResourceChangeEvent ev ) {
		try {
			this.processResourceDelta( ev.getDelta() );
		} catch ( CoreException e ) {
			e.printStackTrace();
			failed = true;
		}
	}

	/**
	 * Debug-only label for a build kind; unknown kinds print as their number, e.g. 99 becomes
	 * "99".
	 */
	protected String buildKindName(int kind) {
		switch ( kind ) {
		case IncrementalProjectBuilder.AUTO_BUILD: return "AUTO_BUILD"; //$NON-NLS-1$
		case IncrementalProjectBuilder.FULL_BUILD: return "FULL_BUILD"; //$NON-NLS-1$
		case IncrementalProjectBuilder.INCREMENTAL_BUILD: return "INCREMENTAL_BUILD"; //$NON-NLS-1$
		case IncrementalProjectBuilder.CLEAN_BUILD: return "CLEAN_BUILD"; //$NON-NLS-1$
		default: return Integer.toString(kind);
		}
	}

	/**
	 * Debug-only label for an event type; unmapped types fall back to the number.
	 */
	protected String changeEventTypeName(int type) {
		switch ( type ) {
		case IResourceChangeEvent.POST_BUILD: return "POST_BUILD"; //$NON-NLS-1$
		case IResourceChangeEvent.PRE_BUILD: return "PRE_BUILD"; //$NON-NLS-1$
		case IResourceChangeEvent.POST_CHANGE: return "POST_CHANGE"; //$NON-NLS-1$
		case IResourceChangeEvent.PRE_DELETE: return "PRE_DELETE"; //$NON-NLS-1$
		case IResourceChangeEvent.PRE_CLOSE: return "PRE_CLOSE"; //$NON-NLS-1$
		case IResourceChangeEvent.PRE_REFRESH: return "PRE_REFRESH"; //$NON-NLS-1$
		default: return Integer.toString(type);
		}
	}

	/**
	 * Walks the whole delta tree; returning true makes every child visited, so deltas under
	 * folders and the project still reach their files.
	 */
	protected void processResourceDelta(IResourceDelta delta) throws CoreException {
		try {
			delta.accept(new IResourceDeltaVisitor() {
				public boolean visit(IResourceDelta delta) throws CoreException {
					// Errors are caught per node so one bad resource does not stop the traversal
					// of its siblings and children.
					try {
						processResourceDelta(delta.getResource(), delta);
					} catch ( CoreException e ) {
						System.out.println( "... error: " + e ); //$NON-NLS-1$
						failed = true;
					}
					return true;
				}
			});
		} catch ( CoreException e ) {
			System.out.println( "... error: " + e ); //$NON-NLS-1$
			failed = true;
		}
	}

	/**
	 * Handles one node of the delta: markers first, then file bookkeeping.
	 */
	protected void processResourceDelta(IResource resource, IResourceDelta delta) throws CoreException {
		if ( debug ) {
			System.out.println( "BuildFixture#processResourceDelta for " + resource + ":" ); //$NON-NLS-1$ //$NON-NLS-2$
			System.out.println( "\tflags = " + resourceDeltaFlags( delta.getFlags() ) + //$NON-NLS-1$
					"; kind = " + resourceDeltaKind( delta.getKind() ) + //$NON-NLS-1$
					"; path = " + delta.getFullPath() ); //$NON-NLS-1$
		}

		// Update the markers of the resource if its markers changed
		if ( (delta.getKind() == IResourceDelta.ADDED || delta.getKind() == IResourceDelta.CHANGED) && 
			((delta.getFlags() & IResourceDelta.MARKERS) != 0) ) 
		{
			// Marker tracking runs before the file-only filter, so markers on folders and the
			// project are collected too.
			try {
				updateMarkers(resource);
			} catch (CoreException e) {
				e.printStackTrace();
				failed = true;
			}
		}

		// Only add regular files
		if ( (resource instanceof IFolder) || (resource instanceof IProject) || (resource instanceof IWorkspaceRoot) ) {
			if ( debug ) 
				System.out.println( "\tignoring -- only want files" ); //$NON-NLS-1$
			return;
		}
		
		File file;
		// getLocation is null when the resource has no local file system path; the location URI is
		// then converted instead, and a failed conversion becomes a CoreException that the visitor
		// records in failed.
		IPath loc = resource.getLocation();
		if ( loc == null ) {
			try {
				file = URIUtils.toFileWithRelative(resource.getLocationURI());
			} catch ( IOException e ) {
				throw Activator.reporter.newCoreException( "failed to find " + resource, e ); //$NON-NLS-1$
			}
		} else {
			file = loc.toFile();
		}

		// A CHANGED delta counts only when content, type, replacement or local-change flags are
		// set; with flags = MARKERS alone the markers are updated but no file is recorded.
		if ( delta.getKind() == IResourceDelta.ADDED ) {
			// the resource has been added
			results.getNewFiles().add( file );
		} else if ( delta.getKind() == IResourceDelta.REMOVED ) {
			// the resource has been removed
			results.getDeletedFiles().add( file );
		} else if ( (delta.getKind() == IResourceDelta.CHANGED) && 
			((delta.getFlags() & (IResourceDelta.CONTENT | IResourceDelta.TYPE | IResourceDelta.REPLACED | IResourceDelta.LOCAL_CHANGED)) != 0) ) 
		{
			// the resource has changed in some way
			results.getModifiedFiles().add( file );
		}
	}

	/**
	 * Debug-only label for a delta kind; unknown kinds print as their number.
	 */
	private String resourceDeltaKind(int kind) {
		switch ( kind ) {
		case IResourceDelta.ADDED: return "ADDED"; //$NON-NLS-1$
		case IResourceDelta.REMOVED: return "REMOVED"; //$NON-NLS-1$
		case IResourceDelta.CHANGED: return "CHANGED"; //$NON-NLS-1$
		case IResourceDelta.ADDED_PHANTOM: return "ADDED_PHANTOM"; //$NON-NLS-1$
		case IResourceDelta.REMOVED_PHANTOM : return "REMOVED_PHANTOM"; //$NON-NLS-1$
		default: return Integer.toString(kind);
		}
	}

	/**
	 * Builds a comma-separated list of set flag names in the fixed order of the calls below;
	 * CONTENT|MARKERS gives "CONTENT,MARKERS", and no set flags give "".
	 */
	private String resourceDeltaFlags(int flags) {
		StringBuilder  b = new StringBuilder();

		appendWithCommaIf( b, flags, IResourceDelta.CONTENT, "CONTENT" ); //$NON-NLS-1$
		appendWithCommaIf( b, flags, IResourceDelta.MOVED_FROM, "MOVED_FROM" ); //$NON-NLS-1$
		appendWithCommaIf( b, flags, IResourceDelta.MOVED_TO, "MOVED_TO" ); //$NON-NLS-1$
		appendWithCommaIf( b, flags, IResourceDelta.COPIED_FROM, "COPIED_FROM" ); //$NON-NLS-1$
		appendWithCommaIf( b, flags, IResourceDelta.OPEN, "OPEN" ); //$NON-NLS-1$
		appendWithCommaIf( b, flags, IResourceDelta.TYPE, "TYPE" ); //$NON-NLS-1$
		appendWithCommaIf( b, flags, IResourceDelta.SYNC, "SYNC" ); //$NON-NLS-1$
		appendWithCommaIf( b, flags, IResourceDelta.MARKERS, "MARKERS" ); //$NON-NLS-1$
		appendWithCommaIf( b, flags, IResourceDelta.REPLACED, "REPLACED" ); //$NON-NLS-1$
		appendWithCommaIf( b, flags, IResourceDelta.DESCRIPTION, "DESCRIPTION" ); //$NON-NLS-1$
		appendWithCommaIf( b, flags, IResourceDelta.ENCODING, "ENCODING" ); //$NON-NLS-1$
		appendWithCommaIf( b, flags, IResourceDelta.LOCAL_CHANGED, "LOCAL_CHANGED" ); //$NON-NLS-1$
		appendWithCommaIf( b, flags, IResourceDelta.DERIVED_CHANGED, "DERVIED_CHANGED" ); //$NON-NLS-1$

		return b.toString();
	}

	/**
	 * A comma goes in only when the builder already holds text, so the first name has no leading
	 * comma.
	 */
	private void appendWithCommaIf(StringBuilder b, int flags, int code, String name) {
		if ( (flags & code) != 0 ) {
			if ( b.length() > 0 ) 
				b.append( ',' );
			b.append(name);
		}
	}

	/**
	 * Finds markers of every type, subtypes included, on this resource only (depth zero), and adds
	 * each one the list does not already contain.
	 */
	private void updateMarkers(IResource resource) throws CoreException {
		IMarker[] markers = resource.findMarkers(null, true, IResource.DEPTH_ZERO);
		List<IMarker> problems = this.results.getProblemMarkers();
		for ( IMarker m : markers ) {
			if ( ! problems.contains(m) ) {
				if ( debug ) System.out.println( MarkerUtils.markerToString(m) );
				problems.add(m);
			}
		}

		// Remove any markers that no longer exist
		Iterator<IMarker> it = problems.iterator();
		while ( it.hasNext() ) {
			IMarker m = it.next();
			if ( ! m.exists() ) 
				it.remove();
		}
	}

	/**
	 * Watchdog scheduled by invokeBuild with the build timeout as its delay; it runs only if not
	 * cancelled in time, logs an error and force-kills make processes.
	 */
	private class CancelMakeJob extends Job {
		public CancelMakeJob() {
			super("CancelMakeJob"); //$NON-NLS-1$
		}

		protected IStatus run(IProgressMonitor monitor) {
			Activator.reporter.logError( "Build hung. Killing make processes." );		 //$NON-NLS-1$
			// Windows uses taskkill with /T so child processes are killed too; other hosts use
			// killall -9.
			if (HostUtils.isWindows()) {
				try {
					Runtime.getRuntime().exec("taskkill /F /IM make.exe /T");				 //$NON-NLS-1$
				} catch (IOException e) {
					Activator.reporter.logException(e);
				}
			}  else {
				try {
					Runtime.getRuntime().exec("killall -9 make");				 //$NON-NLS-1$
				} catch (IOException e) {
					Activator.reporter.logException(e);
				}
			} 
			// Reports OK even if the kill command failed; failures are only logged.
			return new Status( IStatus.OK, Activator.ID, "normal completion" ); //$NON-NLS-1$
		}
	}

	/** Invokes the build on the project as a workspace operation. */
	public void invokeBuild(final int kind, IProgressMonitor monitor) throws CoreException {
		// The fired flag is cleared before the build starts, so afterwards it reflects only what
		// happened from here on.
		wsActivityListener.fired = false;
		IWorkspaceRunnable r = new IWorkspaceRunnable() {
			public void run(IProgressMonitor monitor) throws CoreException {
				// The 100 units are split 10 for the clean and 90 for the build; other kinds skip
				// the clean, and done closes out the unused units.
				monitor.beginTask("", 100); //$NON-NLS-1$
				// A full build is preceded by a clean build, and cancellation is checked between
				// the two so the full build is skipped once cancelled.
				if (kind == IncrementalProjectBuilder.FULL_BUILD) {
					project.build(IncrementalProjectBuilder.CLEAN_BUILD, new SubProgressMonitor(monitor, 10));
					if (monitor.isCanceled()) {
						throw new CoreException(Status.CANCEL_STATUS);
					}
				}
				project.build(kind, new SubProgressMonitor(monitor, 90));
				monitor.done();
			}
		};
		// A timeout of -1 means no watchdog is scheduled.
		long makeTimeoutInMillis = ProjectUtils.getBuildTimeout();
		Job job = null;
		if (makeTimeoutInMillis != -1) {
			job = new CancelMakeJob();
			job.schedule(makeTimeoutInMillis);
		}
		try {
			ResourcesPlugin.getWorkspace().run(r, monitor);
		} finally {
			if (job != null) {
				job.cancel();
			}
		}

		// Non-clean builds wait for activity followed by silence with a limit of 8000; clean
		// builds only wait for silence with a limit of 2000.
		if ( kind != IncrementalProjectBuilder.CLEAN_BUILD )
			WorkspaceActivityListenerUtils.waitForWorkspaceActivityAndSilence(wsActivityListener, 8000);
		else 
			WorkspaceActivityListenerUtils.waitForWorkspaceSilence(wsActivityListener, 2000);
	}

	/** Invokes the build on the project as a workspace operation. */
	public void invokeBuild(int kind) throws CoreException {
		// Convenience overload that builds without progress reporting.
		invokeBuild( kind, new NullProgressMonitor() );
	}

	/**
	 * Waits for the workspace to settle before unregistering both listeners, so trailing build
	 * events are still recorded; results remain readable afterwards.
	 */
	public void cleanup() throws CoreException {
		WorkspaceActivityListenerUtils.waitForWorkspaceSilence(wsActivityListener, 1000);
		WorkspaceActivityListenerUtils.removeWorkspaceActivityListener(wsActivityListener);
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(listener);
	}

	/** Returns the current build results */
	public BuildResults getResults() {
		// This is the same object the listener keeps filling, so its contents can still change
		// until cleanup.
		return results;
	}
}
