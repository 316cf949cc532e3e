/*
 * Opens studio URLs by first converting them to a file URL with FileLocator and then opening that
 * URL's connection.
 */
package com.pelnelio.ide.internal.project.core;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import org.eclipse.core.runtime.FileLocator;
import org.osgi.service.url.AbstractURLStreamHandlerService;

public class StudioURLHandler extends AbstractURLStreamHandlerService {

	@Override
	public URLConnection openConnection(URL u) throws IOException {
		URL file = FileLocator.toFileURL(u);
		return file.openConnection();
	}

}
