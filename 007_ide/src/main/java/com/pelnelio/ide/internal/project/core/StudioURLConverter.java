/*
 * Converter for the "studio" URL protocol that refuses to turn such URLs into file URLs, plus a
 * helper that builds studio paths.
 */
package com.pelnelio.ide.internal.project.core;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.service.urlconversion.URLConverter;

public class StudioURLConverter implements URLConverter {

	public static final String PROTOCOL = "studio";
	public static final String TYPE_SDK = "sdk";
	public static final String TYPE_TOOLCHAIN = "toolchain";
	public static final String TYPE_PROJECT = "project";

	public URL toFileURL(URL url) throws IOException {
		// Always throws, and resolve delegates here, so both calls fail for every URL.
		throw new IOException("URL " + url + " should not be resolved");
	}

	public URL resolve(URL url) throws IOException {
		return toFileURL(url);
	}

	/**
	 * Example: type "sdk" with path "lib/x" gives studio:/sdk/lib/x.
	 */
	public static IPath formatStudioUrl(String type, String filePath) {
		return new Path(PROTOCOL + ":/" + type + "/").append(filePath);
	}
}
