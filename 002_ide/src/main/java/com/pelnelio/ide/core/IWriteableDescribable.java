package com.pelnelio.ide.core;

/**
 * Adds needed methods for setting Describable fields (id, name etc)
 */
public interface IWriteableDescribable extends IDescribable {

    /**
     * for listening to changes of properties in this descriptor
     */
    void addListener(IDescribableListener listener);

    // Reverse op
    void removeListener(IDescribableListener listener);

    // Setters for the values

    void setId(String id);
    /**
     * In BaseDescribable, setting the id or the name also fills the other one when it is still
     * null.
     */
    void setName(String name);
    void setLabel(String label);
    void setDescription(String description);

}
