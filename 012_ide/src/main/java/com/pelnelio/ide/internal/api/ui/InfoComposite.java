package com.pelnelio.ide.internal.api.ui;

import com.pelnelio.ide.internal.api.core.DevModeUtils;
import com.pelnelio.ide.internal.api.core.FileUtils;
import com.pelnelio.ide.internal.api.core.URIUtils;
import com.pelnelio.ide.internal.api.core.XmlHtmlUtils;
import com.pelnelio.ide.internal.ui.Activator;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * Composite that displays rich text information. If a browser can't be created,
 * it displays plain text.
 */
public class InfoComposite extends Composite {
	/**
	 * Static, so once one Browser fails to be created, every later InfoComposite in this JVM goes
	 * straight to plain text.
	 */
	private static boolean browserBroken;

	private Browser browser;
	private Text text;
	private String string;
	private String displayText;
	private ScrolledComposite scroll;
	private Color backgroundColor;
	private boolean showScrollbar;

	public InfoComposite(Composite parent, int style, boolean showFullHTML) {
		// Only the border bit goes to this composite; the child control gets the style with the
		// border bit cleared, so the border is not drawn twice.
		super(parent, style & SWT.BORDER);
		GridLayoutFactory.fillDefaults().margins(0, 0).applyTo(this);
		GridDataFactory.fillDefaults().applyTo(this);

		string = "";
		displayText = "";

		// The field must be set before setBackground below, so that call returns early and no
		// refresh is scheduled before the child control exists.
		backgroundColor = getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
		setBackground(backgroundColor);
		
		showScrollbar = true;

		if (showFullHTML && !browserBroken)
			createBrowser(style & ~SWT.BORDER);
		else
			createPlainText(style & ~SWT.BORDER);
	}

	/**
	 * Create the rich text browser
	 */
	private void createBrowser(int style) {
		try {
			browser = new Browser(this, style | SWT.DOUBLE_BUFFERED);
			GridDataFactory.fillDefaults().grab(true, true).indent(0, 0).applyTo(browser);
			browser.setBackgroundMode(SWT.INHERIT_FORCE);

			browser.addLocationListener(new LocationListener() {
				@Override
				public void changing(LocationEvent event) {
					String url = event.location;
					// An empty location or about:blank is the load caused by setText itself; any
					// other navigation is cancelled here and opened in the external browser.
					if (!url.isEmpty() && !url.equals("about:blank")) {
						event.doit = false;
						PlatformUtils.showWebPageInExternalBrowser(event.location);
					}
				}

				@Override
				public void changed(LocationEvent event) {
				}
			});
		} catch (SWTError e) {
			// The fallback is built in this same composite, and the flag skips the browser attempt
			// for every later instance.
			browserBroken = true;
			e.printStackTrace();
			createPlainText(style);
		}
	}

	/**
	 * Create the plain text control
	 */
	private void createPlainText(int style) {
		scroll = new ScrolledComposite(this, SWT.V_SCROLL);
		scroll.setExpandHorizontal(true);
		scroll.setExpandVertical(true);
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.TOP).applyTo(scroll);

		text = new Text(scroll, (style & SWT.BORDER) | SWT.READ_ONLY | SWT.WRAP | SWT.MULTI);
		GridDataFactory.swtDefaults().grab(true, true).applyTo(text);

		scroll.setContent(text);
	}

	/**
	 * Refresh the text currently being displayed.
	 */
	protected void refreshText() {
		// displayText is computed now, but the async runnable reads the field when it runs, so
		// quick successive calls show the latest text.
		if (!needRefresh())
			return;

		getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				// The widget may be disposed between scheduling and running.
				if (isDisposed())
					return;

				if (browser != null)
					browser.setText(displayText, true);
				else {
					text.setText(displayText);
					// The height is measured at the current width so wrapped text gets its real
					// height and the vertical scrollbar appears when needed.
					scroll.setMinSize(text.computeSize(getSize().x, SWT.DEFAULT));
					layout();
				}
			}
		});
	}

	/**
	 * See if a refresh is needed, and return whether it acually needs one. If a
	 * refresh is need populate displayText with the new value.
	 */
	protected boolean needRefresh() {
		String newText;
		if (browser != null)
			newText = fixupLinks(restyle(getHTML()));
		else
			newText = getText();

		// The comparison is on transformed output, so a colour or scrollbar change that alters the
		// embedded stylesheet also counts as a change.
		if (displayText == null || !displayText.equals(newText)) {
			displayText = newText;
			return true;
		}

		return false;
	}

	/**
	 * Set the text - may contain HTML
	 */
	public void setText(String string) {
		this.string = string;

		refreshText();
	}

	@Override
	public void setBackground(Color color) {
		super.setBackground(color);

		if (backgroundColor == color)
			return;

		backgroundColor = color;
		refreshText();
		if (text != null)
			text.setBackground(backgroundColor);

	}

	/**
	 * Only affects the browser stylesheet, and only on the next refresh; call it before setText.
	 */
	public void setScrollbar(boolean show) {
		showScrollbar = show;
	}

	/**
	 * Rewrite URLs to link to a local file rather than "platform:/"
	 */
	final static Pattern A_HREF = Pattern.compile("(?i)\\<\\s*a\\s*href\\s*=\\s*\\\"([^\"]+)\\\"[^>]*>");

	/**
	 * Rewrites each anchor once, resuming the search after the rewritten anchor so a replaced link
	 * is never matched again.
	 */
	protected String fixupLinks(String html) {
		int index = 0;
		boolean changed;
		do {
			changed = false;
			Matcher matcher = A_HREF.matcher(html);

			if (matcher.find(index)) {
				String newLink = fixupLink(matcher.group(1));
				int offset = matcher.group(1).length() - newLink.length();

				html = html.substring(0, matcher.start(1)) + newLink + html.substring(matcher.end(1));
				changed = true;
				// end() refers to the old string; subtracting the length change maps it into the
				// new one. Example: an 11-char href replaced by a 30-char URL gives offset -19, so
				// the search resumes 19 characters further on.
				index = matcher.end() - offset;
			}
		} while (changed);

		return html;
	}

	protected String fixupLink(String url) {
		// Only platform:/ URLs are rewritten; all others are returned unchanged.
		if (url.startsWith("platform:/")) { 
			try {
				String suffix = "";
				
				/*
				 * In a PDE launch, platform:/base/ URLs are redirected to a
				 * file inside this bundle, with the original URL passed as
				 * the "target" parameter.
				 */
				final String BASE_ROOT = "platform:/base/";
				if (DevModeUtils.isPlatformPDELaunch() && url.startsWith(BASE_ROOT)) {
					suffix = "?target=" + url;
					url = getResource("/data/install_only.txt").toString();
				}

		
				// The suffix is appended after conversion so the query is not treated as part of
				// the file path.
				url = URIUtils.resolveURIToPath(URI.create(url)).toFile().toURI().toURL().toString()+suffix;
			} catch (IOException e) {
				Activator.reporter.logError("could not convert URL " + url, e);
			}
		}

		return url;
	}

	/**
	 * Restyle the HTML page to match the color of the control
	 */
	final static Pattern HEAD_CLOSE = Pattern.compile("(?i)\\<\\s*/\\s*head\\s*>");

	protected String restyle(String html) {
		int index = 0;
		Matcher matcher = HEAD_CLOSE.matcher(html);
		// Without a closing head tag, index stays 0 and the style goes at the very start.
		if (matcher.find())
			index = matcher.start();

		return html.substring(0, index) + getStyleSheetHTML() + html.substring(index);
	}

	protected String getStyleSheetHTML() {

		/*
		 * Replace the hard-coded color in the stylesheet with the current
		 * background color of this control.
		 * 
		 * Rather than overriding colors through CSS, the stylesheet is read
		 * in, the hard-coded color is substituted, and the resulting style is
		 * embedded in the page.
		 */

		URL resource = getResource("/data/dialog.css");
		if (resource != null) {
			try {
				InputStream is = resource.openStream();
				String style = new String(FileUtils.readInputStreamContentsAndClose(is, null));
				String color = SWTUtils.convertColorToHexadecimal(backgroundColor);
				// This is a case-sensitive match, so only the uppercase form in the stylesheet is
				// replaced.
				style = style.replaceAll("#FFFFFF", color);

				if (!showScrollbar) {
					// The stylesheet carries this comment as a placeholder; only the first
					// occurrence is replaced.
					style = style.replaceFirst("/\\*BODYREPLACE\\*/", "overflow-y: hidden;");
				}

				return "<style type=\"text/css\">\n" + style + "</style>";
			} catch (IOException e) {
				Activator.reporter.logError("error reading CSS", e);
			}
		}
		// Returned when the stylesheet is missing or unreadable, so the page renders unstyled.
		return "";
	}

	private URL getResource(String path) {
		return Activator.getDefault().getBundle().getEntry(path);
	}

	protected String getText() {
		return XmlHtmlUtils.convertHTMLToText(getHTML()).trim();
	}

	protected String getHTML() {
		// string must not be null. An empty string shows a placeholder instead of a blank control;
		// in plain-text mode it reads "no message".
		if (string.isEmpty())
			return "<i>no message</i>";

		return string;
	}

	/**
	 * Return the actual control to look at to refresh.
	 */
	public Control getControl() {
		return this.browser != null ? browser : text;
	}

	/**
	 * Add a mouse listener to all the subcontrols.
	 */
	@Override
	public void addMouseListener(MouseListener listener) {
		// Only the plain-text control gets the listener; in browser mode only the composite itself
		// receives it.
		super.addMouseListener(listener);
		if (text != null)
			text.addMouseListener(listener);
	}

}
