/*
 * Builds an HTML release notes page from a reader's known issues, change log and optional welcome
 * text, using the HtmlDocument node model. createReleaseNotesHtmlDocument drives the layout. It
 * writes an optional header with the update date, an installed-feature table and a
 * table-of-contents container, then one section per non-empty map. Each section gets a level-two
 * heading with an anchor, a level-three heading per sorted category and a bulleted list of items.
 * Each item's version list starts hidden by the "versions" CSS class and is shown by the embedded
 * ToggleList script. The show flags and CSS overrides are instance state, so set them before
 * calling the create methods.
 */
package com.pelnelio.ide.internal.api.installer.core.releasenotes;

import com.pelnelio.ide.core.Pair;
import com.pelnelio.ide.internal.api.core.html.HtmlContainerNode;
import com.pelnelio.ide.internal.api.core.html.HtmlDocument;
import com.pelnelio.ide.internal.api.core.html.HtmlHeading;
import com.pelnelio.ide.internal.api.core.html.HtmlParagraph;
import com.pelnelio.ide.internal.api.core.html.HtmlRawData;
import com.pelnelio.ide.internal.api.core.html.HtmlTable;
import com.pelnelio.ide.internal.api.core.html.HtmlTableColumn;
import com.pelnelio.ide.internal.api.core.html.HtmlTableRow;
import com.pelnelio.ide.internal.api.core.html.IHtmlNode;
import com.pelnelio.ide.internal.api.installer.core.P2InstallerUtils;
import com.pelnelio.ide.internal.installer.core.Activator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.expression.SimplePattern;
import org.eclipse.equinox.p2.query.IQuery;
import org.eclipse.equinox.p2.query.IQueryResult;
import org.eclipse.equinox.p2.query.QueryUtil;

public class ReleaseNotesFormatter {

	private static final String RELEASE_NOTES_TITLE = "IDE Release Notes";

	private static final String WELCOME_TITLE = "Welcome";

	/**
	 * The show flags default to true and are read only while a document is being built, so a
	 * change affects later builds only.
	 */
	private boolean showHeader = true;

	private boolean showFooter = true;

	private boolean showTOC = true;

	private boolean showChanges = true;

	/**
	 * This stylesheet is added to every generated document. Its .versions rule with display:none
	 * starts each details block hidden, which is the state ToggleList flips.
	 */
	private String cssOverrides =
// @formatter:off
		"h1 {\n" +
		"\tfont-size: 1.8em;\n" +
		"}\n" +
		"h2 {\n" +
		"\tmargin-top: 10px;\n" +
		"\tfont-size: 1.4em;\n" +
		"\tborder-top: 1px gray solid;\n" +
		"}\n" +
		"h3 {\n" +
		"\tmargin-top: 10px;\n" +
		"\tfont-size: 1.0em;\n" +
		"}\n"+
		"ul {\n" +
		"\tmargin-top: 0px;\n" +
		"}\n" +
		"hr {\n" +
		"\tcolor: gray;\n" +
		"\tbackground-color: gray;\n" +
		"\theight: 1px;\n" +
		"\tborder: none;\n" +
		"}\n" +
		"table {\n" +
		"   border-collapse:collapse;\n" +
		"}\n" +
		"table, th, td {\n" +
		"   border: 1px solid black;\n" +
		"}\n" +
		"td {\n" +
		"   padding: 0em 1em;\n" +
		"}\n" +
		".versions {\n" +
		"\tdisplay:none;\n" +
		"}\n";
// @formatter:on

	private String javascript =
// @formatter:off
		  "\n"
		+ "function ToggleList(IDS) {\n"
		+ "\tvar CState = document.getElementById(IDS);\n"
		+ "\tif (CState.style.display != \"block\") {\n"
		+ "\t\tCState.style.display = \"block\"; }\n"
		+ "\telse {\n"
		+ "\t\tCState.style.display = \"none\";\n"
		+ "\t}\n"
		+ "}\n"
		+ "\n";
// @formatter:on

	public void setShowHeader(boolean showHeader) {
		this.showHeader = showHeader;
	}

	public void setShowFooter(boolean showFooter) {
		this.showFooter = showFooter;
	}

	public void setShowTOC(boolean showTOC) {
		this.showTOC = showTOC;
	}

	public void setShowChanges(boolean showChanges) {
		this.showChanges = showChanges;
	}

	/**
	 * Builds the node tree and returns its formatted markup.
	 */
	public String createReleaseNotesHTML(BaseReleaseNotesReader reader, long timestamp) {
		HtmlDocument html = createReleaseNotesHtmlDocument(reader, timestamp);

		return html.format();
	}

	public HtmlDocument createReleaseNotesHtmlDocument(BaseReleaseNotesReader reader, long timestamp) {

		HtmlDocument html = new HtmlDocument(RELEASE_NOTES_TITLE);

		html.addCSS(cssOverrides);
		html.addJavascript(javascript);

		// Both maps are keyed by category name and hold each category's items in list order.
		Map<String, List<ReleaseNotesItem>> knownIssues = reader.getKnownIssues();
		Map<String, List<ReleaseNotesItem>> releaseNotes = reader.getReleaseNotes();

		HtmlContainerNode contents;
		// With the header on, the header block decides whether a contents container exists; it is
		// null when the TOC is off. The welcome section follows, before any other section.
		if (this.showHeader) {
			html.body().add(new HtmlHeading(1, RELEASE_NOTES_TITLE));
			contents = writeHeaderAndContents(html, timestamp);

			writeWelcomeItem(reader, html.body(), contents);
		} else {
			// If we're not showing a header, we still need a container for our
			// menu (if there is one)
			if (!this.showTOC || knownIssues.isEmpty() || !this.showChanges || releaseNotes.isEmpty()) {
				contents = null;
			} else {
				contents = new HtmlContainerNode("div", "div");
				html.body().add(contents);
			}
		}

		// Known issues are written whenever present, regardless of showChanges.
		if (!knownIssues.isEmpty()) {
			writeReleaseNotesItems(html.body(), contents, "Known Issues", "known", knownIssues);
		}

		if (this.showChanges && !releaseNotes.isEmpty()) {
			writeReleaseNotesItems(html.body(), contents, "Change Log", "release", releaseNotes);
		}

		if (this.showFooter) {
			// The footer banner is added to the document itself rather than to its body node.
			html.add(new HtmlRawData("<div class=\"banner-bottom\">&nbsp;</div>"));
		}

		return html;
	}

	private HtmlContainerNode writeHeaderAndContents(HtmlDocument html,
			long timestamp) {

		// The timestamp is rendered in the default time zone, with the month and day unpadded
		// (pattern yyyy/M/d).
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timestamp);
		String date = new SimpleDateFormat("yyyy/M/d").format(calendar.getTime());

		// This div is left open so that the feature details link written next lands inside it,
		// after the date text. The matching close is added right after that.
		html.body().add(new HtmlRawData("<div>\nLast Updated " + date));

		generateFeatureAndVersionDetails(html.body());

		html.body().add(new HtmlRawData("</div>\n"));

		html.body().add(new HtmlRawData("<p>Copyright &copy; 2015 Example Vendor, Inc.</p>\n"));

		html.body().add(new HtmlRawData(
// @formatter:off
				"<p style=\"font-size: smaller;\">\n" +
				"This product is offered under <a href=\"http://docs.example/legal/version/v11/Software_License_Agreement.txt\">the following terms</a>.\n" +
				"</p>"
// @formatter:on
				));

		// Null is returned when the TOC is off, and every section writer checks for null before
		// adding a link.
		HtmlContainerNode contents = null;
		if (this.showTOC) {
			html.body().add(new HtmlHeading(2, "Contents"));
			contents = new HtmlContainerNode("blockquote", "blockquote");
			html.body().add(contents);
		}

		return contents;
	}

	/**
	 * Print the names, versions and ids of the installed features.
	 */
	private void generateFeatureAndVersionDetails(HtmlContainerNode node) {

		try {
			// The self profile is the profile of the running installation, so the table lists what
			// is installed now.
			IProvisioningAgent p2Agent = P2InstallerUtils.getProvisioningAgent();
			IProfileRegistry profileRegistry = (IProfileRegistry) p2Agent
					.getService(IProfileRegistry.SERVICE_NAME);
			IProfile selfProfile = profileRegistry.getProfile(IProfileRegistry.SELF);
			// Without a profile the method returns early, so the header shows only the date with
			// no details link.
			if (selfProfile == null) {
				Activator.reporter.logError("could not find a profile for release notes");
				return;
			}

			// Only feature groups whose id ends in "-feature" are included.
			IQuery<IInstallableUnit> infoQuery = QueryUtil.createMatchQuery("id ~= $0",
					SimplePattern
							.compile("*-feature.feature.group"));
			// The '*' in the pattern matches any prefix, so an id such as x-feature.feature.group
			// is kept, while bundles and other feature groups are not.
			IQueryResult<IInstallableUnit> allStudioUnits = selfProfile.query(infoQuery,
					new NullProgressMonitor());
			Set<IInstallableUnit> ius = allStudioUnits.toSet();

			// Returning here writes neither the details link nor the hidden table.
			if (ius.isEmpty()) {
				Activator.reporter.logError("could not find any IUs for release notes");
				return;
			}

			// The parent div element is not visible. Use a link to show/hide it.
			final String toggleListKey = "releaseFeaturesAndVersions";
			// The same key is used as the link's ToggleList argument and as the id of the div
			// below; the two must match for the toggle to work.
			node.add(new HtmlRawData(
					" (<a href=\"###\" onclick=\"ToggleList('" + toggleListKey
							+ "')\">details</a>)</p>\n"));

			// The versions class keeps this div hidden until the link is clicked.
			HtmlContainerNode versionsDiv = new HtmlContainerNode(null, "div");
			versionsDiv.setAttribute("id", toggleListKey);
			versionsDiv.setAttribute("class", "versions");
			versionsDiv.addStyle("font-size: smaller");
			node.add(versionsDiv);

			versionsDiv.add(new HtmlParagraph("These are the features and versions against "
					+ "which these notes were generated."));

			HtmlTable versionsTable = new HtmlTable(new String[] { "Name", "Version", "Id" });
			versionsTable.addStyle("width:100%");
			versionsDiv.add(versionsTable);

			// Iterate through all the IUs and sort them by name.
			// Since the name is not used for anything important. Short-hand
			// by making a TreeMap and keep the version/id in the value.
			Map<String, Pair<String, String>> namesAndVersions = new TreeMap<String, Pair<String, String>>();
			// The TreeMap orders the rows by display name. Two units with the same name collapse
			// to the last one put, because the name is the key.
			for (IInstallableUnit iu : ius) {
				String name = iu.getProperty(IInstallableUnit.PROP_NAME, null);
				// A unit without a name property is listed under its id.
				if (name == null) {
					name = iu.getId();
				}
				String version = iu.getVersion().toString();
				namesAndVersions.put(name, new Pair<String, String>(version, iu.getId()));
			}

			// Put pieces in the table.
			for (Map.Entry<String, Pair<String, String>> entry : namesAndVersions.entrySet()) {
				// The version and id are wrapped in pre elements so they render in a fixed-width
				// font.
				HtmlTableRow row = new HtmlTableRow(null, new IHtmlNode[] {
                        new HtmlTableColumn(null, entry.getKey()),
                        new HtmlTableColumn(null, new HtmlRawData("<pre>" + entry.getValue().first+"</pre>")),
                        new HtmlTableColumn(null, new HtmlRawData("<pre>" + entry.getValue().second+"</pre>")) });
				versionsTable.add(row);
			}
		} catch (CoreException e) {
			// A query failure is only logged. The page is still produced, without the feature
			// table.
			Activator.reporter.logError("failed to fetch IUs for release notes", e);
		}
	}

	/**
	 * The welcome text is inserted as raw HTML exactly as the reader returns it. Nothing is
	 * written when the text is null, and then no welcome link is added either.
	 */
	private void writeWelcomeItem(BaseReleaseNotesReader reader,
			HtmlContainerNode parent, HtmlContainerNode contents) {

		String welcomeText = reader.getWelcomeText();
		if (welcomeText != null) {
			HtmlHeading heading = new HtmlHeading(2, WELCOME_TITLE);
			heading.setAttribute("id", "welcome");
			parent.add(heading);
			parent.add(new HtmlRawData(welcomeText));

			if (contents != null) {
				// TODO - need a top-down way to add links, or we can be smart about how we deal with them.
				// Handle them like footnotes, for instance, dereferencing when formatted.
				contents.add(new HtmlRawData("<p><a href=\"#welcome\">Welcome</a></p>\n"));
			}
		}

	}

	/**
	 * Writes one section: an anchored heading, a contents link if a container exists, then each
	 * category's items as a list. An item with versions gets a details link and a hidden sub-list
	 * of its versions.
	 */
	private void writeReleaseNotesItems(HtmlContainerNode parent,
			HtmlContainerNode contents, String title, String anchor,
			Map<String, List<ReleaseNotesItem>> releaseNotesItemsMap) {

		// Section heading
		HtmlHeading heading = new HtmlHeading(2, title);
		parent.add(heading);

		// A null anchor means neither an id nor a contents link is written.
		if (anchor != null) {
			if (contents != null) {
				contents.add(new HtmlRawData("<p><a href=\"#" + anchor
						+ "\">" + title + "</a></p>\n"));
			}
			heading.setAttribute("id", anchor);
		}

		// Categories are sorted alphabetically. Items inside a category keep the order of the
		// reader's list.
		List<String> categories = new ArrayList<String>(releaseNotesItemsMap.keySet());
		Collections.sort(categories);
		for (String category : categories) {

			// Make a header for this category. Categories named by their entries anyway, don't bother adding anchors.
			parent.add(new HtmlHeading(3, category));

			// Make a bulleted list of all the items for this category
			HtmlContainerNode ulNode = new HtmlContainerNode(null, "ul");
			parent.add(ulNode);
			// The index restarts for each category, so toggle keys stay unique within a section.
			int index = 0;

			List<ReleaseNotesItem> releaseNotesItems = releaseNotesItemsMap.get(category);
			for (ReleaseNotesItem releaseNotesItem : releaseNotesItems) {

				// For the third item of category "Bugs" in "Change Log", the key is "Change
				// Log_Bugs2".
				String toggleListKey = title + "_" + category + index; // So I can use it in 2 places and not worry about typos.

				// Create the item entry, with a little JavaScript to toggle display.
				HtmlContainerNode ulItem = new HtmlContainerNode(null, "li");

				String text = releaseNotesItem.getValue();
				// The details link and the hidden div are both added only when versions exist, so
				// every link has a target.
				if (!releaseNotesItem.getVersions().isEmpty()) {
					text += " (<a href=\"###\" onclick=\"ToggleList('" + toggleListKey
							+ "')\">details</a>)";
				}
				ulItem.add(new HtmlRawData(text));

				// If we have a list of versions, add a sub-list under this release note element
				if (!releaseNotesItem.getVersions().isEmpty()) {

					// The parent div element is not visible. Use a link to show/hide it.
					HtmlContainerNode versionsDiv = new HtmlContainerNode(null, "div");
					versionsDiv.setAttribute("id", toggleListKey);
					versionsDiv.setAttribute("class", "versions");
					ulItem.add(versionsDiv);

					HtmlContainerNode versionsNode = new HtmlContainerNode(null, "ul");
					versionsDiv.add(versionsNode);

					// Each version becomes its own list entry inside the hidden block.
					for (String version : releaseNotesItem.getVersions()) {
						// Versions are listed here in a "code style box"
						HtmlContainerNode versionItem = new HtmlContainerNode(null, "li");
						versionsNode.add(versionItem);

						versionItem.add(new HtmlRawData(
								"<span class=\"code\" style=\"font-size: smaller\">"
										+ version + "</span>"));
					}
				}

				ulNode.add(ulItem);

				++index;
			}
		}
	}

	/**
	 * This replaces the whole stylesheet, including the .versions rule. Without a display:none
	 * rule for that class, the details blocks render expanded.
	 */
	public void setCssOverrides(String css) {
		this.cssOverrides = css;
	}

	public String getCssOverrides() {
		return this.cssOverrides;
	}
}
