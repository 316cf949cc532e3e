/*
 * Describes one device debug entry declared in a plugin configuration element and answers two
 * questions about it. matches compares requested attributes with the properties defined on this
 * descriptor, ignoring keys it does not define. fetchDescriptorPaths walks the element's children,
 * resolving each file uri against the providing bundle's root and following each include ref
 * through the registry into the referenced descriptor. The descriptor needs its configuration
 * element set before paths can be fetched.
 */
package com.pelnelio.ide.internal.tcf.agent;

import com.pelnelio.ide.internal.api.core.BaseDescriptor;
import com.pelnelio.ide.internal.api.core.ExceptionUtils;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.URIUtils;
import com.pelnelio.ide.internal.api.core.extensions.ExtensionUtils;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceDebugDescriptor;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceDebugInfoRegistry;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class DeviceDebugDescriptor extends BaseDescriptor implements IDeviceDebugDescriptor {

    private static final Object ELEMENT_PROPERTY = "property"; //$NON-NLS-1$
    private static final Object ELEMENT_INCLUDE = "include"; //$NON-NLS-1$
    private static final Object ELEMENT_FILE = "file"; //$NON-NLS-1$

    private static final String ATTR_URI = "uri"; //$NON-NLS-1$
    private static final String ATTR_REF = "ref"; //$NON-NLS-1$

	private String partOrGroupId;
	private IConfigurationElement element;

	public DeviceDebugDescriptor() {
		// nothing
	}

	public DeviceDebugDescriptor(MDescriptor desc) {
		super(desc);
	}

	@Override
	public IDeviceDebugInfoRegistry getRegistry() {
		return (IDeviceDebugInfoRegistry) super.getRegistry();
	}

	protected String getDefaultPropertyScope() {
		return "deviceDebug"; //$NON-NLS-1$
	}
	
	@Override
	public boolean matches(Map<String, Object> attrs) {
		// Only properties defined locally take part, so an empty map, or keys this descriptor does
		// not define, match; one defined key with a different value rejects the whole map.
		for (Map.Entry<String, Object> ent : attrs.entrySet()) {
			String propKey = TextUtils.untitleCase(ent.getKey());
			if (getPropertyAccess().isDefinedLocally(propKey)) {
				Object expected = getProperty(propKey);
				if (!ent.getValue().equals(expected)) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public String getPartOrGroupId() {
		return partOrGroupId;
	}

	public void setPartOrGroupId(String partOrGroupId) {
		this.partOrGroupId = partOrGroupId;
	}

	public void setConfigurationElement(IConfigurationElement el) {
		element = el;
	}
	
	public IConfigurationElement getConfigurationElement() {
		return element;
	}

	@Override
	public IPath[] fetchDescriptorPaths() {
		// Without a configuration element there is nothing to walk, so null is returned instead of
		// an empty array.
		if (element == null) {
			return null;
		}
	    List<IPath> paths = new ArrayList<>();
	    addDescriptorPaths(this, paths);
	    // Entries may be null where a file uri failed to resolve, because resolvePath returns null
	    // and the null is still added.
	    return paths.toArray( new IPath[paths.size()]);
	}

	protected void addDescriptorPaths(DeviceDebugDescriptor desc, List<IPath> paths) {
		URI pluginRoot;
		Bundle bundle= Platform.getBundle(desc.getProvidingBundleId());
		try {			
			// The root comes from the descriptor being walked, so an included descriptor's files
			// resolve against its own bundle; with no bundle, a relative "." root is used instead.
			pluginRoot = bundle != null ? FileLocator.find(bundle, Path.EMPTY, null).toURI() : URI.create("."); //$NON-NLS-1$
		} catch (URISyntaxException ex) {			
			Activator.reporter.logWarning(
					"could not locate bundle: " + bundle, //$NON-NLS-1$
					ex);
			// If the bundle root cannot become a URI, this descriptor and everything it includes
			// add no paths, but the caller still gets the paths collected so far.
			return;
		}
	    IConfigurationElement element = desc.getConfigurationElement();
	    for (IConfigurationElement el : element.getChildren()) {
	        if (el.getName().equals(ELEMENT_PROPERTY)) {
	            // property elements are skipped here.
	        } else if (el.getName().equals(ELEMENT_FILE)) {
	        	paths.add(resolvePath(pluginRoot, el.getAttribute(ATTR_URI)));
	        } else if (el.getName().equals(ELEMENT_INCLUDE)) {
	            // look up the referenced descriptor in the registry.
	            String refId = el.getAttribute(ATTR_REF);
	            IDeviceDebugDescriptor includeDesc = null;
	            // The lookup uses this descriptor's registry even while walking an included one;
	            // without a registry, every include is reported as unresolved.
	            if(null != getRegistry()) {
	            includeDesc = getRegistry().findDescriptor(refId);
	            }
	            // A missing reference, or one that is not a DeviceDebugDescriptor, is logged and
	            // skipped, so the remaining children are still processed.
	            if (!(includeDesc instanceof DeviceDebugDescriptor)) {
	                Activator.reporter.logError(
	                        MessageFormat.format("could not resolve reference to ''{0}'' from {1} in {2}", //$NON-NLS-1$
	                                refId, desc, ExtensionUtils.elementToString(el)),
	                                ExceptionUtils.newMinimalStackException());
	            } else {
	                // include it
	            	addDescriptorPaths((DeviceDebugDescriptor) includeDesc, paths);
	            }
	        } else {
	            Activator.reporter.logWarning("unexpected element: " + el.getName()); //$NON-NLS-1$
	        }
	    }
	}

	private IPath resolvePath(URI pluginRoot, String uri) {
		try {
			// The uri is parsed with URI.create, so a malformed string throws
			// IllegalArgumentException and is caught below.
			return URIUtils.resolveURIToPathFrom(pluginRoot, URI.create(uri));
		} catch (IOException | IllegalArgumentException e) {
			Activator.reporter.logWarning( 
					"invalid < file uri='...'>: " + uri, //$NON-NLS-1$
					e);
			return null;
		}
	}

}
