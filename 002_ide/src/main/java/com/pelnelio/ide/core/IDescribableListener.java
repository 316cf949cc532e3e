package com.pelnelio.ide.core;

/**
 * For watching changes to describables (write them in IWriteableDescribable).
 */
@ScriptReferenced
public interface IDescribableListener {

    enum What { ID, NAME, LABEL, DESCRIPTION }

    /**
     * oldValue is null when a value is filled in for the first time, as when setName supplies a
     * missing id.
     */
    void changed(What what, String oldValue, String newValue);

}
