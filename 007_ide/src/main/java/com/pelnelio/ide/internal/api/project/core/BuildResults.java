package com.pelnelio.ide.internal.api.project.core;

import com.pelnelio.ide.core.ScriptReferenced;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;

/**
 * This class represents the results of a build operation.
 * The BuildResults contains these categories of results:
 * 1) Any problems in the form of markers
 * 2) New, modified and deleted files resulting from the build
 *
 */
@ScriptReferenced
public class BuildResults {
	/**
	 * The lists start empty, never null, and the getters return these same lists. Callers record
	 * results by adding to them.
	 */
	private List<IMarker> problemMarkers = new ArrayList<IMarker>(1);
	private List<File> newFiles = new ArrayList<File>(1);
	private List<File> modifiedFiles = new ArrayList<File>(1);
	private List<File> deletedFiles = new ArrayList<File>(1);

	private IProject project;

	/**
	 * The project is stored as given, with no null check.
	 */
	public BuildResults(IProject project) {
		this.project = project;
	}

	/**
	 * Returns the Markers that were produced as a result of doing the build.
	 *
	 * Note that the markers are probably in Eclipse's workspace, so care should be taken to transfer the data out of the markers
	 * if the data is to be available long after the build completes.
	 *
	 *
	 */
	public List<IMarker> getProblemMarkers() {
		return problemMarkers;
	}

	public boolean anyErrors() {
		for(IMarker marker : problemMarkers) {
			// A marker with no severity attribute reads as 0, which is IMarker.SEVERITY_INFO, so
			// it never counts as an error. The loop stops at the first error.
			if(marker.getAttribute(IMarker.SEVERITY, IMarker.SEVERITY_INFO) == IMarker.SEVERITY_ERROR) {
				return true;
			}
		}
		return false;
	}

	public int numWarnings() {
		// Counts warnings only; errors and info markers are not included.
		int count = 0;
		for(IMarker marker : problemMarkers) {
			if(marker.getAttribute(IMarker.SEVERITY, IMarker.SEVERITY_INFO) == IMarker.SEVERITY_WARNING) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Returns the Files that were produced as a result of doing the build.
	 *
	 * Note that the Files are may not be in Eclipse's workspace, so you may need to copy the file to the workspace
	 * if that's where it's needed.
	 *
	 *
	 */
	public List<File> getNewFiles() {
		return newFiles;
	}

	/**
	 * Returns the Files that were modified as a result of doing the build.
	 *
	 * Note that the modifiedFiles are may not be in Eclipse's workspace, so you may need to copy the file to the workspace
	 * if that's where it's needed.
	 *
	 *
	 */
	public List<File> getModifiedFiles() {
		return modifiedFiles;
	}

	/**
	 * Returns the Files that were deleted as a result of doing the build.
	 *
	 * Note that the Files are may not be in Eclipse's workspace, so you may need to copy the file to the workspace
	 * if that's where it's needed.
	 *
	 *
	 */
	public List<File> getDeletedFiles() {
		return deletedFiles;
	}


	/**
	 * Returns the eclipse project that was built
	 *
	 */
	public IProject getProject () {
		return project;
	}
}
