/*
 * Opens connections for URLs of the registered protocol by first resolving them to a file URL
 * through FileLocator and then connecting to that file.
 */
package com.pelnelio.ide.internal.core;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import org.eclipse.core.runtime.FileLocator;
import org.osgi.service.url.AbstractURLStreamHandlerService;

public class WorkspaceURLHandler extends AbstractURLStreamHandlerService
{
	public URLConnection openConnection(URL url) throws IOException
	{
		URL file = FileLocator.toFileURL(url);
		return file.openConnection();
	}

}
