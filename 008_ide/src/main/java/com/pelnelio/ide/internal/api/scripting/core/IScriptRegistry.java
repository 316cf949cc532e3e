/*
 * Declares the registry of IScript descriptors on top of IRegistry, with lookups by path or
 * language and by file extension.
 */
package com.pelnelio.ide.internal.api.scripting.core;

import com.pelnelio.ide.internal.api.core.manager.IRegistry;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * This allows access to the script engines and manages them
 * 
 */
public interface IScriptRegistry extends IRegistry<IScript>
{

	/**
	 * ScriptUtils.callScript passes a null language, so the lookup there relies on the path alone.
	 */
	public IScript getScriptByPathOrLanguage(IPath path, String language) throws CoreException;

	public IScript findByExtension(String extension);

	public IScript createDescriptor(MDescriptor entity);
}
