package com.pelnelio.ide.internal.core;

import com.pelnelio.ide.internal.api.core.DevModeUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.IPath;
import org.eclipse.osgi.service.urlconversion.URLConverter;

public class WorkspaceURLConverter implements URLConverter
{

	public URL toFileURL(URL url) throws IOException
	{
		// convert workspace imprinted URLs to local file system
		String urlPath = url.getPath();
		if (urlPath.startsWith("/"))
			urlPath = urlPath.substring(1);

		File theFile;

		// get the workspace location of the host instance
		theFile = DevModeUtils.getHostWorkspaceLocation();

		int idx = urlPath.indexOf('/');
		// a path without a separator names the project only
		if (idx < 0)
			idx = urlPath.length();
		String projectName = urlPath.substring(0, idx);
		if (projectName.length() > 0)
		{
			IPath path = DevModeUtils.getProjectMap().get(projectName);
			if (path != null)
			{
				theFile = path.toFile();
				if (urlPath.length() > idx)
					theFile = new File(theFile, urlPath.substring(idx + 1));
			}
			else
			{
				throw new FileNotFoundException("project " + projectName);
			}
		}

		return theFile.toURI().toURL();
	}

	public URL resolve(URL url) throws IOException
	{
		return toFileURL(url);
	}

}
