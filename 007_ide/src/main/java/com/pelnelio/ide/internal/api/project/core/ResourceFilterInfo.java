/*
 * Captures the type and matcher description of an Eclipse resource filter once, at construction,
 * and returns those stored values afterwards without consulting the filter description again.
 */
package com.pelnelio.ide.internal.api.project.core;

import com.pelnelio.ide.internal.api.project.core.model.IResourceFilterInfo;

import org.eclipse.core.resources.FileInfoMatcherDescription;
import org.eclipse.core.resources.IResourceFilterDescription;

/** Tracks the properties of a file filtering rule */
public class ResourceFilterInfo implements IResourceFilterInfo {
	protected int type;
	protected FileInfoMatcherDescription matcher;

	public ResourceFilterInfo(IResourceFilterDescription descr) {
		this.type = descr.getType();
		this.matcher = descr.getFileInfoMatcherDescription();
	}

	public int getType() {
		return type;
	}
	
	public FileInfoMatcherDescription getMatcher() {
		return matcher;
	}
}
