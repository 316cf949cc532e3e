package com.pelnelio.ide.internal.api.project.core.importer;

import com.pelnelio.ide.internal.api.core.html.IHtmlNode;
import com.pelnelio.ide.internal.api.project.core.model.MProject;
import com.pelnelio.ide.internal.api.project.core.model.MSettingsSite;
import com.pelnelio.ide.internal.api.project.core.model.MSpecificOption;
import com.pelnelio.ide.internal.api.project.core.model.MToolOption;

/**
 * The contract for a class which captures a report (informational/error) describing a
 * project being imported, built on the HTML node contract.
 */
public interface IProjectReport extends IHtmlNode
{


	/**
	 * Provide the project
	 * @param project
	 */
	public void setProject(MProject project);
	
	/**
	 * @param severity
	 * @param message
	 */
	public void addMessage(int severity, String message);

	/**
	 * Report on an imported configuration setting.
	 * @param target
	 * @param imported
	 */
	public void reportImportedOption(MSettingsSite target, MSpecificOption imported);
	
	/**
	 * Report on a migrated configuration setting.
	 * @param target
	 * @param imported
	 * @param toolOption
	 */
	public void reportMigratedOption(MSettingsSite target, MSpecificOption imported, MToolOption toolOption);
	
	/**
	 * Report on a model object's settings conversions.
	 * @param target
	 */
	public void reportSettingConversions(MSettingsSite target);


	/**
	 * @return A complete report as HTML.
	 */
	public String createReport();

}
