/*
 * Event about a describable object, telling whether it was added, removed or changed and which
 * property changed.
 */
package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescribable;
import com.pelnelio.ide.core.IPropertyAccessListener;
import com.pelnelio.ide.core.ScriptReferenced;

@ScriptReferenced
public interface IEvent<ObjectType extends IDescribable> {

    public ObjectType getObject();

    public IPropertyAccessListener.ValueChangedEvent getValueChangedEvent();

    public boolean isAdded();

    public boolean isRemoved();

    public boolean isChanged();

    /**
     * DependentRegistryController checks this for each depended property and calls resetSync on
     * its registry on the first match.
     */
    public boolean isPropertyChange(String aPropertyName);

}
