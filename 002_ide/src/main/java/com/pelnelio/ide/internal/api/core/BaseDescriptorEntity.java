/*
 * Wraps a backing descriptor in an entity that keeps its own model copy of the name, label and
 * description, while reads of id, name, label and description come from the backing descriptor.
 * The setters write to both the entity's model and the backing descriptor, so the two stay in
 * step. Property access is built over the entity's own model property map, and adapter lookup
 * falls back to the backing descriptor. Attaching a manager also adopts that manager's registry.
 */
package com.pelnelio.ide.internal.api.core;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.IProperty;
import com.pelnelio.ide.core.IType;
import com.pelnelio.ide.core.ITypedAdaptable;
import com.pelnelio.ide.core.IWriteableDescriptor;
import com.pelnelio.ide.core.IWriteableDescriptorEntity;
import com.pelnelio.ide.core.IWriteablePropertyAccess;
import com.pelnelio.ide.internal.api.core.manager.IDescriptorEntity;
import com.pelnelio.ide.internal.api.core.manager.IManager;
import com.pelnelio.ide.internal.api.core.model.IDEModelFactory;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;

public abstract class BaseDescriptorEntity<Descriptor extends IDescriptor>
		extends BaseDescriptor
		implements
		ITypedAdaptable,
		IDescriptorEntity<Descriptor>,
		IWriteableDescriptorEntity<Descriptor>,
		IDescriptorInternal {

	/**
	 * Must be an IModelDescriptorInternal, as the constructor asserts, because getMDescriptor and
	 * the setters cast it to reach its model or its writeable form.
	 */
	private final Descriptor backingDescriptor;
	private IManager<Descriptor, ? extends IDescriptorEntity<Descriptor>> manager;

	public BaseDescriptorEntity(Descriptor desc, String providingBundleId) {
		// Starts from a fresh model descriptor, which the other constructor then fills from desc.
		this(desc, IDEModelFactory.eINSTANCE.createMDescriptor(), providingBundleId);
	}

	public BaseDescriptorEntity(Descriptor desc, MDescriptor mdesc, String providingBundleId) {
		super(mdesc);
		// Seeds the entity's own model with the backing descriptor's values so both start out
		// equal.
		getModel().setName(desc.getName());
		getModel().setLabel(desc.getLabel());
		getModel().setDescription(desc.getDescription());
		assert desc instanceof IModelDescriptorInternal;
		backingDescriptor = desc;
		setProvidingBundleId(providingBundleId);
	}
	
	@Override
	protected IWriteablePropertyAccess createPropertyAccess(IPropertyMapper<IProperty, IType> mapper) {
		// Reads and writes go to the entity's own model property map, with this entity passed
		// along as the owner.
		return new DescriptorEntityPropertyAccess(mapper, this.mdesc.getProperties().map(), this);
	}

	@Override
	public IManager<Descriptor, ? extends IDescriptorEntity<Descriptor>> getManager() {
		return manager;
	}

	@Override
	public void setManager(IManager<Descriptor, ? extends IDescriptorEntity<Descriptor>> manager) {
		this.manager = manager;
		// Clearing the manager also clears the registry, so the registry never outlives the
		// manager that supplied it.
		if (manager != null)
			setRegistry(manager.getRegistry());
		else
			setRegistry(null);
	}
	
	@Override
	public Descriptor getDescriptor() {
		return backingDescriptor;
	}

	private MDescriptor getMDescriptor() {
		return ((IModelDescriptorInternal) backingDescriptor).getModel();
	}

	@Override
	public String getId() {
		return backingDescriptor.getId();
	}

	@Override
	public void setName(String name) {
		super.setName(name);
		getMDescriptor().setName(name);
	}

	@Override
	public void setId(String id) {
		getMDescriptor().setId(id);
		super.setId(id);
	}

	@Override
	public String getName() {
		// Returns the backing descriptor's name; setName keeps it equal to the model value by
		// writing both.
		return backingDescriptor.getName();
	}

	@Override
	public void setLabel(String label) {
		super.setLabel(label);
		((IWriteableDescriptor) backingDescriptor).setLabel(label);
	}

	@Override
	public String getLabel() {
		return backingDescriptor.getLabel();
	}

	@Override
	public void setDescription(String description) {
		super.setDescription(description);
		((IWriteableDescriptor) backingDescriptor).setDescription(description);
	}

	@Override
	public String getDescription() {
		return backingDescriptor.getDescription();
	}
	
	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
		Object obj = super.getAdapter(adapter);
		// Adapters the entity itself provides take precedence, and the backing descriptor is asked
		// only when there are none.
		if (obj == null)
			obj = backingDescriptor.getAdapter(adapter);
		return obj;
	}
}
