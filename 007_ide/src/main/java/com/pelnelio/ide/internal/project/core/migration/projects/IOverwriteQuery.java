package com.pelnelio.ide.internal.project.core.migration.projects;

/**
 * Interface used to query the user for overwriting knowledge
 *
 */
public interface IOverwriteQuery 
{
	public static final String YES = "YES"; //$NON-NLS-1$
	public static final String NO = "NO"; //$NON-NLS-1$
	public static final String ALL = "ALL"; //$NON-NLS-1$
	/**
	 * The value is "NOALL" without an underscore. Compare answers with these constants, not with
	 * their names.
	 */
	public static final String NO_ALL = "NOALL"; //$NON-NLS-1$
	public static final String CANCEL = "CANCEL"; //$NON-NLS-1$

	/** 
	 * Returns a string constant with the value YES, NO, ALL, NOALL, or CANCEL
	 * @param pathString
	 */
	public String queryOverwrite(String pathString);
}
