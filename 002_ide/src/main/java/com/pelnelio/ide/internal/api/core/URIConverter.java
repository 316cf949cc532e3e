/*
 * Converts between strings and URI values for the type converter registry. Parsing resolves the
 * text against the descriptor's base URI. Formatting turns a URI inside the providing bundle into
 * a platform:/bundle/ reference and leaves every other URI unchanged.
 */
package com.pelnelio.ide.internal.api.core;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.IType;
import com.pelnelio.ide.internal.core.Activator;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Convenience utility to convert between URIs and Strings.
 * <p/>
 * This class is used for registering types for URI conversions.
 */
public class URIConverter implements ITypeConverter {

	public URIConverter() {
		// stateless, just a convenience
	}

	@Override
	public Object createFromString(IType type, String value, IDescriptor context) throws IllegalArgumentException {

		// Null or empty text gives no value rather than an empty URI.
		if (value == null || value.isEmpty()) {
			return null;
		}

		URI baseURI = null;
		// Other context types give no base, so the parsed URI is returned unresolved.
		if (context instanceof IDescriptorInternal)
			baseURI = ((IDescriptorInternal) context).getBaseURI();

		try {
			return URIUtils.resolveURIFrom(baseURI, URI.create(value));
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public String convertToString(IType type, Object value, IDescriptor context) throws IllegalArgumentException {

		// The value must be a URI; anything else throws ClassCastException.
		URI uri = (URI) value;
		String uriStr = uri.toString();
		String bundleId = null;
		if (context instanceof IDescriptorInternal)
			bundleId = ((IDescriptorInternal) context).getProvidingBundleId();
		// Without a providing bundle, this plug-in's own bundle is used.
		if (bundleId == null)
			bundleId = Activator.ID;
		Bundle bundle = Platform.getBundle(bundleId);
		if (bundle != null) {
			URL bundleURL = FileLocator.find(bundle, Path.EMPTY, null);
			if (bundleURL != null) {
				try {
					URI bundleURI = bundleURL.toURI();
					String bundleURIStr = bundleURI.toString();
					if (!uriStr.startsWith(bundleURIStr))
						return uriStr;
					// With a bundle root of B/ and a uri of B/icons/a.png for bundle x.y, the
					// result is "platform:/bundle/x.y/icons/a.png".
					return "platform:/bundle/" + bundleId + "/" + uriStr.substring(bundleURIStr.length());
				} catch (URISyntaxException e) {
					return uriStr;
				}
			}
		}
		return uriStr;
	}

}
