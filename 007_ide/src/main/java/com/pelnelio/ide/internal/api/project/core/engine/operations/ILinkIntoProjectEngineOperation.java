/*
 * Add-to-project contract for linked content, adding whether the link is virtual.
 */
package com.pelnelio.ide.internal.api.project.core.engine.operations;

public interface ILinkIntoProjectEngineOperation extends IAddToProjectEngineOperation {

	public boolean isVirtual();
}
