package com.pelnelio.ide.internal.scripting.core.scripting;

import com.pelnelio.ide.internal.api.core.URIUtils;
import com.pelnelio.ide.internal.api.scripting.core.ScriptEngineContext;
import com.pelnelio.ide.scripting.core.scripting.ISLSUriModule;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Module providing URI conversion services to scripts
 * 
 */
public final class SLSUriModule implements ISLSUriModule {

	/**
	 * The context is not used; the parameter only matches how the provider constructs modules.
	 */
	public SLSUriModule(ScriptEngineContext context) {}
	
	@Override
	public String getName() {
		return "uri";
	}

	@Override
	public int getVersion() {
		return VERSION;
	}

	/**
	 * Accepts java.net.URI, URL, EMF URI or String, and turns null into null. Any other type gets
	 * IllegalArgumentException. Bad syntax in a String or EMF URI also surfaces as
	 * IllegalArgumentException from URI.create, while a bad URL becomes IOException.
	 */
	protected URI formatToURI(Object uriObj)
	throws IOException
	{
		if (uriObj instanceof java.net.URI) {
			return (java.net.URI)uriObj;
		}
		if (uriObj instanceof java.net.URL) {
			java.net.URL url = (java.net.URL)uriObj;
			try {
				return url.toURI();
			}
			catch (URISyntaxException e) {
				throw new IOException(e);
			}
		}
		if (uriObj instanceof org.eclipse.emf.common.util.URI) {
			return java.net.URI.create(((org.eclipse.emf.common.util.URI)uriObj).toString());
		}
		if (uriObj instanceof java.lang.String) {
			return java.net.URI.create((String)uriObj);
		}
		// Checked after the instanceof tests because instanceof is false for null.
		if (uriObj == null) {
			return null;
		}
		throw new IllegalArgumentException("unrecognized URI class: " + uriObj.getClass());
	}
	
	/**
	 * Stick a hot resource-ish URI made up of base path and candidate path back into
	 * an object of the same type as an original.
	 * 
	 * @param uriObj the original object whose type is to be matched
	 * @param res the URI to convert
	 * @return an object in the (hopefully presumed compatible) original format of the first path base
	 * @throws IOException if the URI cannot be converted to a URL
	 */
	private Object formatToOriginal(Object uriObj, URI res)
	throws IOException 
	{
		if (uriObj instanceof java.net.URI) {
			return res;
		}
		if (uriObj instanceof java.net.URL) {
			return res.toURL();
		}
		if (uriObj instanceof org.eclipse.emf.common.util.URI) {
			return org.eclipse.emf.common.util.URI.createURI(res.toString());
		}
		// Just as arguments came in as Object, they necessarily go out as them, really
		return res.toString();
	}
	
	@Override
	public String toFilePath(Object uriObj)
	throws IOException 
	{
		URI uri = formatToURI(uriObj);
		return URIUtils.resolveURIPath(uri);
	}
	
	@Override
	public Object resolveFrom(Object baseUriObj, Object uriObj)
	throws IOException 
	{
		URI baseURI = formatToURI(baseUriObj);
		URI uri = formatToURI(uriObj);
		URI res = URIUtils.resolveURIFrom(baseURI, uri);
		// A null resolution is passed straight back to the script.
		if (res == null) {
			return res;
		}
		// Identity is possible only when uriObj was itself a java.net.URI that came back
		// unchanged. Every other input type yields a new URI, so the result takes the base's type.
		if (res == uriObj) {	// i.e. if the candidate URI was already absolute
			return formatToOriginal(uriObj,res);
		}
		return formatToOriginal(baseUriObj,res);
	}

	@Override
	public java.net.URI fromFilePath(String filePath) {
		return URIUtils.createAbsoluteURI(filePath);
	}

	@Override
	public Object ensureDirectory(Object uriObj)
	throws IOException {
		URI uri = formatToURI(uriObj);
		URI dirURI = URIUtils.toDirectoryURI(uri);
		// Identity means no trailing slash was needed, so the caller's own object is returned with
		// its type and identity kept.
		if (dirURI == uri) {
			return uriObj;
		}
		return formatToOriginal(uriObj,dirURI);
	}

	
}
