/*
 * Callback pair for registering and removing option groups, both without arguments.
 */
package com.pelnelio.ide.internal.api.project.core.model.options;

public interface IGenericBuildOptionsProvider
{
	public abstract void registerGroups();

	public abstract void removeGroups();
}
