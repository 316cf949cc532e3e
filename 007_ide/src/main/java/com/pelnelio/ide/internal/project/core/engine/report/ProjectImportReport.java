/*
 * Builds an HTML report of one project import, and is itself the root node whose formatted text
 * createReport returns. The constructor lays out a fixed skeleton: a summary table, a messages
 * table, and a settings block holding the report sections in a set order. The importer must call
 * setProject before any report call that needs a site's owner, because owner lookup walks the
 * project's configurations. The report methods send include, macro, library and excluded-path
 * lists into plain per-site tables, and send converted options into one SettingsSiteCollator per
 * (section, site) pair, which they create on first use and cache. createReport must come last: it
 * flushes every cached collator, adds border styles to the whole tree, then formats it.
 */
package com.pelnelio.ide.internal.project.core.engine.report;

import com.pelnelio.ide.core.IProperty;
import com.pelnelio.ide.core.Pair;
import com.pelnelio.ide.internal.api.core.DevModeUtils;
import com.pelnelio.ide.internal.api.core.ObjectUtils;
import com.pelnelio.ide.internal.api.core.PropertyRegistry;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.URIUtils;
import com.pelnelio.ide.internal.api.core.html.HtmlContainerNode;
import com.pelnelio.ide.internal.api.core.html.HtmlDocument;
import com.pelnelio.ide.internal.api.core.html.HtmlHeading;
import com.pelnelio.ide.internal.api.core.html.HtmlTable;
import com.pelnelio.ide.internal.api.core.html.HtmlTableColumn;
import com.pelnelio.ide.internal.api.core.html.HtmlTableRow;
import com.pelnelio.ide.internal.api.core.html.HtmlText;
import com.pelnelio.ide.internal.api.core.html.IHtmlContainerNode;
import com.pelnelio.ide.internal.api.core.html.IHtmlNode;
import com.pelnelio.ide.internal.api.project.core.IImportProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.importer.IProjectReport;
import com.pelnelio.ide.internal.api.project.core.model.ELanguage;
import com.pelnelio.ide.internal.api.project.core.model.EMappingStatus;
import com.pelnelio.ide.internal.api.project.core.model.EValueStatus;
import com.pelnelio.ide.internal.api.project.core.model.MBuildSetting;
import com.pelnelio.ide.internal.api.project.core.model.MConfiguration;
import com.pelnelio.ide.internal.api.project.core.model.MConvertedOption;
import com.pelnelio.ide.internal.api.project.core.model.MEntry;
import com.pelnelio.ide.internal.api.project.core.model.MGenericOption;
import com.pelnelio.ide.internal.api.project.core.model.MIncludePath;
import com.pelnelio.ide.internal.api.project.core.model.MLibraryFile;
import com.pelnelio.ide.internal.api.project.core.model.MLibraryPath;
import com.pelnelio.ide.internal.api.project.core.model.MMacroDefinition;
import com.pelnelio.ide.internal.api.project.core.model.MProject;
import com.pelnelio.ide.internal.api.project.core.model.MSettingsSite;
import com.pelnelio.ide.internal.api.project.core.model.MSpecificOption;
import com.pelnelio.ide.internal.api.project.core.model.MToolOption;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelFactory;
import com.pelnelio.ide.internal.part.core.Activator;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.URIUtil;
import org.eclipse.emf.ecore.EObject;

/**
 * The constructor adds the HtmlDocument as a child of this node, so the content is formatted from
 * here down.
 */
public class ProjectImportReport extends HtmlContainerNode implements IProjectReport {

	/**
	 * applyTableStyles adds this to every table, row and column node in the tree when the report
	 * is created.
	 */
	private static final String tableStyle = "border:1px solid"; //$NON-NLS-1$

	/**
	 * The section fields below are compared by identity (==) in setupCollatorTable and
	 * setupReportSection to choose column headers, tints and indentation. Each one is marked
	 * hide-if-empty.
	 */
	private HtmlContainerNode includeSection;
	private HtmlContainerNode macroSection;
	private HtmlContainerNode librarySection;
	private HtmlContainerNode excludedSection;
	private HtmlContainerNode migratedSection;
	private HtmlContainerNode unhandledSection;
	private HtmlContainerNode unmappedSection;
	private HtmlContainerNode partiallyMappedSection;
	private HtmlContainerNode mappedSection;
	/**
	 * Filled by reportImportedOption whether or not it is attached. The constructor attaches it to
	 * the document only for a PDE launch.
	 */
	private HtmlContainerNode importedSection;
	/**
	 * Read by getConfigurationOwner and getEntryOwning. While it is null, any call that resolves a
	 * site's owner fails inside getConfigurationOwner.
	 */
	private MProject project;
	/**
	 * Declared as a container but holds the two-column HtmlTable built in the constructor.
	 * addMessage appends rows here.
	 */
	private HtmlContainerNode messages;
	/**
	 * A LinkedHashMap, so createReport flushes collators in the order they were created. A site
	 * reported into two sections gets two separate collators.
	 */
	private Map<Pair<HtmlContainerNode, MSettingsSite>, SettingsSiteCollator> settingSiteToCollatorMap;

	/**
	 * Builds the sections before the document, because the settings block below adds them by
	 * reference. The order of the settings.add calls is the order of the sections in the output.
	 */
	public ProjectImportReport(IImportProjectDescriptor descr) {
		super(descr.getName(), null);

		{
			// Filled only by reportExcludedOptions, and only for sites that are configurations.
			excludedSection = new ProjectImportReportSection("excluded", 2, //$NON-NLS-1$
					"Excluded Files and Folders", //$NON-NLS-1$
					"These are the files and folders that will not be built with the project. ", //$NON-NLS-1$ 
					"This setting is found by right clicking on a file/folder > Properties > C/C++ Build > Settings > Exclude Resource From Build."); //$NON-NLS-1$
			excludedSection.setHideIfEmpty(true);
		}

		{
			// Filled by reportIncludes through buildTable.
			includeSection = new ProjectImportReportSection("includes", 2, //$NON-NLS-1$
					"Include Path Settings", //$NON-NLS-1$
					"These include paths were converted from the external project.", //$NON-NLS-1$ 
					"They are found under Project > Properties > C/C++ Build > Settings > Includes."); //$NON-NLS-1$
			includeSection.setHideIfEmpty(true);
		}

		{
			// Filled by reportMacros through buildTable.
			macroSection = new ProjectImportReportSection("macros", 2, //$NON-NLS-1$
					"Defined Symbols Settings", //$NON-NLS-1$
					"These symbols/macros/variables were converted from the external project.", //$NON-NLS-1$ 
					"They are found under Project > Properties > C/C++ Build > Settings > Symbols."); //$NON-NLS-1$
			macroSection.setHideIfEmpty(true);
		}

		{
			// Both the library-file table and the library-path table from reportLibraries go here.
			librarySection = new ProjectImportReportSection("library", 2, //$NON-NLS-1$
					"Libraries", //$NON-NLS-1$
					"These library paths and/or library files were converted from the external project.", //$NON-NLS-1$ 
					"They are found under Project > Properties > C/C++ Build > Settings."); //$NON-NLS-1$
			librarySection.setHideIfEmpty(true);
		}

		{
			// Filled by reportMigratedOption, which pairs each external option with the tool
			// option it became.
			migratedSection = new ProjectImportReportSection("migrated", 2, //$NON-NLS-1$
					"Directly Migrated Settings", //$NON-NLS-1$
					"These build settings were directly converted from the external project.", //$NON-NLS-1$ 
					"They are found under Project > Properties > C/C++ Build > Settings."); //$NON-NLS-1$
			migratedSection.setHideIfEmpty(true);
		}

		{
			// Receives collators looked up with a null mapping status. That covers generic
			// mappings that have no target-side specific option, and specific options whose status
			// is null and not MAPPED.
			unhandledSection = new ProjectImportReportSection("unhandled", 2, //$NON-NLS-1$
					"Unhandled Settings", //$NON-NLS-1$
					"Studio could not apply these build settings.", //$NON-NLS-1$
					"These settings were converted from the external project into generic settings, but cannot (yet) be converted to the new project's toolchain."); //$NON-NLS-1$
			unhandledSection.setHideIfEmpty(true);
		}

		{
			// Receives UNMAPPED options, any status other than MAPPED or PARTIALLY_MAPPED (the
			// switch default), and every specific mapping of a bare MGenericOption.
			unmappedSection = new ProjectImportReportSection("unmapped", 2, //$NON-NLS-1$
					"Unconverted Settings", //$NON-NLS-1$
					"Studio could not convert these settings.", //$NON-NLS-1$
					"These settings were converted from the external project but have no generic representation.", //$NON-NLS-1$
					"Please review them in the project or folder/file properties to see if there are similar build settings."); //$NON-NLS-1$
			unmappedSection.setHideIfEmpty(true);
		}

		{
			partiallyMappedSection = new ProjectImportReportSection("partiallyMapped", 2, //$NON-NLS-1$
					"Partially Converted Settings", //$NON-NLS-1$
					"Studio could not fully convert these settings.", //$NON-NLS-1$
					"These settings were converted from the external project into generic settings, but these settings are not all available in the new project's toolchain.", //$NON-NLS-1$
					"Please review them in the project or folder/file properties to see if there are similar build settings."); //$NON-NLS-1$
			partiallyMappedSection.setHideIfEmpty(true);
		}

		{
			mappedSection = new ProjectImportReportSection("mapped", 2, //$NON-NLS-1$
					"Converted Settings", //$NON-NLS-1$
					"Studio converted these settings from the original project.", //$NON-NLS-1$
					"They are found under Project > Properties > C/C++ Build > Settings."); //$NON-NLS-1$
			mappedSection.setHideIfEmpty(true);
		}

		{
			// Collators in this section are created with the second SettingsSiteCollator argument
			// set to true, and they get the "Generic" column headers.
			importedSection = new ProjectImportReportSection("generics", 2, //$NON-NLS-1$
					"Imported Settings", //$NON-NLS-1$
					"These are the settings Studio imported from the external project.  (This section is only generated in developer mode.)"); //$NON-NLS-1$
			importedSection.setHideIfEmpty(true);
		}

		settingSiteToCollatorMap = new LinkedHashMap<Pair<HtmlContainerNode,MSettingsSite>, SettingsSiteCollator>();

		HtmlDocument html = new HtmlDocument("Project Import Report for " + descr.getName()); //$NON-NLS-1$
		add(html);

		html.body().add(new HtmlHeading(1, "Project Import Summary")); //$NON-NLS-1$

		HtmlTable table = new HtmlTable();
		html.body().add(table);
		// The timestamp uses the default locale's date-time format and is taken at construction,
		// not when createReport runs.
		table.addRow("Import time", DateFormat.getDateTimeInstance().format(new Date())); //$NON-NLS-1$
		table.addRow("Original location", descr.getImportProjectRecord().getProjectFile().getAbsolutePath()); //$NON-NLS-1$
		table.addRow("Original project name", descr.getImportProjectRecord().getName()); //$NON-NLS-1$
		table.addRow("Original project type", descr.getExternalProjectType().getLabel()); //$NON-NLS-1$
		table.addRow("Import mode", descr.getImportMode().getLabel()); //$NON-NLS-1$

		{
			HtmlContainerNode messageSection = new HtmlContainerNode("messages", "div"); //$NON-NLS-1$ //$NON-NLS-2$
			messageSection.setHideIfEmpty(true);
			html.body().add(messageSection);

			messageSection.add(new HtmlHeading(1, "Project Conversion Messages")); //$NON-NLS-1$
			// The two header columns match the two cells addMessage puts in each row.
			messages = new HtmlTable(new String[] { "Severity", "Message" }); //$NON-NLS-1$ //$NON-NLS-2$
			messages.addStyle("width:100%"); //$NON-NLS-1$
			messageSection.add(messages);
		}

		{ // the build settings section
			HtmlContainerNode settings = new HtmlContainerNode("settings", "div"); //$NON-NLS-1$ //$NON-NLS-2$
			settings.setHideIfEmpty(true);
			html.body().add(settings);

			settings.add(new HtmlHeading(1, "Settings Conversion Summary")); //$NON-NLS-1$

			settings.add(excludedSection);
			settings.add(includeSection);
			settings.add(macroSection);
			settings.add(migratedSection);
			settings.add(librarySection);
			settings.add(unhandledSection);
			settings.add(unmappedSection);
			settings.add(partiallyMappedSection);
			settings.add(mappedSection);
			// Without a PDE launch, rows added to importedSection are still built but never reach
			// the formatted output.
			if (DevModeUtils.isPlatformPDELaunch())
				settings.add(importedSection);
		}

	}

	@Override
	public void setProject(MProject project) {
		this.project = project;
	}

	/**
	 * Returns the collator cached for this section and site. Otherwise it resolves the site's
	 * owning configuration and entry path, finds or creates the nested subsection, adds a new
	 * table to it, and caches a collator over that table. A second call with the same pair returns
	 * the same collator, so rows from several calls build up in one table.
	 */
	protected SettingsSiteCollator getSettingsSiteCollator(HtmlContainerNode rootSection, MSettingsSite site) {

		Pair<HtmlContainerNode, MSettingsSite> key = new Pair<HtmlContainerNode, MSettingsSite>(rootSection, site);

		SettingsSiteCollator collator = settingSiteToCollatorMap.get(key);
		if (collator != null) {
			return collator;
		}

		Pair<MConfiguration, MEntry> owner = getConfigurationOwner(site);

		MConfiguration config = owner.first;
		IPath path = getPath(owner.second);

		IHtmlContainerNode section = setupReportSection(rootSection, site, config, path);

		// The headers and background of the table depend only on which root section it belongs to.
		HtmlTable table = setupCollatorTable(rootSection, section);
		section.add(table);

		// autoMerge is not a per-table option, but it is specific to a report
		// subsection: so it just happens to be implemented as a per-table
		// option
		collator = new SettingsSiteCollator(table, rootSection == importedSection);
		settingSiteToCollatorMap.put(key, collator);

		return collator;
	}

	/**
	 * Finds or creates up to two levels under rootSection. The first level is "config.<name>", or
	 * "project" when no configuration owns the site. The second is a subsection named by the
	 * entry's portable path, used only when that path is not the root. findChild lets sites in the
	 * same configuration share one heading rather than repeat it.
	 */
	private IHtmlContainerNode setupReportSection(HtmlContainerNode rootSection, MSettingsSite site,
			MConfiguration config, IPath path) {

		IHtmlContainerNode node;
		if (config != null) {
			String secName = "config." + config.getName(); //$NON-NLS-1$
			node = rootSection.findChild(secName);
			if (node == null) {
				node = new ProjectImportReportSection(secName, 3, "Settings for " + config.getLabel()); //$NON-NLS-1$
				rootSection.add(node);
			}
		} else {
			node = rootSection.findChild("project"); //$NON-NLS-1$
			if (node == null) {
				node = new ProjectImportReportSection("project", 3, "Project Settings"); //$NON-NLS-1$ //$NON-NLS-2$
				rootSection.add(node);
			}
		}

		// A project-level site resolves to Path.ROOT, which has zero segments, so its table stays
		// directly under the configuration node.
		if (path.segmentCount() > 0) {

			String subName = path.toPortableString();
			IHtmlContainerNode subNode = node.findChild(subName);
			if (subNode == null) {
				subNode = new ProjectImportReportSection(subName, 3, "Settings on " + path.toPortableString()); //$NON-NLS-1$ 
				// getPath builds paths from Path.ROOT, so the portable string starts with "/". For
				// "/src/util", split gives ["", "src", "util"], which is 3 - 1 = 2, so the margin
				// is 2%. The margin is capped at 10%.
				int numIndent = path.toPortableString().split("/").length - 1; //$NON-NLS-1$

				String attributes = "width:100%"; //$NON-NLS-1$
				// In the imported section, subsections keep full width with no indentation.
				if (rootSection != importedSection) {
					// special formatting for the converted section as it can
					// get hierarchical:
					attributes += "; margin-left:" + (numIndent < 10 ? numIndent : 10) + "%"; //$NON-NLS-1$ //$NON-NLS-2$
				}
				subNode.setAttribute("style", attributes); //$NON-NLS-1$

				node.add(subNode);
			}

			node = subNode;
		}

		return node;
	}

	/**
	 * Picks the "Generic" column headers for the unhandled and imported sections, and "Converted"
	 * headers for the others. Then it adds a background tint per section, plus a bottom margin for
	 * tables placed straight under a configuration node.
	 */
	private HtmlTable setupCollatorTable(HtmlContainerNode rootSection, IHtmlContainerNode section) {
		HtmlTable table;
		if (rootSection == unhandledSection || rootSection == unhandledSection
				|| rootSection == importedSection) {
			table = new HtmlTable(new String[] { "External Tool", "External Option", "External Value", //$NON-NLS-1$//$NON-NLS-2$ 
					"Generic Group", "Generic Option(s)", "Generic Value(s)" }); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
			table.addStyle("width:100%"); //$NON-NLS-1$
		} else {
			table = new HtmlTable(new String[] { "External Tool", "External Option", "External Value", //$NON-NLS-1$//$NON-NLS-2$ 
					"Converted Tool", "Converted Option(s)", "Converted Value(s)" }); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
			table.addStyle("width:100%"); //$NON-NLS-1$
		}
		if (rootSection == unmappedSection || rootSection == unhandledSection) {
			table.addStyle("width:100%; background-color: #fff0f0"); //$NON-NLS-1$
		} else if (rootSection == partiallyMappedSection) {
			table.addStyle("width:100%; background-color: #fffff0"); //$NON-NLS-1$
		} else if (rootSection == mappedSection || rootSection == migratedSection) {
			table.addStyle("width:100%; background-color: #f0fff0"); //$NON-NLS-1$
		} else if (rootSection == importedSection) {
			// Styles the imported root section itself. This repeats on every new collator table,
			// setting the same attribute each time.
			rootSection.setAttribute("style", "background-color: #e0e0e0"); //$NON-NLS-1$  //$NON-NLS-2$
			table.addStyle("width:90%; margin-left: 5%; background-color: #f0f0ff; font-size: 75%"); //$NON-NLS-1$
		}

		// Tests the name of the node the table goes into. A path subsection is named by its path,
		// so it gets the margin only if the path text happens to contain "config.".
		if (section.getName().contains("config.")) { //$NON-NLS-1$
			table.addStyle("margin-bottom: 1em"); //$NON-NLS-1$
		}

		return table;
	}

	/**
	 * Adds one row per generic mapping of the option. An option with no generic mappings still
	 * gets a single row with a null counterpart, so every imported option shows up.
	 */
	@Override
	public void reportImportedOption(MSettingsSite site, MSpecificOption spec) {

		SettingsSiteCollator collator = getSettingsSiteCollator(importedSection, site);

		if (!spec.getGenericMappings().isEmpty()) {
			for (MGenericOption gen : spec.getGenericMappings()) {
				collator.addMapping(spec, gen);
			}
		} else {
			collator.addMapping(spec, null);
		}

	}

	@Override
	public void reportMigratedOption(MSettingsSite site, MSpecificOption spec, MToolOption toolOption) {

		SettingsSiteCollator collator = getSettingsSiteCollator(migratedSection, site);

		// A detached MSpecificOption built only to carry the tool id, option id and value. This
		// lets the collator show the migrated tool option with the same two-option addMapping it
		// uses elsewhere.
		MSpecificOption toolSpec = ProjectModelFactory.eINSTANCE.createMSpecificOption();
		toolSpec.setToolId(toolOption.getToolId());
		toolSpec.setOptionId(toolOption.getOptionId());
		toolSpec.setValue(toolOption.getValue());

		collator.addMapping(spec, toolSpec);
	}

	/**
	 * Nothing happens, not even section creation, for an empty array. The table is named "table."
	 * plus its section name and the kind of its first setting. It is attached only when the site
	 * belongs to a configuration and that section has no child of the same name yet. A second table
	 * with the same section name and setting kind is therefore not added.
	 */
	private void buildTable(MSettingsSite site, HtmlTable table, HtmlContainerNode rootSection,
			Object[] definitions) {

		if (definitions.length == 0) {
			return;
		}

		Pair<MConfiguration, MEntry> owner = getConfigurationOwner(site);

		MConfiguration config = owner.first;
		IPath path = getPath(owner.second);

		IHtmlContainerNode section = setupReportSection(rootSection, site, config, path);

		// For example, a site in configuration "Debug" whose first element is a String gets the
		// name "table.config.Debug.String".
		table.setName("table." + section.getName() + "." + definitions[0].getClass().getSimpleName()); //$NON-NLS-1$ //$NON-NLS-2$
		table.setHideIfEmpty(true);

		table.addStyle("width:100%; background-color: #f0fff0"); //$NON-NLS-1$
		if (section.getName().contains("config.")) { //$NON-NLS-1$
			table.addStyle("margin-bottom: 1em"); //$NON-NLS-1$
		}

		if (config != null) {

			IHtmlNode child = section.findChild(table.getName());
			if (child == null) {

				// Rows are grouped by the first language test they pass, in the order ASM, C, CPP,
				// then anything else. Assembly rows go into the table at once, and the other
				// groups are appended after the loop. A row listing several languages goes to the
				// earliest group whose text it contains.
				List<HtmlTableRow> cInputs = new ArrayList<HtmlTableRow>();
				List<HtmlTableRow> cppInputs = new ArrayList<HtmlTableRow>();
				List<HtmlTableRow> otherInputs = new ArrayList<HtmlTableRow>();

				for (Object definition : definitions) {

					// Build a pair where the first element is the HTML <row>
					// element and the second element is the language of the
					// setting (or "" for settings without a language).
					Pair<HtmlTableRow, String> rowPair = buildRow(definition);
					if (rowPair == null) {
						continue;
					}

					HtmlTableRow row = rowPair.first;
					if (!rootSection.children().contains(row)) {
						if (rowPair.second.contains(ELanguage.ASM.toString())) {
							table.add(row);
						} else if (rowPair.second.contains(ELanguage.C.toString())) {
							cInputs.add(row);
						} else if (rowPair.second.contains(ELanguage.CPP.toString())) {
							cppInputs.add(row);
						} else {
							otherInputs.add(row);
						}
					}
				}
				// Add all the C, C++ and other settings to the bottom of this
				// report table...
				table.children().addAll(cInputs);
				table.children().addAll(cppInputs);
				table.children().addAll(otherInputs);

				// The table is attached only after all its rows are in place. An empty table is
				// still attached but is marked hide-if-empty.
				section.add(table);
			}
		}

	}

	/**
	 * Returns a pair of a HTML table row for the given setting and the
	 * setting's language (empty if the setting has none), or null if the
	 * setting cannot be shown.
	 */
	private Pair<HtmlTableRow, String> buildRow(Object setting) {

		HtmlText[] texts;
		String name;
		// Non-build settings, such as excluded-path strings, keep the empty language, so
		// buildTable files them in the "other" group.
		String language = ""; //$NON-NLS-1$

		if (setting instanceof MBuildSetting) {
			language = makeLanguage(((MBuildSetting) setting).getLanguageCompatibility());
		}

		// A NullPointerException from a missing name, value or URI in any branch is logged, and
		// the setting is dropped rather than ending the whole table.
		try {
			if (setting instanceof MMacroDefinition) {
				texts = new HtmlText[] { new HtmlText(language),
						new HtmlText(((MMacroDefinition) setting).getName()),
						new HtmlText(((MMacroDefinition) setting).getValue()) };
				name = ((MMacroDefinition) setting).getName();
			} else if (setting instanceof MIncludePath) {
				texts = new HtmlText[] { new HtmlText(language),
						new HtmlText(makeIPath(((MIncludePath) setting).getUri())) };
				name = ((MIncludePath) setting).getUri().toString();
			} else if (setting instanceof MLibraryPath) {
				texts = new HtmlText[] { new HtmlText(language),
						new HtmlText(makeIPath(((MLibraryPath) setting).getUri())) };
				name = ((MLibraryPath) setting).getUri().toString();
			} else if (setting instanceof MLibraryFile) {
				MLibraryFile libFile = ((MLibraryFile) setting);
				// Displays the file name when it is set, and otherwise the URI resolved to a path.
				// The row key prefers the URI and falls back to the name.
				texts = new HtmlText[] {
						new HtmlText(language),
						new HtmlText(!TextUtils.isEmpty(libFile.getName()) ? libFile.getName() : makeIPath(libFile
								.getUri())) };
				if (libFile.getUri() == null) {
					name = libFile.getName();
				} else {
					name = libFile.getUri().toString();
				}
			} else if (setting instanceof String) {
				// A bare string yields a single cell, which matches the one-column excluded-paths
				// table.
				texts = new HtmlText[] { new HtmlText(setting.toString()) };
				name = setting.toString();
			} else {
				return null;
			}
		} catch (NullPointerException e) {
			Activator.reporter.logException(e);
			return null;
		}

		// The row id "row." plus the key is what separates one setting's row from another's in the
		// table.
		HtmlTableRow row = new HtmlTableRow("row." + name, texts); //$NON-NLS-1$

		return new Pair<HtmlTableRow, String>(row, language);
	}

	/**
	 * Only configuration sites carry excluded paths. Others return before any table is made.
	 */
	private void reportExcludedOptions(MSettingsSite site) {

		if (!(site instanceof MConfiguration)) {
			return;
		}

		HtmlTable excludeTable = new HtmlTable(new String[] {"Excluded File/Folder Paths" }); //$NON-NLS-1$ 
		excludeTable.addStyle("width:80%; background-color: #ffffff"); //$NON-NLS-1$

		Object[] excludedPaths = ((MConfiguration) site).getExcludedPaths().toArray();
		// Arrays.sort uses natural ordering, so the excluded paths must be mutually Comparable.
		// The sort lists them alphabetically when they are strings.
		Arrays.sort(excludedPaths);
		buildTable(site, excludeTable, excludedSection, excludedPaths);
	}

	private void reportMacros(MSettingsSite site) {

		// Returning early skips building a table that buildTable would throw away anyway.
		if (site.getMacroDefinitions().size() == 0) {
			return;
		}

		HtmlTable macroTable = new HtmlTable(new String[] { "Language", "Symbol Name", "Symbol Value" }); //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
		macroTable.addStyle("width:80%; background-color: #ffffff"); //$NON-NLS-1$

		// Make "Language" shorter
		macroTable.getColumnHeaders()[0].setAttribute("style", "width:15%"); //$NON-NLS-1$ //$NON-NLS-2$

		buildTable(site, macroTable, macroSection, site.getMacroDefinitions().toArray());
	}

	private void reportIncludes(MSettingsSite site) {

		if (site.getIncludePaths().size() == 0) {
			return;
		}

		HtmlTable includeTable = new HtmlTable(new String[] { "Language", "Include Paths" }); //$NON-NLS-1$ //$NON-NLS-2$
		includeTable.addStyle("width:80%; background-color: #ffffff"); //$NON-NLS-1$

		// Make "Language" shorter
		includeTable.getColumnHeaders()[0].setAttribute("style", "width:15%"); //$NON-NLS-1$ //$NON-NLS-2$

		buildTable(site, includeTable, includeSection, site.getIncludePaths().toArray());

	}

	private void reportLibraries(MSettingsSite site) {

		if (site.getLibraryFiles().size() != 0) {
			HtmlTable libFilesTable = new HtmlTable(new String[] { "Language", "Library Files" }); //$NON-NLS-1$ //$NON-NLS-2$
			libFilesTable.addStyle("width:80%; background-color: #ffffff"); //$NON-NLS-1$
			buildTable(site, libFilesTable, librarySection, site.getLibraryFiles().toArray());
		}

		if (site.getLibraryPaths().size() != 0) {
			HtmlTable libPathTable = new HtmlTable(new String[] { "Language", "Library Paths" }); //$NON-NLS-1$//$NON-NLS-2$
			libPathTable.addStyle("width:80%; background-color: #ffffff"); //$NON-NLS-1$
			// The MBuildSetting[] is passed as Object[], which buildTable accepts through array
			// covariance.
			buildTable(site, libPathTable, librarySection, site.getLibraryPaths().toArray(new MBuildSetting[0]));
		}

	}

	/**
	 * Fills the plain setting tables first, then sends each converted option to a collator section
	 * chosen by its mapping status and whether it has counterparts. Options that only hold default
	 * or unknown values are left out of the unhandled, unmapped and partially mapped sections.
	 */
	@Override
	public void reportSettingConversions(MSettingsSite site) {

		reportExcludedOptions(site);
		reportIncludes(site);
		reportMacros(site);
		reportLibraries(site);

		for (MConvertedOption cnv : site.getConvertedOptions()) {
			if (cnv instanceof MSpecificOption) {

				MSpecificOption spec = (MSpecificOption) cnv;

				// A MAPPED option with no generic mappings is skipped entirely. Any other status
				// gets a row with no counterpart, if the value is worth showing. For an option
				// that is not MAPPED, the loop below then has nothing to iterate.
				if (spec.getGenericMappings().isEmpty()) {
					if (spec.getMappingStatus() != EMappingStatus.MAPPED) {
						if (isInterestingOmission(spec)) {
							SettingsSiteCollator collator = getSettingsSiteCollator(site,
									spec.getMappingStatus());
							collator.addMapping(spec, null);
						}
					} else {
						continue;
					}
				}

				for (MGenericOption gen : spec.getGenericMappings()) {

					// The generic form has no specific option on the target side, so the setting
					// could not be applied. It goes to the unhandled section through a null
					// status, filtered like the omissions above.
					if (gen.getSpecificMappings().isEmpty()) {

						if (isInterestingOmission(spec)) {

							SettingsSiteCollator collator = getSettingsSiteCollator(site, null);
							collator.addMapping(spec, gen);
						}

					} else {

						// Adds one row per target-side specific option, in the section matching
						// the external option's status.
						SettingsSiteCollator collator = getSettingsSiteCollator(site, spec.getMappingStatus());

						for (MSpecificOption ext : gen.getSpecificMappings()) {
							collator.addMapping(spec, ext);
						}

					}
				}
			} else if (cnv instanceof MGenericOption) {

				// A generic option with no specific source is always reported as unmapped. Its
				// specific mappings are listed without the isInterestingOmission filter.
				MGenericOption gen = (MGenericOption) cnv;

				SettingsSiteCollator collator = getSettingsSiteCollator(site, EMappingStatus.UNMAPPED);
				for (MSpecificOption ext : gen.getSpecificMappings()) {
					collator.addMapping(ext, null);
				}
			} else {
				// Takes effect only when assertions are enabled. Otherwise other option kinds are
				// silently ignored.
				assert (false);
			}
		}
	}

	/**
	 * Returns true only for customized values whose value differs from the registered default of
	 * the option id. When no descriptor is registered, every KNOWN_CUSTOMIZED value counts as
	 * interesting.
	 */
	private boolean isInterestingOmission(MSpecificOption spec) {

		if (spec.getValueStatus() != EValueStatus.KNOWN_CUSTOMIZED) {
			return false;
		}

		@SuppressWarnings("unchecked")
		IProperty specProperty = PropertyRegistry.INSTANCE.findDescriptor(spec.getOptionId());
		if (specProperty != null && ObjectUtils.equals(spec.getValue(), specProperty.getDefaultValue())) {
			return false;
		}

		return true;
	}

	/**
	 * Returns "All" for null or "ALL". Otherwise it splits on spaces, turns each recognized token
	 * into a display name joined by "/", and drops the leading slash. Tokens matching C and CPP
	 * give "/C/C++", which becomes "C/C++". If no token is recognized, it returns an empty string,
	 * and the assert trips only with -ea.
	 */
	private String makeLanguage(String langSet) {

		StringBuilder ret = new StringBuilder();

		if (langSet != null && !langSet.equals("ALL")) { //$NON-NLS-1$
			String[] langs = langSet.split(" "); //$NON-NLS-1$
			for (String lang : langs) {
				if (lang.equals(ELanguage.ASM.toString())) {
					ret.append("/Assembly"); //$NON-NLS-1$
				} else if (lang.equals(ELanguage.C.toString())) {
					ret.append("/C"); //$NON-NLS-1$
				} else if (lang.equals(ELanguage.CPP.toString())) {
					ret.append("/C++"); //$NON-NLS-1$
				} else if (lang.equals(ELanguage.OBJ.toString())) {
					ret.append("/Linker"); //$NON-NLS-1$
				}
			}
			assert (ret.length() > 0);
			return ret.length() > 0 ? ret.substring(1) : ret.substring(0);
		} else {
			return "All"; //$NON-NLS-1$
		}
	}

	private String makeIPath(String uri) {
		try {
			try {
				// URIUtil.fromString is tried first. A URISyntaxException falls back to
				// URI.create, which throws IllegalArgumentException instead of a checked
				// exception, and that is not caught here.
				IPath iPath = URIUtils.resolveURIToPath(URIUtil.fromString(uri));
				return iPath.toString();
			} catch (URISyntaxException e) {
				// may be an URI
				IPath iPath = URIUtils.resolveURIToPath(URI.create(uri));
				return iPath.toString();
			}
		} catch (IOException e) {
			// When the URI cannot be resolved to a local path, the raw text is shown unchanged.
			return uri.toString();
		}
	}

	/**
	 * Scans the entry-settings of every configuration for this exact site object (identity, not
	 * equality). Whatever the scan does not find is filled from the EMF containment chain. The
	 * configuration may stay null, but the entry falls back to the project.
	 */
	private Pair<MConfiguration, MEntry> getConfigurationOwner(MSettingsSite site) {

		Pair<MConfiguration, MEntry> returnPair = new Pair<MConfiguration, MEntry>(null, null);

		for (MConfiguration config : project.getConfigurations()) {
			for (Map.Entry<MEntry, MSettingsSite> entry : config.getEntrySettings()) {
				if (entry.getValue() == site) {
					returnPair.first = config;
					returnPair.second = entry.getKey();
					break;
				}
			}
		}

		if (returnPair.first == null) {
			returnPair.first = getConfigurationOwning(site);
		}
		if (returnPair.second == null) {
			returnPair.second = getEntryOwning(site);
		}

		return returnPair;
	}

	/**
	 * Starts at obj itself, so an MEntry argument is returned unchanged. It walks eContainer
	 * upward and returns the project when no entry is found, including for a null argument.
	 */
	private MEntry getEntryOwning(EObject obj) {

		while (obj != null) {

			if (obj instanceof MEntry) {
				return (MEntry) obj;
			}

			obj = obj.eContainer();
		}

		return project;
	}
	
	/**
	 * Like getEntryOwning, but returns null when no configuration is found.
	 */
	private MConfiguration getConfigurationOwning(EObject obj) {

		while (obj != null) {

			if (obj instanceof MConfiguration) {
				return (MConfiguration) obj;
			}

			obj = obj.eContainer();
		}

		return null;
	}

	/**
	 * Builds the path recursively from Path.ROOT. For a file "a.c" in folder "src" under the
	 * project, it gives "/src" and then "/src/a.c". It passes eContainer() so that an entry is
	 * never found as its own parent.
	 */
	private IPath getPath(MEntry entry) {

		if (entry instanceof MProject) {
			return Path.ROOT;
		}

		MEntry parent = getEntryOwning(entry.eContainer());
		if (parent != null) {
			return getPath(parent).append(entry.getName());
		}

		return new Path(entry.getName());
	}

	/**
	 * Null status means unhandled. The default branch sends UNMAPPED and any unlisted status to
	 * the unmapped section.
	 */
	protected SettingsSiteCollator getSettingsSiteCollator(final MSettingsSite site, EMappingStatus status) {

		HtmlContainerNode root;
		if (status == null) {
			root = unhandledSection;
		} else {
			switch (status) {
			case MAPPED:
				root = mappedSection;
				break;
			case PARTIALLY_MAPPED:
				root = partiallyMappedSection;
				break;
			case UNMAPPED:
			default:
				root = unmappedSection;
				break;
			}
		}

		return getSettingsSiteCollator(root, site);
	}

	@Override
	public void addMessage(int severity, String string) {
		// Message rows get a null name. Rows are added in call order.
		HtmlTableRow row = new HtmlTableRow(null, new HtmlText(statusSeverity(severity)), new HtmlText(string));
		messages.add(row);
	}

	/**
	 * Any severity other than INFO, WARNING or ERROR is printed as its number, so IStatus.OK
	 * appears as "0".
	 */
	private static String statusSeverity(int sev) {
		switch (sev) {
		case IStatus.INFO:
			return "info"; //$NON-NLS-1$
		case IStatus.WARNING:
			return "warning"; //$NON-NLS-1$
		case IStatus.ERROR:
			return "error"; //$NON-NLS-1$
		default:
			return Integer.toString(sev);
		}
	}

	@Override
	public String createReport() {

		// Runs before applyTableStyles, so whatever flush puts into the tables also gets the
		// border style.
		for (SettingsSiteCollator coll : settingSiteToCollatorMap.values()) {
			coll.flush();
		}

		applyTableStyles(this);

		return format();
	}

	/**
	 * Walks the tree depth-first and adds the border to every table, row and column node,
	 * including those nested in other tables.
	 */
	private void applyTableStyles(IHtmlNode node) {

		if (node instanceof HtmlTable || node instanceof HtmlTableRow || node instanceof HtmlTableColumn) {
			node.addStyle(tableStyle);
		}

		if (node instanceof IHtmlContainerNode) {
			for (IHtmlNode kid : ((IHtmlContainerNode) node).children()) {
				applyTableStyles(kid);
			}
		}
	}

}
