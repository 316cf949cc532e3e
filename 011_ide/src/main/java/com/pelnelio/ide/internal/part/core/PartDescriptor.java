package com.pelnelio.ide.internal.part.core;

import com.pelnelio.ide.core.ScriptReferenced;
import com.pelnelio.ide.internal.api.core.BaseDescriptor;
import com.pelnelio.ide.internal.api.core.manager.IRegistry;
import com.pelnelio.ide.internal.api.part.core.IMemoryRegion;
import com.pelnelio.ide.internal.api.part.core.manager.PartProperties;
import com.pelnelio.ide.internal.part.model.MPart;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.ide.part.core.IPartGroupDescriptor;

import java.util.List;

/***********************************************************************************
 * The Class part descriptor.
 ***********************************************************************************/
@ScriptReferenced
public class PartDescriptor extends BaseDescriptor implements IPartDescriptor {

	/** The parent of this desc. */
	private IPartGroupDescriptor parent;
	/**
	 * Cached by getId. Only setName on this descriptor clears it, so a later rename of the parent
	 * is not reflected.
	 */
	private String id;

	/**
	 * Instantiates a new part descriptor.
	 *
	 * @param parent the parent
	 * @param model the model
	 */
	public PartDescriptor( IPartGroupDescriptor parent, MPart model) {
		super(model);
		this.parent = parent;
	}

	/**
	 * @return the parent
	 * @see com.pelnelio.ide.part.core.IPartDescriptor#getParent()
	 */
	public IPartGroupDescriptor getParent() {
		return this.parent;
	}

	/**
	 * @return the id, prefixed with the parent's id when there is a parent
	 * @see com.pelnelio.ide.part.core.IPartDescriptor#getId()
	 */
	public String getId() {
		// Built on first use. For example, parent "groupA" and name "part1" give "groupA.part1",
		// and a part with no parent gives just its name.
		if( id == null ){
			id = (parent != null ? parent.getId() + '.' : "") + this.getName();
		}

		return id;
	}

	public void setName(String name){
		// The cache is cleared so the next getId rebuilds the id from the new name.
		id = null;
		super.setName(name);
	}

	/**
	 * Gets the default property scope.
	 *
	 * @return the default property scope
	 */
	@Override
	protected String getDefaultPropertyScope() {
		return PartProperties.PART_PROPERTY_SCOPE;
	}

	/**
	 * @return the memory regions
	 * @see com.pelnelio.ide.part.core.IPartDescriptor#getMemoryRegions()
	 */
	@Override
	public IMemoryRegion[] getMemoryRegions() {
		// The property is expected to hold the List<MemoryRegion> that
		// MemoryRegionListTypeConverter builds.
		Object obj = getProperty(PartProperties.MEMORY_REGIONS);

		if( obj != null ){
			@SuppressWarnings("unchecked")
			List<MemoryRegion> regions = (List<MemoryRegion>)obj;
			// A new array is returned each call, so callers cannot change the stored list through
			// it.
			return regions.toArray(new MemoryRegion[regions.size()]);
		}
		// Returns an empty array, never null, when the property is unset.
		return new MemoryRegion[0];
	}

	/* (non-Javadoc)
	 * @see com.pelnelio.ide.part.core.IPartDescriptor#getArchitectureFamily()
	 */
	@Override
	public String getArchitectureFamily() {
		// Null when the property is unset.
		return (String)getProperty(PartProperties.ARCHITECTURE_FAMILY);
	}

	@Override
	@SuppressWarnings("unchecked")
	public IRegistry<IPartDescriptor> getRegistry() {
		return (IRegistry<IPartDescriptor>) super.getRegistry();
	}

}
