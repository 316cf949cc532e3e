package com.pelnelio.ide.internal.api.core;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.IProperty;
import com.pelnelio.ide.core.IPropertyAccess;
import com.pelnelio.ide.core.IType;
import com.pelnelio.ide.core.IWriteableModelDescriptor;
import com.pelnelio.ide.core.IWriteablePropertyAccess;
import com.pelnelio.ide.internal.api.core.manager.IRegistry;
import com.pelnelio.ide.internal.api.core.model.IDEModelFactory;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;

/**
 * This class forms the basic function of a descriptor object that gets its id, label, properties etc
 * from MDescriptor objects.
 */
public abstract class BaseDescriptor extends BaseDescriptorImpl implements IModelDescriptorInternal,
        IWriteableModelDescriptor {

    /**
     * Backing model; id, name, label, description and property scope are read from it.
     */
    protected MDescriptor mdesc;

    /** The containing registry, if any */
    private IRegistry<? extends IDescriptor> registry;

    /* Used to identify and compare against the descriptor.
       Usually just the descriptor's ID, but may be set by a
       derived class to something else. */
    private String equalsHashCodeIdentity;

    public BaseDescriptor() {
        // Starts from a fresh model object created by the factory.
        this(IDEModelFactory.eINSTANCE.createMDescriptor());
    }

    public BaseDescriptor(MDescriptor desc) {
        this.mdesc = desc;
        // Picks up a scope already stored in the model so that its properties are applied.
        if (! TextUtils.isEmpty(mdesc.getPropertyScope())) {
            // update properties from properties scope
            setPropertyScope(mdesc.getPropertyScope());
        }
    }

    /**
     * Uses the identity captured by ensureIdentity when there is one, so the hash stays fixed
     * while the model id changes; until then getId() must not be null.
     */
    @Override
    public int hashCode() {
        /* We use a string identifier set up at the time the registry is
           set (or ID changed) to keep hashcodes stable
         */
        return equalsHashCodeIdentity == null ? getId().hashCode() : equalsHashCodeIdentity.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof IDescriptor)) {
            return false;
        }
        // Identities are compared only when both sides have one; otherwise ids decide, which also
        // covers other IDescriptor types.
        if (obj instanceof BaseDescriptor) {
            BaseDescriptor other = (BaseDescriptor) obj;
            if (other.equalsHashCodeIdentity != null && equalsHashCodeIdentity != null) {
                return equalsHashCodeIdentity.equals(other.equalsHashCodeIdentity);
            }
        }
        // Throws NullPointerException when this descriptor's id is null.
        return getId().equals(((IDescriptor) obj).getId());
    }

    /**
     * Shows the label followed by the id
     */
    @Override
    public String toString() {
        return getLabel() + " [" + getId() + "]";
    }

    /**
     * Also stores the property scope in the model
     */
    @Override
    public void setPropertyScope(String propertyScope) {
        // Read before the super call so that a scope change can be detected afterwards.
        String oldPropertyScope = mdesc.getPropertyScope();
        super.setPropertyScope(propertyScope);
        // The model is written only when the scope changes; a null old scope always counts as a
        // change.
        if (oldPropertyScope == null || !oldPropertyScope.equals(propertyScope)) {
            mdesc.setPropertyScope(propertyScope);
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public IRegistry getRegistry() { // raw, so subclasses may narrow it to their registry type
        return registry;
    }

    @Override
    public void setRegistry(IRegistry<? extends IDescriptor> registry) {
        this.registry = registry;
        // Joining a registry captures the identity used by equals and hashCode.
        ensureIdentity();
    }

    /**
     * Override to reset any other caches.
     * Any instance updating the ID may affect how it matches another instance.
     */
    protected void ensureIdentity() {
        // Subclasses may capture a different key; overriders should also reset caches that depend
        // on it.
        equalsHashCodeIdentity = getId();
    }

    /**
     * Accessors reading from the model
     */

    @Override
    public String getId() {
        return mdesc.getId();
    }

    @Override
    public String getName() {
        return mdesc.getName();
    }

    @Override
    protected String baseGetLabel() {
        // Labels come from the model, so label generation sees changes made to the model.
        return mdesc.getLabel();
    }

    @Override
    public String getDescription() {
        String baseDescription = mdesc.getDescription();
        // Never returns null: a missing description reads as an empty string.
        if (baseDescription == null) {
            return "";
        }
        return baseDescription;
    }

    @Override
    public MDescriptor getModel() {
        return mdesc;
    }

    @Override
    protected void copyInto(BaseDescriptorImpl copy) {
        // The copy gets its own model object from EcoreTypeUtils.copy, assigned before
        // super.copyInto runs.
        BaseDescriptor cd = (BaseDescriptor)copy;
        cd.mdesc = EcoreTypeUtils.copy(mdesc);
        super.copyInto(copy);
    }

    // ---------------------------------------------------------------------------
    // Setters. Must set the model values as well as the fields in parent classes
    // ---------------------------------------------------------------------------

    @Override
    public void setId(String id) {
        // Model first, so the label recomputed inside super.setId reads the new value through
        // getName.
        mdesc.setId(id);
        super.setId(id);
        // Recaptured because the identity follows the id.
        ensureIdentity();
    }

    @Override
    public void setName(String name) {
        mdesc.setName(name);
        super.setName(name);
        // The identity is recaptured after a name change as well.
        ensureIdentity();
    }

    @Override
    public void setLabel(String label) {
        mdesc.setLabel(label);
        // Model first, so the getLabel call inside super.setLabel sees the new label.
        super.setLabel(label);
    }

    @Override
    public void setDescription(String description) {
        mdesc.setDescription(description);
        super.setDescription(description);
    }

    @Override
    protected IWriteablePropertyAccess createPropertyAccess(IPropertyMapper<IProperty, IType> mapper) {
        // Built over the map taken from the model's properties.
        return new DescriptorPropertyAccess(mapper, mdesc.getProperties().map(), this) {
            /**
             * The parent access is that of the descriptor's property parent
             */
            @Override
            public IPropertyAccess getParentAccess() {
                // Keys missing here are looked up in the property parent's access; a null parent
                // ends the chain.
                IDescriptor parent  = BaseDescriptor.this.getPropertyParent();
                if (parent != null) {
                    return parent.getPropertyAccess();
                }
                return null;
            }
        };
    }

}
