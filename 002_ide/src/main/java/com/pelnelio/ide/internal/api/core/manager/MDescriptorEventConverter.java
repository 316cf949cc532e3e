/*
 * Translates EMF change notifications on a model descriptor into registry events for its matching
 * descriptor. Subclasses decide which properties count as identity and how identity changes and
 * other events are reported. Changes to name or id, and changes to identity properties, go to
 * reportIdentityChange. Description and label changes produce a plain changed event. Changes to
 * the properties map, or to attributes whose name is a property key, produce property-changed
 * events whose old and new values are converted through the property mapper when it knows the
 * property.
 */
package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.IProperty;
import com.pelnelio.ide.core.IPropertyAccessListener;
import com.pelnelio.ide.internal.api.core.PropertyConversionUtils;
import com.pelnelio.ide.internal.api.core.model.IDEModelPackage;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.ide.internal.api.core.model.impl.StringToStringMapImpl;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.ecore.EAttribute;

public abstract class MDescriptorEventConverter<Descriptor extends IDescriptor> extends AdapterImpl {

	protected final Descriptor desc;
	protected final MDescriptor obj;

	public MDescriptorEventConverter(Descriptor desc, MDescriptor obj) {
		super();
		this.desc = desc;
		this.obj = obj;
	}

	protected abstract boolean isIdentityProperty(IProperty p);

	protected abstract void reportIdentityChange();

	protected abstract void reportEvent(RegistryEvent<Descriptor> event);

	@Override
	public void notifyChanged(Notification msg) {
		// Touch notifications carry no real value change, so nothing is reported for them.
		if (msg.isTouch()) {
			return;
		}
		if (msg.getFeature() == IDEModelPackage.Literals.MDESCRIBABLE__NAME
				|| msg.getFeature() == IDEModelPackage.Literals.MDESCRIBABLE__ID) {
			reportIdentityChange();
		} else if (msg.getFeature() == IDEModelPackage.Literals.MDESCRIBABLE__DESCRIPTION
				|| msg.getFeature() == IDEModelPackage.Literals.MDESCRIBABLE__LABEL) {
			reportEvent(RegistryEvent.changed(desc));
		}
		// shortcut - multi-valued property scopes changes that map to properties
		else if (msg.getFeature() == IDEModelPackage.Literals.MDESCRIPTOR__PROPERTIES) {
			// A single-entry add or remove carries one map entry as the new or the old value; any
			// other value becomes null here.
			StringToStringMapImpl s2s = msg.getNewValue() instanceof StringToStringMapImpl
					? (StringToStringMapImpl) msg.getNewValue() : null;
			StringToStringMapImpl olds2s = msg.getOldValue() instanceof StringToStringMapImpl
					? (StringToStringMapImpl) msg.getOldValue() : null;
			// Changes of several entries at once carry lists instead of single entries.
			if (s2s == null && olds2s == null) {
				reportManyPropertiesChanged(msg);
				return;
			}
			// At least one entry is non-null here, so the key comes from whichever exists; for a
			// removal only the old entry holds it.
			String propertyId = s2s != null ? s2s.getKey() : olds2s.getKey();
			IProperty property = desc.getPropertyAccess().getMapper().findProperty(propertyId);
			if (property != null && isIdentityProperty(property)) {
				reportIdentityChange();
			} else {
				Object oldValue = null;
				Object newValue = null;
				// If the mapper does not know the property, the raw string is passed on
				// unconverted; a missing side stays null, so an added entry has an old value of
				// null.
				if (olds2s != null) {
					oldValue = property != null ? PropertyConversionUtils.createValue(property, olds2s.getValue())
							: olds2s.getValue();
				} else
					oldValue = null;
				if (s2s != null) {
					newValue = property != null ? PropertyConversionUtils.createValue(property, s2s.getValue())
							: s2s.getValue();
				} else
					newValue = null;
				// The last argument is the inverse of wasSet, which reports whether the feature
				// was set before this change.
				IPropertyAccessListener.ValueChangedEvent event = new IPropertyAccessListener.ValueChangedEvent(obj,
						property, propertyId, oldValue, newValue, !msg.wasSet());
				reportEvent(RegistryEvent.propertyChanged(desc, event));
			}
		}
		// shortcut - simple single-valued property scopes changes map to properties
		else if (msg.getFeature() instanceof EAttribute) {
			EAttribute attr = (EAttribute) msg.getFeature();
			// Only attributes whose name is also a key in the properties map become property
			// events; changes to other attributes are ignored.
			if (obj.getProperties().containsKey(attr.getName())) {
				String propertyId = attr.getName();
				IProperty property = desc.getPropertyAccess().getMapper().findProperty(propertyId);
				if (property != null && isIdentityProperty(property)) {
					reportIdentityChange();
				} else {
					Object oldValue = null;
					Object newValue = null;
					{
						if (property != null)
							oldValue = PropertyConversionUtils.createValue(property, msg.getOldStringValue());
						else
							oldValue = msg.getOldStringValue();
					}
					{
						if (property != null)
							newValue = PropertyConversionUtils.createValue(property, msg.getNewStringValue());
						else
							newValue = msg.getNewStringValue();
					}
					IPropertyAccessListener.ValueChangedEvent event = new IPropertyAccessListener.ValueChangedEvent(
							obj, property, propertyId, oldValue, newValue, !msg.wasSet());
					reportEvent(RegistryEvent.propertyChanged(desc, event));
				}
			}
		}
	}

	private void reportManyPropertiesChanged(Notification msg) {
		// Scans both the old and the new collection; the first identity property found triggers a
		// single identity change and stops, otherwise one generic changed event covers the whole
		// batch.
		for (Object value : new Object[] { msg.getOldValue(), msg.getNewValue() }) {
			if (value instanceof Collection) {
				for (Object entry : (Collection<?>) value) {
					if (entry instanceof StringToStringMapImpl) {
						IProperty property = desc.getPropertyAccess().getMapper()
								.findProperty(((StringToStringMapImpl) entry).getKey());
						if (property != null && isIdentityProperty(property)) {
							reportIdentityChange();
							return;
						}
					}
				}
			}
		}
		reportEvent(RegistryEvent.changed(desc));
	}

}
