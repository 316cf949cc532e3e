/*
 * Carries one manager notification: an event type (enabled, disabled or changed), the affected
 * entity and, for property changes only, the value-change event that caused it. Listeners read it
 * through the IEvent predicates, where enabled reports as added and disabled as removed. Only
 * propertyChanged passes a value-change event; the other three factories pass null. Equality and
 * hashing cover all three fields, so two events with the same type, entity and value change
 * compare equal.
 */
package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IPropertyAccessListener;

public final class ManagerEvent<Entity extends IDescriptorEntity<?>> implements IEvent<Entity> {

    public enum ManagerEventType {
        ENABLED,
        DISABLED,
        CHANGED
    }

    public static <Entity extends IDescriptorEntity<?>> ManagerEvent<Entity> enabled(Entity newEnt) {
        return new ManagerEvent<Entity>(ManagerEventType.ENABLED, newEnt, null);
    }

    public static <Entity extends IDescriptorEntity<?>> ManagerEvent<Entity> disabled(Entity oldEnt) {
        return new ManagerEvent<Entity>(ManagerEventType.DISABLED, oldEnt, null);
    }

    /**
     * A CHANGED event built here has no value-change event, so isPropertyChange returns false for
     * it whatever id is asked.
     */
    public static <Entity extends IDescriptorEntity<?>> ManagerEvent<Entity> changed(Entity oldEnt) {
        return new ManagerEvent<Entity>(ManagerEventType.CHANGED, oldEnt, null);
    }

    public static <Entity extends IDescriptorEntity<?>> ManagerEvent<Entity> propertyChanged(Entity oldEnt,
                                                                                             IPropertyAccessListener.ValueChangedEvent event) {
        return new ManagerEvent<Entity>(ManagerEventType.CHANGED, oldEnt, event);
    }

    private ManagerEventType type;

    private Entity ent;

    private IPropertyAccessListener.ValueChangedEvent valueChangedEvent;

    /**
     * Any argument may be null; hashCode, equals and toString each handle null fields.
     */
    public ManagerEvent(ManagerEventType type, Entity ent, IPropertyAccessListener.ValueChangedEvent valueChangedEvent) {
        this.type = type;
        this.ent = ent;
        this.valueChangedEvent = valueChangedEvent;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Null fields contribute 0 to the hash, which matches the way equals treats two nulls as
        // equal.
        result = prime * result + ((ent == null) ? 0 : ent.hashCode());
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
        // The class is final, so comparing classes accepts exactly the same objects as an
        // instanceof test would.
        if (getClass() != obj.getClass())
            return false;
        @SuppressWarnings("rawtypes")
        ManagerEvent other = (ManagerEvent) obj;
        if (ent == null) {
            if (other.ent != null)
                return false;
        } else if (!ent.equals(other.ent))
            return false;
        // Enum constants are singletons, so comparing by identity is enough for the type field.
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
        // The entity is printed under the label oldDesc, whatever the event type.
        return "ManagerEvent [type=" + type + ", oldDesc=" + ent +
                ", valueChangedEvent=" + valueChangedEvent + "]";
    }

    /**
     * Same result as isEnabled; this form is the one IEvent callers use.
     */
    @Override
    public boolean isAdded() {
        if (type == ManagerEventType.ENABLED) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isRemoved() {
        if (type == ManagerEventType.DISABLED) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isChanged() {
        if (type == ManagerEventType.CHANGED) {
            return true;
        }
        return false;
    }

    @Override
    public Entity getObject() {
        return ent;
    }

    @Override
    public IPropertyAccessListener.ValueChangedEvent getValueChangedEvent() {
        return valueChangedEvent;
    }

    @Override
    public boolean isPropertyChange(String propertyId) {
        // Matches only CHANGED events that have a value-change event with a property, comparing
        // against either its name or its id. For a property named "label" with id "x.label", both
        // strings match; a null propertyId matches neither.
        if (type == ManagerEventType.CHANGED) {
            if ((valueChangedEvent != null) && (valueChangedEvent.getIProperty() != null)) {
                if ((valueChangedEvent.getIProperty().getName().equals(propertyId))
                        || (valueChangedEvent.getIProperty().getId().equals(propertyId))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Not part of IEvent; it gives the same answer as isAdded.
     */
    public boolean isEnabled() {
        if (type == ManagerEventType.ENABLED) {
            return true;
        }
        return false;
    }

    public boolean isDisabled() {
        if (type == ManagerEventType.DISABLED) {
            return true;
        }
        return false;
    }

}
