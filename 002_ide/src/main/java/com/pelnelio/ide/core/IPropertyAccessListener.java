package com.pelnelio.ide.core;

/**
 * Interface to listen for property value changes
 */
@ScriptReferenced
public interface IPropertyAccessListener {

    /**
     * Snapshot of one change; every field is final and set only in the constructor.
     */
    public class ValueChangedEvent {
        private final Object source;
        private final IProperty property;
        private final String propertyId;
        private final Object oldValue;
        private final Object newValue;
        /**
         * True when the change removed the value rather than assigning one.
         */
        private final boolean wasUnset;

        /**
         * Construct an event for changed
         *
         * @param source The source of the event
         * @param property The changed property
         * @param propertyId The internal id or key of the property
         * @param oldValue The value before the change
         * @param newValue The value after the change
         * @param wasUnset Whether the value was unset
         */
        public ValueChangedEvent(final Object source, final IProperty property, final String propertyId, Object oldValue, Object newValue, boolean wasUnset) {
            this.source = source;
            this.property = property;
            this.propertyId = propertyId;
            this.oldValue = oldValue;
            this.newValue = newValue;
            this.wasUnset = wasUnset;
        }

        @Override
        public String toString() {
            return "ValueChangedEvent [source=" + source + ", property=" + property + ", propertyId=" + propertyId
                    + ", oldValue=" + oldValue + ", newValue=" + newValue + ", wasUnset=" + wasUnset + "]";
        }

        public Object getSource() {
            return source;
        }

        /**
         * Named getIProperty; propertyId carries the key even when only the key is of interest.
         */
        public IProperty getIProperty() {
            return property;
        }

        public String getPropertyId() {
            return propertyId;
        }

        public Object getOldValue() {
            return oldValue;
        }

        public Object getNewValue() {
            return newValue;
        }

        public boolean wasUnset() {
            return wasUnset;
        }

    }

    /**
     * Called once per change, with the event describing old and new values.
     */
    void valueChanged(final ValueChangedEvent event);

}
