/*
 * Holds the MEntry and the IOException of a failed engine step for a project engine session, and
 * exposes both through getters.
 */
package com.pelnelio.ide.internal.api.project.core.engine.operations;

import com.pelnelio.ide.internal.api.project.core.engine.IProjectEngineSession;
import com.pelnelio.ide.internal.api.project.core.model.MEntry;

import java.io.File;
import java.io.IOException;

public class ReportErrorOperation extends BaseProjectEngineOperation
{
	private IOException e;
	private MEntry entry;


	public ReportErrorOperation(IProjectEngineSession session, MEntry entry,
			File contentFile, IOException e)
	{
		super(session);
		this.entry = entry;
		this.e = e;
	}

	/**
	 * Returns the exception as given to the constructor; it is never replaced afterwards.
	 */
	public IOException getException()
	{
		return e;
	}
	
	public MEntry getEntry()
	{
		return entry;
	}

}
