package com.pelnelio.ide.internal.api.core;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

public class BundleUtils {
	public static URL getBundleContentURL(final Bundle bundle, final IPath fullpath, final Map<?,?> override) throws IOException {
		// A null bundle is reported as FileNotFoundException, so callers only need to handle
		// IOException.
		if (bundle == null) throw new FileNotFoundException("could not find " + fullpath + " in null bundle");
		@SuppressWarnings("unchecked")
		URL url = FileLocator.find(bundle, fullpath, (Map<String, String>) override);
		if (url == null) throw new FileNotFoundException("could not find " + fullpath + " in " + bundle.getSymbolicName());
		return url;
	}
	
	public static URL getBundleContentURLMultiArch(final Bundle bundle, final IPath fullpath, final Map<?,?> override) throws IOException 
	{
		try {
			return getBundleContentURL(bundle, fullpath, override); 
		} catch (IOException e) {
			Object currentArch = (override != null ? override.get("$arch$") : null);
			if (currentArch == null) currentArch = Platform.getOSArch();

			String otherArch = null;
			
			if (currentArch.equals(Platform.ARCH_X86_64))
				otherArch = Platform.ARCH_X86;
			else if (currentArch.equals(Platform.ARCH_X86))
				otherArch = Platform.ARCH_X86_64;
			
			if (otherArch != null) {
				// The caller's override map is copied and never modified.
				Map<Object, Object> swappedArchOverride = (override != null ? new HashMap<Object,Object>(override) : new HashMap<Object,Object>());
				swappedArchOverride.put("$arch$", otherArch);
				try {
					return getBundleContentURL(bundle, fullpath, swappedArchOverride);
				} catch (IOException e1) {
					// fall through to throw original exception
				}
			}
			// Rethrowing the first exception keeps the message about the requested path.
			throw e; // alternative did not exist, throw original exception
		}
	}
	
	public static IPath getBundleContentPath(final Bundle bundle, final IPath fullpath, final Map<?,?> override) throws IOException 
	{
		URL pluginURL = getBundleContentURL(bundle, fullpath, override);
		return resolveBundleContentURLToPath(pluginURL);
	}

	public static IPath resolveBundleContentURLToPath(URL pluginURL) throws IOException {
		try {
			return URIUtils.resolveURIToPath(pluginURL.toURI());
		} catch (URISyntaxException e) {
			throw new IOException("invalid URL", e);
		}
	}
	
	/**
	 * <p>Returns the bundle that is most likely to contain this class. May return null.</p>
	 * 
	 * <p>Class name can contain bundle ID like this: "my.bundle.id/my.class.Name"
	 * or not.</p>
	 * 
	 * @throws ClassNotFoundException
	 */
	public static Bundle getBundleForClass(String className) throws ClassNotFoundException {
		int idx = className.indexOf('/');
		// With a "bundle.id/Class" prefix the bundle is returned without checking that the class
		// exists. The result is null if no such bundle is installed.
		if (idx > 0) {
			return Platform.getBundle(className.substring(0, idx));
		} else {
			try {
				Class<?> klass = Class.forName(className);
				return FrameworkUtil.getBundle(klass);
			} catch (ClassNotFoundException e) {
				// we can still get it, try a few heuristics
				boolean hasTests = className.contains(".tests");

				// Walks up the package name. "a.b.internal.api.C" becomes "a.b.C", then "a.b" and
				// "a" are tried in turn. The class is still loaded under its full name.
				String bundleId = className
					.replace(".internal.api.", ".")
					.replace(".internal.", ".")
					.replace(".tests.", ".");
				
				while ((idx = bundleId.lastIndexOf('.')) >= 0) {
					bundleId = bundleId.substring(0, idx);
					Bundle bundle = null;
					// A name containing ".tests" tries "x.tests" before "x" at each level.
					if (hasTests) bundle = Platform.getBundle(bundleId + (hasTests ? ".tests" : "") );
					if (bundle == null) bundle = Platform.getBundle(bundleId);
					if (bundle != null) {
						try {
							bundle.loadClass(className);
							return bundle;
						} catch (ClassNotFoundException e2) {
							// the class may be in a fragment?
							if (Platform.isFragment(bundle)) {
								for (Bundle host : Platform.getHosts(bundle)) {
									try {
										host.loadClass(className);
										// The fragment is returned, not the host that actually
										// loaded the class.
										return bundle;
									} catch (ClassNotFoundException e3) {
										// not in this host
									}
								}
							}
						}
					}
				}
				throw new ClassNotFoundException(className);
			}
		}
	}
	
	/**
	 * Returns the bundle that defines this class. Returns null if the class is not in a bundle
	 * or that bundle is currently not resolved.
	 */
	public static Bundle getBundleForClass(Class<?> klass) {
		return FrameworkUtil.getBundle(klass);
	}

	public static String[] getDirectBundleDependencies(String bundleId) {
		Bundle bundle = Platform.getBundle(bundleId);
		String depStr = null;
		if (bundle != null) {
			Object requireBundle = bundle.getHeaders().get("Require-Bundle");
			if (requireBundle != null)
				depStr = String.valueOf(requireBundle);
		}
		// Without a header, "".split gives one empty entry, so the result is never empty.
		if (depStr == null) depStr = "";
		String[]ents = depStr.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
		for(int i = 0; i < ents.length; ++i) {
			int idx = ents[i].indexOf(';');
			// Drops attributes, so "a.b;bundle-version=1.0" becomes "a.b". Entries are not
			// trimmed.
			if (idx > 0) ents[i] = ents[i].substring(0, idx);
		}
		return ents;
	}

	/**
	 * <p>Returns a bundle by inspecting the call stack and calling the getBundleForClass
	 * on each call stack element until a bundle is found. 0-steps goes up the stack until
	 * getCallingBundle is reached. 1-step is the caller of getCallingBundle and so on.</p>
	 * 
	 * @param steps if 0 then go up the stack until getCallingBundle is reached. If 1 then,
	 *              the caller of getCallingBundle and so on.
	 * @return the bundle or null if none is found.
	 */
	public static Bundle getCallingBundle(final int steps) {
		Exception ex = new Exception();
		int s = steps;
		for (final StackTraceElement element : ex.getStackTrace()) {
			if (!element.isNativeMethod()) {
				// Frame 0 is this method, so steps=1 starts the search at its caller. Native
				// frames are never counted.
				if (s-- <= 0) {
					try {
						Bundle bundle = getBundleForClass(element.getClassName());
						if (bundle != null)
							return bundle;
					} catch (ClassNotFoundException e1) {
						// no bundle
					}
				}
			}
		}
		return null;
	}


}
