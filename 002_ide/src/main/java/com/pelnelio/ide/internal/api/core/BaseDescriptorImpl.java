/*
 * Base for descriptors whose settings live in a lazily built property access, layered over a
 * mapper that chains to the parent descriptor's mapper. The first call to getPropertyAccess
 * creates the mapper for the current property scope, lets the subclass build the access over it,
 * and enables warnings for unknown properties. Changing the scope drops the access so that it is
 * rebuilt. Typed getters and setters convert between values and strings through
 * TypeConversionUtils. The providing bundle, taken from the declaring extension, also yields the
 * default base URI, and copy clones the object and then copies the properties into the clone.
 */
package com.pelnelio.ide.internal.api.core;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.IParentable;
import com.pelnelio.ide.core.IProperty;
import com.pelnelio.ide.core.IType;
import com.pelnelio.ide.core.IWriteableDescriptor;
import com.pelnelio.ide.core.IWriteablePropertyAccess;
import com.pelnelio.ide.internal.api.core.manager.IRegistry;
import com.pelnelio.ide.internal.core.Activator;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public abstract class BaseDescriptorImpl extends BaseDescribable
	implements
		IWriteableDescriptor,
		IDescriptorInternal,
		IExecutableExtension,
		Cloneable {

	/**
	 * Namespace of the declaring extension, or a value set directly, and the source of the default
	 * base URI.
	 */
	private String providingBundle;
	private IWriteablePropertyAccess propertyAccess;
	/**
	 * When set, overrides the platform URI built from the providing bundle.
	 */
	private URI baseURI;
	private String propertyScope;
	/**
	 * Cached installation path, protected so subclasses can fill it before the base lookup runs.
	 */
	protected IPath installPath;

	public BaseDescriptorImpl() {
		// Only this constructor applies the default scope; with the three-argument one,
		// propertyScope starts as null.
		propertyScope = getDefaultPropertyScope();
	}

	public BaseDescriptorImpl(String id, String label, String description) {
		super(id, label, description);
	}

	protected abstract String getDefaultPropertyScope();

	@Override
	public final String getPropertyScope() {
		return propertyScope;
	}

	@Override
	public void setPropertyScope(String propertyScope) {
		// Any change, including one from null, drops the cached access so the next
		// getPropertyAccess builds one for the new scope; setting the same scope keeps it.
		if ((this.propertyScope == null) || !this.propertyScope.equals(propertyScope)) {
			this.propertyScope = propertyScope;
			propertyAccess = null;
		}
	}

	@Override
	public IPath getInstallationPath() throws IOException {
		if (installPath == null) {
			// Set before the lookup, so a missing installationPath property, or a resolve that
			// throws, leaves the empty path cached and later calls do not look again.
			installPath = Path.EMPTY;
			URI uri = (URI) getProperty("installationPath");
			if (uri != null) {
				installPath = URIUtils.resolveURIToPath(uri);
			}
		}
		return installPath;
	}

	@Override
	public IRegistry<? extends IDescriptor> getRegistry() {
		return null;
	}

	@Override
	public void setRegistry(IRegistry<? extends IDescriptor> registry) {
		throw new UnsupportedOperationException();
	}

	protected abstract IWriteablePropertyAccess createPropertyAccess(IPropertyMapper<IProperty, IType> mapper);

	protected IPropertyMapper<IProperty, IType> createPropertyMapper() {
		// The parent mapper is looked up through getPropertyParent each time the mapper asks for
		// it, rather than being fixed here.
		return new DescriptorPropertyMapper(getPropertyScope(), getClass().getName()) {

			@Override
			protected IPropertyMapper<IProperty, IType> getParentMapper() {
				IDescriptor parent = BaseDescriptorImpl.this.getPropertyParent();
				if (parent != null)
					return parent.getPropertyMapper();
				return null;
			}
		};
	}

	protected IWriteablePropertyAccess createPropertyMapperAndAccess() {
		// Order matters: the mapper is needed to build the access, and configuration runs on the
		// finished access before it is returned.
		IPropertyMapper<IProperty, IType> mapper = createPropertyMapper();
		IWriteablePropertyAccess access = createPropertyAccess(mapper);
		configurePropertyAccess(access);
		return access;
	}

	protected IDescriptor getPropertyParent() {
		// Only an IParentable whose parent is itself an IDescriptor has a property parent; any
		// other parent yields null and ends the mapper chain.
		return (this instanceof IParentable && ((IParentable) this).getParent() instanceof IDescriptor)
			? (IDescriptor) ((IParentable<?>) this).getParent() : null;
	}

	protected void configurePropertyAccess(IWriteablePropertyAccess access) {
		if (access instanceof BasePropertyAccess) {
			((BasePropertyAccess) access).setWarnOnUnknownProperty(true);
		}
	}

	@Override
	public int compareTo(IDescriptor o) {
		// Orders by id alone, so two descriptors with equal ids compare as 0.
		return getId().compareTo(o.getId());
	}

	@Override
	public final IWriteablePropertyAccess getPropertyAccess() {
		// Checked again under this object's lock so that concurrent first calls build the access
		// only once.
		if (propertyAccess == null) {
			synchronized (this) {
				if (propertyAccess == null)
					propertyAccess = createPropertyMapperAndAccess();
			}
		}
		return propertyAccess;
	}

	@Override
	public IPropertyMapper<IProperty, IType> getPropertyMapper() {
		return getPropertyAccess().getMapper();
	}

	@Override
	public void setInitializationData(IConfigurationElement config,
			String propertyName, Object data) throws CoreException {
		// The namespace of the declaring extension is taken as the providing bundle.
		providingBundle = config.getDeclaringExtension().getNamespaceIdentifier();
	}

	@Override
	public String getProvidingBundleId() {
		return providingBundle;
	}

	@Override
	public void setProvidingBundleId(String providingBundle) {
		this.providingBundle = providingBundle;
	}

	@Override
	public URI getBaseURI() {
		if (baseURI != null)
			return baseURI;
		// Example: with no explicit base URI and provider a.b, the result is
		// platform:/plugin/a.b/; with no provider, Activator.ID takes its place.
		String bundleId = providingBundle;
		if (bundleId == null)
			bundleId = Activator.ID;
		return URI.create("platform:/plugin/" + bundleId + "/");
	}

	@Override
	public void setBaseURI(URI baseURI) {
		this.baseURI = baseURI;
	}

	public void setPropertyAccess(IWriteablePropertyAccess propertyAccess) {
		this.propertyAccess = propertyAccess;
	}

	@Override
	public Object getProperty(String key) {
		return getPropertyAccess().getValue(key);
	}

	@Override
	public Object getProperty(String key, IType type) {
		// Reads the raw string rather than the stored value, so the conversion to type is done
		// here on every call.
		String valStr = getPropertyAccess().getValueString(key);
		return TypeConversionUtils.createValue(type, valStr, this);
	}

	@Override
	public <T> List<T> gatherListProperty(String key) {
		// Walks from this descriptor up through each IParentable parent, appending list values
		// child first, and stops at a descriptor that is not IParentable or whose parent is null.
		// Each non-null value must be a List and each parent an IDescriptor, or the casts fail.
		List<T> content = new ArrayList<>(1);
		IDescriptor descr = this;
		while (descr != null) {
			Object val = descr.getProperty(key);
			if (val != null) {
				content.addAll((List<T>) val);
			}
			if (!(descr instanceof IParentable<?>))
				break;
			descr = (IDescriptor) ((IParentable<?>) descr).getParent();
		}
		return content;
	}

	@Override
	public boolean isHidden() {
		// Only a Boolean TRUE counts; a missing or non-Boolean value means false.
		return Boolean.TRUE.equals(getProperty("hidden"));
	}

	@Override
	public boolean isBuiltin() {
		return Boolean.TRUE.equals(getProperty("builtin"));
	}

	@Override
	public Object setProperty(String key, Object value) {
		return getPropertyAccess().setValue(key, value);
	}

	@Override
	public Object setProperty(String key, Object value, IType type) throws IllegalArgumentException {
		// The value is turned into a string before it is stored, which is the form
		// getProperty(key, type) reads back.
		String valStr = TypeConversionUtils.stringizeValue(type, value, this);
		return getPropertyAccess().setValue(key, valStr);
	}

	@Override
	public final <T> T getTypedAdapter(Class<T> adapter) {
		return (T) getAdapter(adapter);
	}

	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
		return AdapterUtils.getAdapter(this, adapter);
	}

	/**
	 * Performs a shallow copy of all live attributes.  This should be overridden
	 * be subclasses that contain live data attributes and need not be shared with
	 * this copy.
	 */
	@Override
	protected Object clone() {
		try {
			return super.clone();
		}
		catch (CloneNotSupportedException e) {
			// Cannot occur for this class, which implements Cloneable; it is rethrown unchecked.
			throw new UnsupportedOperationException(e);
		}
	}

	@Override
	public BaseDescriptor copy() {
		// The shallow clone shares fields with this object, and copyInto then copies the property
		// values into the clone.
		BaseDescriptor desc = (BaseDescriptor) clone();
		copyInto(desc);
		return desc;
	}

	/**
	 * Override me if you extend the clone() routine with new data that is not
	 * held in a property, to ensure the copy maintains the correct state.
	 * @param copy
	 */
	protected void copyInto(BaseDescriptorImpl copy) {
		getPropertyAccess().copyInto(copy);
	}

}
