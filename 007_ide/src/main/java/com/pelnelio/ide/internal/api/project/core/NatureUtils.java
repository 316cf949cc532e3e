package com.pelnelio.ide.internal.api.project.core;

import com.pelnelio.ide.internal.project.core.Activator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Adds, removes and checks natures in a project's description.
 */
public final class NatureUtils {

	private NatureUtils() {
	}

	/**
	 * Adds the nature to the project's description unless it is already there.
	 */
	public static void addNature(IProject project, String natureId, IProgressMonitor monitor) throws CoreException {
		IProjectDescription description = project.getDescription();
		List<String> natures = new ArrayList<String>(Arrays.asList(description.getNatureIds()));
		if (natures.contains(natureId)) {
			return;
		}
		natures.add(natureId);
		description.setNatureIds(natures.toArray(new String[natures.size()]));
		project.setDescription(description, monitor);
	}

	/**
	 * Removes the nature from the project's description if it is there.
	 */
	public static void removeNature(IProject project, String natureId, IProgressMonitor monitor) throws CoreException {
		IProjectDescription description = project.getDescription();
		List<String> natures = new ArrayList<String>(Arrays.asList(description.getNatureIds()));
		if (!natures.remove(natureId)) {
			return;
		}
		description.setNatureIds(natures.toArray(new String[natures.size()]));
		project.setDescription(description, monitor);
	}

	/**
	 * True when the project is open and its description lists the nature. A closed project or a
	 * failure reading the description gives false.
	 */
	public static boolean isNatureInProject(IProject project, String natureId) {
		if (project == null || !project.isOpen()) {
			return false;
		}
		try {
			return Arrays.asList(project.getDescription().getNatureIds()).contains(natureId);
		} catch (CoreException e) {
			Activator.reporter.logException(e);
			return false;
		}
	}
}
