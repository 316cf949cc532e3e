/*
 * Describes one registry change as an event type, the descriptor concerned and, for property
 * changes, the value-change event. The static factories fix the type. changed and propertyChanged
 * both produce CHANGED and differ only in whether a value event is attached, while loadCacheDone
 * carries neither a descriptor nor a value event. The fields have no setters, and equals and
 * hashCode compare all three fields, so two events built from equal inputs are equal.
 */
package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescribable;
import com.pelnelio.ide.core.IPropertyAccessListener;

public final class RegistryEvent<Descriptor extends IDescribable> implements IEvent<Descriptor> {
	public static enum RegistryEventType {
		ADDED, REMOVED, CHANGED, CACHE_LOADED
	}

	private RegistryEventType type;
	private Descriptor desc;
	private IPropertyAccessListener.ValueChangedEvent valueChangedEvent;

	public static <Descriptor extends IDescribable> RegistryEvent<Descriptor> added(Descriptor newDesc) {
		return new RegistryEvent<Descriptor>(RegistryEventType.ADDED, newDesc, null);
	}

	/**
	 * removed, changed and propertyChanged all store the descriptor as it was before the change.
	 */
	public static <Descriptor extends IDescribable> RegistryEvent<Descriptor> removed(Descriptor oldDesc) {
		return new RegistryEvent<Descriptor>(RegistryEventType.REMOVED, oldDesc, null);
	}

	public static <Descriptor extends IDescribable> RegistryEvent<Descriptor> changed(Descriptor oldDesc) {
		return new RegistryEvent<Descriptor>(RegistryEventType.CHANGED, oldDesc, null);
	}

	public static <Descriptor extends IDescribable> RegistryEvent<Descriptor> propertyChanged(
			Descriptor oldDesc, IPropertyAccessListener.ValueChangedEvent event) {
		return new RegistryEvent<Descriptor>(RegistryEventType.CHANGED, oldDesc, event);
	}

	/**
	 * The type argument is unconstrained because no descriptor is attached, and getObject returns
	 * null for this event.
	 */
	public static <Descriptor extends IDescribable> RegistryEvent<Descriptor> loadCacheDone() {
		return new RegistryEvent<Descriptor>(RegistryEventType.CACHE_LOADED, null, null);
	}

	public RegistryEvent(RegistryEventType type, Descriptor desc,
			IPropertyAccessListener.ValueChangedEvent valueChangedEvent) {
		this.type = type;
		this.desc = desc;
		this.valueChangedEvent = valueChangedEvent;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With desc and valueChangedEvent both null, as from loadCacheDone, the result is
		// 31*(31*(31*1+0)+t)+0 = 29791+31t, where t is the type's hash.
		result = prime * result + ((desc == null) ? 0 : desc.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		result = prime * result + ((valueChangedEvent == null) ? 0 : valueChangedEvent.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		@SuppressWarnings ("unchecked")
		RegistryEvent<Descriptor> other = (RegistryEvent<Descriptor>) obj;
		if (desc == null) {
			if (other.desc != null)
				return false;
		} else if (!desc.equals(other.desc))
			return false;
		// Enum constants are singletons, so comparing by identity is enough here.
		if (type != other.type)
			return false;
		if (valueChangedEvent == null) {
			if (other.valueChangedEvent != null)
				return false;
		} else if (!valueChangedEvent.equals(other.valueChangedEvent))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "RegistryEvent [type=" + type + ", oldDesc=" + desc + ", valueChangedEvent=" + valueChangedEvent + "]";
	}

	public boolean isAdded() {
		if (this.type == RegistryEventType.ADDED) {
			return true;
		}
		return false;
	}

	public boolean isRemoved() {
		if (this.type == RegistryEventType.REMOVED) {
			return true;
		}
		return false;
	}

	public boolean isChanged() {
		if (this.type == RegistryEventType.CHANGED) {
			return true;
		}
		return false;
	}

	public boolean isDone() {
		if (this.type == RegistryEventType.CACHE_LOADED) {
			return true;
		}
		return false;
	}

	public Descriptor getObject() {
		return this.desc;
	}

	public IPropertyAccessListener.ValueChangedEvent getValueChangedEvent() {
		return this.valueChangedEvent;
	}

	/**
	 * True only for a CHANGED event that has a value event whose property's name or id equals
	 * propertyId. Events from changed() carry no value event and so always give false.
	 */
	public boolean isPropertyChange(String propertyId) {
		if (isChanged() && valueChangedEvent != null) {
			if (this.valueChangedEvent.getIProperty() != null) {
				if (this.valueChangedEvent.getIProperty().getName().equals(propertyId)
						|| this.valueChangedEvent.getIProperty().getId().equals(propertyId)) {
					return true;
				}
			}
		}
		return false;
	}
}
