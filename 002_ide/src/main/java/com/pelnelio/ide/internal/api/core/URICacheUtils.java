/*
 * Keeps a disk cache of downloaded resources, held in three static maps keyed by URI or by any
 * descriptor object and saved to an index file with Java serialization. When the class loads, it
 * picks the cache directory and calls readCache to restore the maps, but changes stay in memory
 * until a caller invokes writeCache. fetchCachedFile downloads a URI into a file named by
 * makeTempFile and records whether the URI exists and when it was last tried. checkCachedFile only
 * reserves a file location for its caller to fill. Every public method is synchronized on the
 * class, so all of them share one lock.
 */
package com.pelnelio.ide.internal.api.core;

import com.pelnelio.ide.internal.core.Activator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.ConfigurationScope;

public final class URICacheUtils {
	/**
	 * True once a connection opens; false after a malformed URL or a missing file. A false entry
	 * makes later fetches return null without touching the network until the entry expires.
	 */
	private static Map<URI, Boolean> knownObjectStates = new HashMap<URI, Boolean>();

	/**
	 * Keys are normalized URIs from fetchCachedFile or arbitrary objects from checkCachedFile.
	 */
	private static Map<Object, File> cachedObjects = new HashMap<Object, File>();

	/**
	 * Time in milliseconds of the last download attempt; an entry older than TIMEOUT is dropped on
	 * its next lookup.
	 */
	private static Map<Object, Long> lastObjectCheck = new HashMap<Object, Long>();

	private static IPath cacheDir;

	static {
		// Only under a JUnit run inside a PDE launch does the cache live below the user home
		// instead of the configuration area.
		if (DevModeUtils.isJUnitRunning() && DevModeUtils.isPlatformPDELaunch()) {
			String home = System.getProperty("user.home");
			cacheDir = new Path(home).append("SimplicityStudio").append(".cache");
		} else
			cacheDir = ConfigurationScope.INSTANCE.getLocation().append("cache");
	}

	/**
	 * Must come after the static block that sets cacheDir, because static initializers run in
	 * textual order and cacheDir would otherwise still be null here.
	 */
	private static File cacheIndex = cacheDir.append("index").toFile();

	/**
	 * Seven days in milliseconds: 1000 * 60 * 60 * 24 * 7 = 604,800,000.
	 */
	private static final long TIMEOUT = 1000L * 60 * 60 * 24 * 7;
	static {
		// Runs after cacheIndex is assigned, since readCache depends on it.
		readCache();
	}

	private URICacheUtils() {
		// do not instantiate me
	}

	/**
	 * Reads the maps in the same order writeCache writes them. On any read or class failure it
	 * deletes the index so the next start begins empty, but entries already merged stay in memory.
	 */
	private static synchronized void readCache() {
		if (!cacheIndex.exists())
			return;
		ObjectInputStream input = null;
		try {
			input = new ObjectInputStream(new BufferedInputStream(new FileInputStream(cacheIndex)));

			@SuppressWarnings("unchecked")
			Map<URI, Boolean> prevKnownUriStates = (Map<URI, Boolean>) input.readObject();
			knownObjectStates.putAll(prevKnownUriStates);

			@SuppressWarnings("unchecked")
			Map<URI, File> prevCachedUris = (Map<URI, File>) input.readObject();
			cachedObjects.putAll(prevCachedUris);

			@SuppressWarnings("unchecked")
			Map<URI, Long> prevLastUriCheck = (Map<URI, Long>) input.readObject();
			lastObjectCheck.putAll(prevLastUriCheck);
		} catch (IOException e) {
			cacheIndex.delete();
		} catch (ClassNotFoundException e) {
			cacheIndex.delete();
		} finally {
			try {
				if (input != null)
					input.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}

	/**
	 * Overwrites the whole index. A write failure deletes the partly written file rather than
	 * leaving a corrupt one.
	 */
	public static synchronized void writeCache() {
		ObjectOutputStream output = null;
		try {
			cacheIndex.getParentFile().mkdirs();
			output = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(cacheIndex)));

			output.writeObject(knownObjectStates);

			output.writeObject(cachedObjects);

			output.writeObject(lastObjectCheck);
		} catch (IOException e) {
			cacheIndex.delete();
		} finally {
			try {
				if (output != null)
					output.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
		return;
	}

	public static synchronized File fetchCachedFile(URI uri) {
		String uriStr = uri.toString();
		// collapse repeated slashes after the '!' separator
		int exclIdx = uriStr.indexOf("!");
		if (exclIdx >= 0)
			uriStr = uriStr.substring(0, exclIdx + 2) + uriStr.substring(exclIdx + 2).replaceAll("/+", "/");
		uri = URI.create(uriStr);
		long now = System.currentTimeMillis();
		Long prev = lastObjectCheck.get(uri);
		// An expired entry loses its state and its file, so a URI that was once missing is
		// retried.
		if (prev != null && prev + TIMEOUT < now) {
			knownObjectStates.remove(uri);
			File oldFile = cachedObjects.remove(uri);
			if (oldFile != null)
				oldFile.delete();
		}
		Boolean state = knownObjectStates.get(uri);
		if (Boolean.FALSE.equals(state))
			return null;
		File tempFile;
		tempFile = cachedObjects.get(uri);
		// If the cached file was deleted from disk, the entry is dropped and the URI is downloaded
		// again.
		if (tempFile != null) {
			if (tempFile.exists())
				return tempFile;
			cachedObjects.remove(uri);
		}
		try {
			URL url = uri.toURL();
			// The timestamp is set before connecting, so a failed connection also starts the
			// expiry clock.
			lastObjectCheck.put(uri, now);
			URLConnection connection = url.openConnection();
			connection.setConnectTimeout(5000);
			connection.setDefaultUseCaches(true);
			connection.setReadTimeout(30000);
			InputStream input = connection.getInputStream();
			// The URI is marked available as soon as the stream opens, before any copy.
			knownObjectStates.put(uri, true);

			tempFile = makeTempFile(uri);
			// A file already at the computed path is reused and the stream is closed without
			// reading.
			if (!tempFile.exists())
				FileUtils.copyFile(input, tempFile);
			else
				input.close(); // an existing cache file is reused
			cachedObjects.put(uri, tempFile);
			return tempFile;
		} catch (MalformedURLException e) {
			knownObjectStates.put(uri, false);
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			knownObjectStates.put(uri, false);
		} catch (IOException e) {
			Activator.reporter.logError("failed to download file from " + uri, e);
		}
		return null;
	}

	/**
	 * Gives the caller a cache path to fill without downloading. A new entry deletes any file at
	 * that path, and the timestamp map is never set here.
	 */
	public static synchronized File checkCachedFile(Object desc) {
		long now = System.currentTimeMillis();
		Long prev = lastObjectCheck.get(desc);
		if (prev != null && prev + TIMEOUT < now) {
			File oldFile = cachedObjects.remove(desc);
			if (oldFile != null)
				oldFile.delete();
		}
		File tempFile = cachedObjects.get(desc);
		if (tempFile == null) {
			tempFile = makeTempFile(desc);
			tempFile.delete();
			cachedObjects.put(desc, tempFile);
		}
		return tempFile;
	}

	/**
	 * Flattens the key's text into one file name under cacheDir, so "file:/tmp/a b.zip" becomes
	 * "file_tmp_a_b.zip".
	 */
	static File makeTempFile(Object desc) {
		String uriStr = desc.toString();
		uriStr = uriStr.replace("http://ci.example/devtools/job", "jenkins");
		uriStr = uriStr.replace("lastSuccessfulBuild/artifact/output/publishedRepo/", "repo");
		uriStr = uriStr.replace(cacheDir.addTrailingSeparator().toPortableString(), "");
		// replace any non-alphanumeric characters with underscores to keep from creating directories
		String base = uriStr.replaceAll("[^0-9A-Za-z,.]+", "_");
		// ask for a cache file, creating parent dirs
		File tempFile = cacheDir.append(base).toFile();
		// The flattened name has no separators, so its parent is cacheDir itself, which is created
		// if it is absent.
		tempFile.getParentFile().mkdirs();
		return tempFile;
	}
}
