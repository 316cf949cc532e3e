/*
 * Writes the head element, which always starts with a UTF-8 content-type meta tag. When default
 * CSS is on and the documentation bundle is installed, the bundle's book.css is copied line by
 * line into an inline style block, followed by fixed h1 to h3 font sizes. If default CSS is off or
 * the bundle is absent, nothing more is written here.
 */
package com.pelnelio.ide.internal.api.core.html;

import com.pelnelio.ide.internal.api.core.BundleUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Represents the <head> element in an HTML document.
 *
 */
public class HtmlHead extends HtmlContainerNode
{
	private boolean useDefaultCSS;

	public HtmlHead() {
		this(true);
	}

	public HtmlHead(boolean useDefaultCSS) {
		super("head", "head");

		this.useDefaultCSS = useDefaultCSS;
	}

	@Override
	public void formatHeader(StringBuilder result)
	{
		// The title and any other children are written after this method returns, because the
		// container appends its children after formatHeader.
		super.formatHeader(result);

		result.append("<meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\" />\n");

		int styleStart = result.length();
		if (useDefaultCSS)
			try
			{
				Bundle bundle = Platform.getBundle("com.pelnelio.ide.base.doc.user");

				if (bundle != null)
				{
					IPath bookCSS = BundleUtils.getBundleContentPath(bundle, new Path("book.css"),
							null);

					result.append("<meta http-equiv=\"Content-Style-Type\" content=\"text/css\" />\n");
					result.append("<style type=\"text/css\" media=\"all\">\n");
					BufferedReader br = new BufferedReader(new FileReader(bookCSS.toPortableString()));
					String line;
					while ((line = br.readLine()) != null)
					{
						result.append(line);
						result.append("\n");
					}
					br.close();

					// These rules come after the file's contents, so for the same selectors they
					// take precedence over book.css.
					result.append("\nh1 {\n\tfont-size: 1.8em;\n}\n");
					result.append("\nh2 {\n\tfont-size: 1.4em;\n}\n");
					result.append("\nh3 {\n\tfont-size: 1.0em;\n}\n");

					result.append("</style>\n");
				}
			} catch (IOException e)
			{
				// An I/O failure is printed and any partly written style markup is dropped; the rest
				// of the document is still formatted.
				result.setLength(styleStart);
				e.printStackTrace();
			}
	}
}
