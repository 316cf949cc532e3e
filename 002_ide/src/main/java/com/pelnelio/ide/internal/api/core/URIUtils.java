package com.pelnelio.ide.internal.api.core;

import com.pelnelio.ide.internal.core.Activator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public final class URIUtils {
	public static final String SCHEME_UNRESOLVED = "unresolved";

	/**
	 * Turns a URI into a local path string. "unresolved:" URIs return their scheme-specific part
	 * as is; remote URLs are downloaded into the cache.
	 */
	public static String resolveURIPath(URI uri) throws IOException {
		if (uri == null)
			throw new IOException("null URI");

		URL url = null;
		if (SCHEME_UNRESOLVED.equals(uri.getScheme())) {
			return uri.getSchemeSpecificPart();
		}
		try {
			// No scheme, or a one-letter scheme such as a drive letter "C:", is taken as a plain
			// file path.
			if (uri.getScheme() == null || uri.getScheme().length() == 1) {
				String decoded = (uri.getScheme() != null ? uri.getScheme() + ':' : "")
						+ (uri.getAuthority() != null ? "//" + uri.getAuthority() + '/' : "") + (uri.getPath() != null ? uri.getPath() : "")
						+ (uri.getQuery() != null ? uri.getQuery() : "");
				url = new File(decoded).toURI().toURL();
			}
		} catch (IllegalArgumentException e) {
		}

		if (url == null) {
			url = uri.toURL();
			try {
				url = FileLocator.toFileURL(url);	// throws FileNotFoundException
			} catch (FileNotFoundException e) {
				// When the whole entry cannot be extracted, extract the bundle root and resolve
				// the rest of the path against it.
				if ("bundleentry".equals(url.getProtocol())) {
					String urlStr = url.toString();
					// First '/' after the authority; 0 or less means there is no path to split
					// off.
					int idx = urlStr.indexOf("/", urlStr.indexOf("//") + 2);
					if (idx <= 0)
						throw e;
					url = FileLocator.toFileURL(new URL(urlStr.substring(0, idx))); //e.g. "bundleentry://75.fwk474145728/"
					url = new URL(url, urlStr.substring(idx + 1)); //e.g. "/.project"
				} else if ("platform".equals(url.getProtocol()) && url.getPath().startsWith("/plugin/")) {
					String urlStr = url.getPath().substring("/plugin/".length());
					int idx = urlStr.indexOf("/");
					if (idx <= 0)
						throw e;
					url = FileLocator.toFileURL(new URL("platform:/plugin/" + urlStr.substring(0, idx))); //e.g. "platform:/plugin/com.pelnelio.ide.hwconf.iar.cortexm.cm3"
					url = new URL(url, urlStr.substring(idx + 1)); //e.g. "/W:EWARM?version=0.0.0&arch=cortexm&core=cm3"
				} else
					throw e;
			}
		}

		// TODO: check that URLConnection can't be used instead (local file cache?)
		if (!"file".equals(url.getProtocol()) && !"studio".equals(url.getProtocol())) {
			// Remote protocols go through the download cache; if that fails, the protocol check
			// below rejects the URL.
			File tempFile = URICacheUtils.fetchCachedFile(uri);
			if (tempFile != null)
				return tempFile.getAbsolutePath();
		}

		if (!"file".equals(url.getProtocol()))
			throw new IOException("unrecognized protocol in " + url);

		String pluginFilePath;
		try {
			// Relative paths stay raw; absolute ones are decoded through URI, e.g. "%20" becomes a
			// space.
			if (!url.getPath().startsWith("/"))
				pluginFilePath = url.getPath();
			else
				// decode just in case (will be encoded again later)
				pluginFilePath = url.toURI().getPath();
		} catch (URISyntaxException e) {
			pluginFilePath = url.getPath();
		}
		//XXX urls 2 characters and a pipe are considered Windows filenames, e.g. "C|/"
		//XXX Windows does not allow pipe in filenames, so it is impossible that such a url is ever correct
		int barIdx = pluginFilePath.indexOf("|/");
		// e.g. "/C|/x" becomes "/C:/x".
		if (barIdx == 2) {
			pluginFilePath = pluginFilePath.substring(0, 2) + ":" + pluginFilePath.substring(3);
		}
		boolean hadDirectory = pluginFilePath.endsWith("/");
		// The extension is taken before canonicalizing and put back after, keeping its requested
		// case, e.g. "a.H" stays "a.H" when the file system reports "a.h".
		String ext = new Path(pluginFilePath).getFileExtension();
		// Paths starting with "//" are not canonicalized.
		if (!pluginFilePath.startsWith("//"))
			pluginFilePath = new File(pluginFilePath).getCanonicalPath(); // propagate IOException to caller
		else
			pluginFilePath = new File(pluginFilePath).getPath();

		if (ext != null) {
			int extIdx = pluginFilePath.lastIndexOf('.');
			if (extIdx > 0)
				pluginFilePath = pluginFilePath.substring(0, extIdx + 1) + ext;
		}
		// Restore the trailing separator that File drops.
		if (hadDirectory && !pluginFilePath.endsWith(File.separator)) {
			pluginFilePath += File.separator;
		}
		return pluginFilePath;
	}

	/**
	 * In a PDE launch, warns when the file found differs from the URI path only in letter case,
	 * comparing segments from the end.
	 */
	public static IPath resolveURIToPath(URI uri) throws IOException {
		if (uri == null)
			throw new IOException("null URI");

		// do the actual conversion
		String pathStr = resolveURIPath(uri);
		IPath path = new Path(pathStr);

		// running tests, check that the file found is case compatible with the requested URI path
		// this is useful to catch references that don't work properly on Linux
		if (DevModeUtils.isPlatformPDELaunch() && !"file".equals(uri.getScheme()) && !SCHEME_UNRESOLVED.equals(uri.getScheme()) && uri.getPath() != null) {
			int segIdx = path.segmentCount();
			IPath expPath = new Path(uri.getPath());
			int segOffs = expPath.segmentCount() - path.segmentCount();

			// iterate backwards and make sure all expected URI path segments are equal to file segments
			for (int idx = segIdx - 1; idx >= -segOffs; idx--) {
				// A segment differing beyond case ends the check silently; only a case-only
				// difference warns.
				if (!expPath.segment(idx + segOffs).equalsIgnoreCase(path.segment(idx)))
					break;
				if (!expPath.segment(idx + segOffs).equals(path.segment(idx))) {
					Activator.reporter.logWarning("the URI " + uri + " is not case-compatible with the filesystem: " + path);
					break;
				}
			}
		}
		return path;
	}

	/**
	 * Scheme-less URIs become files directly, relative paths included; non-file schemes go through
	 * resolveURIToPath.
	 */
	public static File toFileWithRelative(URI uri) throws IOException {
		if (uri == null)
			throw new IOException("null URI");
		if (TextUtils.isEmpty(uri.getScheme())) {
			String path = uri.getPath();
			// On Windows, "/C:/x" becomes "C:/x".
			if (HostUtils.isWindows() && path.startsWith("/") && path.length() > 3 && path.charAt(2) == ':')
				path = path.substring(1);
			return new File(path); //XXX probably it's a bug that we return non-canonical paths here
		}
		if (!"file".equals(uri.getScheme()))
			return resolveURIToPath(uri).toFile();
		if (uri.isOpaque()) {
			return new File(uri.getSchemeSpecificPart());
		} else {
			return new File(uri);
		}
	}

	/**
	 * A replacement for the URIUtil.fileToURI method. Does not
	 * produce URLs and is used to help persist relative paths.
	 */
	public static String wrapVariableUri(String value) {
		if (value.contains("$%7B")) // already encoded, leave it unchanged
			return value;

		try {
			// The multi-argument constructor quotes illegal characters. Values starting with "$"
			// keep the "unresolved:" prefix; others return only the encoded text, e.g. "a b" gives
			// "a%20b".
			URI uri = new URI(SCHEME_UNRESOLVED, value, null);
			if (!value.startsWith("$")) {
				value = uri.getRawSchemeSpecificPart();
			} else
				value = uri.toString();
			return value;
		} catch (URISyntaxException e) {
			// fall back to something that mostly-matches
			return SCHEME_UNRESOLVED + ":" + value.replace("{", "%7B").replace("}", "%7D");
		}
	}

	public static URI toDirectoryURI(URI base) {
		if (!base.toString().endsWith("/")) {
			base = URI.create(base.toString() + "/");
		}
		return base;
	}

	public static IPath resolveURIToPathFrom(URI base, URI uri) throws IOException {
		URI absURI = resolveURIFrom(base, uri);
		return resolveURIToPath(absURI);
	}

	/**
	 * A null base returns uri unchanged; absolute non-file, non-jar URIs are also returned as is.
	 */
	public static URI resolveURIFrom(URI base, URI uri) throws IOException {
		if (base == null)
			return uri;

		if (uri.getScheme() == null) {
			if ("jar".equals(base.getScheme()) && uri.getScheme() == null) {
				// java.net.URI does not resolve against opaque jar URIs, so resolve inside the
				// entry path, e.g. base "jar:file:/a.jar!/d/e.xml" with "f.xml" gives
				// "jar:file:/a.jar!/d/f.xml".
				if (base.getRawSchemeSpecificPart().contains("!")) {
					String baseUriStr = base.toString();
					int exclIdx = baseUriStr.indexOf('!');
					URI insideJar = URI.create(baseUriStr.substring(exclIdx + 1));
					URI resolveInside = insideJar.resolve(uri);
					return URI.create(baseUriStr.substring(0, exclIdx + 1) + resolveInside.toString());
				}
			}
			return base.resolve(uri);
		}
		// A relative "file:" path such as "file:x/y" also resolves against base.
		if (uri.getScheme().equals("file") && !new File(uri.getRawSchemeSpecificPart()).isAbsolute()) {
			return base.resolve(uri.getRawSchemeSpecificPart());
		}
		// Nested jar: the archive part before '!' becomes an absolute local file; the entry path
		// is kept.
		if (uri.getScheme().equals("jar")) {
			URI subJar = URI.create(uri.getRawSchemeSpecificPart());
			String ssp = subJar.getRawSchemeSpecificPart();
			int exclIdx = ssp.indexOf('!');
			URI absURI;
			if (exclIdx > 0) {
				IPath path = resolveURIToPathFrom(base, URI.create(ssp.substring(0, exclIdx)));
				absURI = URI.create(path.toFile().toURI() + ssp.substring(exclIdx));
			} else {
				absURI = resolveURIFrom(base, subJar);
			}
			return URI.create("jar:" + absURI);
		}

		return uri;
	}

	/**
	 * Strings already holding a %XX escape, or empty, are taken as URIs unchanged.
	 */
	public static URI createAbsoluteURI(String origUriStr) throws IllegalArgumentException {
		if (origUriStr.matches(".*%[0-9A-F][0-9A-F].*") || origUriStr.equals("")) // not wanting to avoid escapes, but known escapes can pass
			return URI.create(origUriStr);

		String uriStr = origUriStr.replace('\\', '/');

		boolean isWinPath = false;
		int colon = uriStr.indexOf(':');
		int hash = uriStr.lastIndexOf('#');
		boolean noHash = hash < 0;
		if (noHash) {
			hash = uriStr.length();
		}
		String scheme;
		// A colon at index 0 or 1, or none, means a file path, e.g. "C:\x#f" gives scheme file,
		// path "/C:/x", fragment "f".
		if (colon <= 1) {
			scheme = "file";
			colon = -1;
			isWinPath = colon == 1 || uriStr.length() > 1 && uriStr.charAt(1) == ':';
		} else {
			scheme = uriStr.substring(0, colon);
			if (SCHEME_UNRESOLVED.equals(scheme)) {
				return URI.create(origUriStr);
			}
		}
		String ssp = uriStr.substring(colon + 1, hash);
		if (isWinPath)
			ssp = "/" + ssp;
		String fragment = noHash ? null : uriStr.substring(hash + 1);
		try {
			return new URI(scheme, ssp, fragment);
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Converts a file URL to a URI through its file path.
	 */
	public static URI fixFileURL(URL u) {
		if (!"file".equals(u.getProtocol()))
			throw new IllegalArgumentException();
		return new File(u.getFile()).toURI();
	}
}
