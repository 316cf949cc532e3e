/*
 * Answers property-test expressions about the project that owns a receiver object; only hasNature
 * is evaluated, true when that project has the nature named by the expected value.
 */
package com.pelnelio.ide.internal.project.core;

import com.pelnelio.ide.internal.api.project.core.NatureUtils;
import com.pelnelio.ide.internal.api.project.core.WorkspaceUtils;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * The {@link ProjectPropertyTester} class implements project property tests,
 * currently the "hasNature" property.
 *
 */
public class ProjectPropertyTester extends PropertyTester {
	
	protected IProject getProject( Object receiver ) {
		// Receivers that resolve to no workspace resource give null, which makes test return
		// false.
		IResource rsrc = WorkspaceUtils.getResourceFromObject(receiver);
		return (rsrc != null) ? rsrc.getProject() : null;
	}
	
	@Override
	public boolean test( Object receiver, String property, Object[] args, Object expectedValue ) {
		IProject project = getProject(receiver);
		if (project != null) {
			// A missing expected value, or any other property name, also answers false.
			if (property.equals("hasNature") && (expectedValue != null)) {
				return NatureUtils.isNatureInProject(project, expectedValue.toString());
			}
		}
		return false;
	}
}
