package com.pelnelio.ide.internal.core.manager;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.IParentable;
import com.pelnelio.ide.core.IVersionable;
import com.pelnelio.ide.internal.api.core.ArrayUtils;
import com.pelnelio.ide.internal.api.core.manager.Compatibility;
import com.pelnelio.ide.internal.api.core.manager.ICompatibilityExpression;
import com.pelnelio.ide.internal.api.core.manager.ICompatibilityQuery;
import com.pelnelio.ide.internal.api.core.manager.IDescriptorEntity;
import com.pelnelio.ide.internal.api.core.manager.IManager;
import com.pelnelio.ide.internal.api.core.manager.IRegistry;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Default implementation of {@link ICompatibilityQuery}.
 * Gives ability to compare this query with a given descriptor
 * and find common descriptors among registed descriptors in a local registry
 * (but also add custom ones from other registries if needed).
 * <p>
 * The true compatibility logic lies in the {@link CompatibilityExpression} that encapsulates
 * a list of {@link ICompatibilityExpression.IRule} implementations.
 *   
 */
public class CompatibilityQuery<Descriptor extends IDescriptor> implements ICompatibilityQuery<Descriptor> {

	/**
	 * Built once per query and holds all the compatibility rules; every check below delegates to
	 * it.
	 */
	private CompatibilityExpression expression;
	
	public CompatibilityQuery(IRegistry<Descriptor> mgrOrRegistry, IDescriptor grammarDesc, List<String> grammarList) {
		// A null grammar list is replaced with Compatibility.MISSING_COMPATIBILITY, so an
		// expression object is always created.
		if (grammarList==null) {
			grammarList = Compatibility.MISSING_COMPATIBILITY;
		}
		expression = CompatibilityExpression.create(mgrOrRegistry, grammarDesc, grammarList);
	}
	

	public CompatibilityQuery(IRegistry<Descriptor> mgrOrRegistry, IDescriptor grammarDesc, String compatProperty) {
		this(mgrOrRegistry, grammarDesc, Compatibility.getCompatibilityGrammar(grammarDesc, compatProperty));
	}
	
	
	public CompatibilityQuery(CompatibilityExpression expr) {
		expression = expr;
	}
	
	@Override
	public String toString() {
		return expression.toString();
	}
	
	public ICompatibilityExpression getExpression() {
		return expression;
	}
	
	public IRegistry<Descriptor> getRegistry() {
		return (IRegistry<Descriptor>) expression.getRegistry();
	}
	
	public <OtherDescriptor extends IDescriptor> boolean isCompatibleWith(OtherDescriptor otherDesc) {
		// A null expression is incompatible with everything, so its rules are never evaluated.
		if (expression.isNull()) {return false;}
		// Each evaluation gets a fresh state, because the state carries accept and reject flags
		// set by earlier rules. Reusing it would carry results over from one candidate to the
		// next.
		CompatibilityQueryState state = new CompatibilityQueryState(otherDesc);
		return expression.iterateRules(state);
	}
	
	public boolean isCompatibleWith(String otherDescId) {
		if (expression.isNull()) {return false;}
		CompatibilityQueryState state = new CompatibilityQueryState(otherDescId);
		return expression.iterateRules(state);
	}	
	
	public boolean isCompatibleWith(ICompatibilityQuery<? extends IDescriptor> otherGrammar) {
		// Returns true on the first descriptor of this query's own registry that both queries
		// accept. Descriptors that exist only in the other query's registry are never tested.
		for(IDescriptor candidate : getRegistry().getAllDescriptors()) {
			if (isCompatibleWith(candidate)) {
				if (otherGrammar.isCompatibleWith(candidate)) {
					return true;
				}
			}
		}
		return false;
	}
		
	public <OtherDescriptor extends IDescriptor> boolean isCompatibleWith(IRegistry<Descriptor> mgrOrRegistry, ICompatibilityQuery<OtherDescriptor> otherGrammar) {		
		for(IDescriptor candidate : mgrOrRegistry.getAllDescriptors()) {
			if (isCompatibleWith(candidate)) {
				if (otherGrammar.isCompatibleWith(candidate)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Finds all Descriptors from the registry attached to the grammar that is compatible
	 * with the grammar. 
	 **/
	public Descriptor[] getCompatibleDescriptors() {
		return getCompatibleDescriptors(getRegistry());
	}
	
	public Descriptor[] getCompatibleDescriptors(IRegistry<Descriptor> otherMgrOrRegistry) {
		List<Descriptor> descs = new ArrayList<Descriptor>();
		for(Descriptor candidate : otherMgrOrRegistry.getAllDescriptors()) {
			if (isCompatibleWith(candidate)) {
				descs.add(candidate);
			}
		}
		// The array's element type comes from the registry config, because a generic Descriptor
		// array cannot be created directly.
		return ArrayUtils.toArray(otherMgrOrRegistry.getRegistryConfig().getDescriptorIntfClass(), descs);
	}

	/**
	 * Finds the descriptors from the local descriptor registry that is compatible with the local grammar
	 * and the other query.
	 */
	public Descriptor[] getCommonDescriptors(ICompatibilityQuery<? extends IDescriptor> otherQuery) {
		return getCommonDescriptors(getRegistry(), otherQuery);
	}

	/**
	 * Finds the descriptors from the given descriptor registry that is compatible with the local grammar
	 * and the other query.
	 */
	public Descriptor[] getCommonDescriptors(IRegistry<Descriptor> mgrOrRegistry, ICompatibilityQuery<? extends IDescriptor> otherQuery) {
		List<Descriptor> descs = new ArrayList<Descriptor>();
		for(Descriptor candidate : mgrOrRegistry.getAllDescriptors()) {
			if (isCompatibleWith(candidate)) {
				if (otherQuery.isCompatibleWith(candidate)) {
					descs.add(candidate);
				}
			}
		}
		return ArrayUtils.toArray(mgrOrRegistry.getRegistryConfig().getDescriptorIntfClass(), descs);
	}
	
	
	
	public <Entity extends IDescriptorEntity<Descriptor>> Entity[] getCompatibleEntities() {
		// The query's registry must be an IManager here, or the cast throws a ClassCastException.
		return getCompatibleEntities((IManager<Descriptor, Entity>) getRegistry());
	}
	
	
	public <Entity extends IDescriptorEntity<Descriptor>> Entity[] getCompatibleEntities(IManager<Descriptor,Entity> mgr) {
		List<Entity> ents = new ArrayList<Entity>();
		for(Entity candidate : mgr.getAll()) {
			if (isCompatibleWith(candidate)) {
				ents.add(candidate);
			}
		}
		return ArrayUtils.toArray(mgr.getConfig().getEntityIntfClass(), ents);
	}
	
	/**
	 * Finds the entities from the local descriptor manager that is compatible with the local grammar
	 * and the other query.
	 */
	public <Entity extends IDescriptorEntity<Descriptor>> Entity[] getCommonEntities(ICompatibilityQuery<? extends IDescriptor> otherQuery) {
		return getCommonEntities((IManager<Descriptor, Entity>) getRegistry(), otherQuery);
	}
	
	
	/**
	 * Finds the entities from the given descriptor manager that is compatible with the local grammar
	 * and the other query.
	 */
	public <Entity extends IDescriptorEntity<Descriptor>> Entity[] getCommonEntities(IManager<Descriptor, Entity> mgr, ICompatibilityQuery<? extends IDescriptor> otherQuery) {
		List<Entity> ents = new ArrayList<Entity>();
		for(Entity candidate : mgr.getAll()) {
			if (isCompatibleWith(candidate)) {
				if (otherQuery.isCompatibleWith(candidate)) {
					ents.add(candidate);
				}
			}
		}
		return ArrayUtils.toArray(mgr.getConfig().getEntityIntfClass(), ents);
	}
	
	
	/**
	 * Generates a description of the compatibility grammar with respects to the descriptor or entities
	 * found within the given manager.   
	 */
	public <Entity extends IDescriptorEntity<Descriptor>> String describe(IRegistry<Descriptor> otherMgrOrRegistry, String label) {
		// Returns null, not an empty string, when the grammar is empty or null.
		if (isEmptyOrNull()) {return null;}
		StringBuilder installedSb = new StringBuilder();
		StringBuilder availSb = new StringBuilder();
		
		IDescriptor[] availDescs = getCompatibleDescriptors(otherMgrOrRegistry);
		// Entities can only be listed if otherMgrOrRegistry is also an IManager.
		IDescriptorEntity<?>[] installedEnts = getCompatibleEntities((IManager<Descriptor,Entity>) otherMgrOrRegistry);
		
		if (installedEnts.length > 0) {
			installedSb.append(MessageFormat.format("<p><b>Supports installed {0}:</b></p>", label))
			    .append("<ul>");
			
			List<String> compressed = compressList(otherMgrOrRegistry, installedEnts);
			for(String lab : compressed) {
				installedSb.append("<li>").append(lab).append("</li>\n");
			}
			installedSb.append("</ul>");
		}
		
		if (availDescs.length > 0) {
			availSb.append(MessageFormat.format("<p><b>Supports available {0}:</b></p>", label))
			    .append("<ul>");

			List<String> compressed = compressList(otherMgrOrRegistry, availDescs);
			for(String lab : compressed) {
				availSb.append("<li>").append(lab).append("</li>\n");
			}
			availSb.append("</ul>");
		}

		// Each section is appended only when it has matches, so the result is "" when nothing
		// matches.
		return installedSb.toString() + availSb.toString();
	}
	
	
	
	
	
	/**
	 * Initially returns all the labels of the given list of choices.
	 * But if given choices can go together a parent choice shall be used
	 * if it exists.
	 * <p>
	 * A choice is represented by the ID string eg.
	 * "toolChain" or "toolchain:gcc" and under that if implementation
	 * "toolchain:gcc/iar" or a stapak implementation "stapackage:EFM32G/platorm"
	 * <p>
	 * A set can be compressed if the "parent" element exists and all its children can be found
	 * in the original grammar and there is a single parent which the rules can be traversed to.  
	 */
	static <Descriptor extends IDescriptor, Entity extends IDescriptorEntity<Descriptor>, Item extends IDescriptor>
	List<String> compressList(IRegistry<Descriptor> mgr, Item... origChoices) {
		
		List<String> labels = new ArrayList<String>();
		// The choices are copied into a mutable list, so the caller's array is never modified
		// while children are removed and parents added.
		List<Item> choices = new ArrayList<Item>(Arrays.asList(origChoices));
		// As long as we find a reduction, retry the list.	
		while(true) {
			boolean changed = false;
			List<String> choiceIds = new ArrayList<String>();
			for(Item choice : choices) {
				// Null choices are left out of the ID list used for the membership tests.
				if (choice!=null) {choiceIds.add(choice.getId());}
			}
			// For each remaining choice find out if it has a parent.
			Set<Item> parents = new LinkedHashSet<Item>();
			for(Item item : choices) {
				Item parent = (item instanceof IParentable ? (Item)((IParentable) item).getParent() : null);
				if (parent==null) {continue;}
				if (parent instanceof IDescriptorEntity<?>) {
					// An entity parent is mapped to its descriptor, so it can be compared with the
					// parents of registry descriptors.
					parent = (Item)((IDescriptorEntity<Descriptor>) parent).getDescriptor();
				}
				// The LinkedHashSet keeps a parent shared by several children only once, in
				// first-seen order.
				parents.add(parent);
			}
			
			// for each parent
			for(Item parent : parents) {
				List<String> removableChildren = new ArrayList<String>();
				boolean anyChildMissing = false;
				boolean anyChildFound = false;
				// Iterate all registry descriptors, and find all children of this parent
				for(Descriptor desc : mgr.getAllDescriptors()) {
					
					if (desc instanceof IParentable) {
						// A registry descriptor counts as a child when its parent equals this
						// parent.
						if (Objects.equals(((IParentable<?>) desc).getParent(), parent)) {
							anyChildFound = true;
							if (choiceIds.contains(desc.getId())) {
								removableChildren.add(desc.getId());
							} else {
								anyChildMissing = true;
							}
						}
					}
				}
				// If all children were found, replace the set with the parent
				if (anyChildFound) {
					// Matched children are removed even when some siblings are missing. In that
					// case they are reported together as one combined label instead.
					for (Iterator<Item> iter = choices.iterator(); iter.hasNext();) {
						Item choice = iter.next();
						if (removableChildren.contains(choice.getId())) {
							iter.remove();
						}
					}
					if (!anyChildMissing) {
						if (!choices.contains(parent)) {
							// The parent goes to the front, only if not already present. Setting
							// changed triggers another pass so the parent can be compressed
							// further.
							choices.add(0, parent); 
						}
						changed = true;
					} else {
						// Add a compressed label for all the removable children
						if (!removableChildren.isEmpty()) {
							// Builds a label for a partial group, e.g. "A version 1.0, B version
							// 2.0".
							StringBuilder sb = new StringBuilder();
							for (String id : removableChildren) {
								if (sb.length()>0)  {sb.append(", ");}
								IDescriptor desc = null;
								// A manager's find is tried first, and the registry descriptor
								// lookup is used when it returns nothing.
								if (mgr instanceof IManager) {
									desc = ((IManager<Descriptor, Entity>) mgr).find(id);
								}
								if (desc==null) {
									desc = mgr.findDescriptor(id);	
								}
								sb.append(desc.getLabel());
								if (desc instanceof IVersionable) {
									sb.append(" version ").append(((IVersionable) desc).getVersionString());	
								}
							}
							labels.add(sb.toString());
						}						
					}
				}
			}
			// Final order: labels of the remaining choices first, in list order, then the
			// partial-group labels from every pass. For example, choices [P, X] with partial label
			// "A, B" give ["P", "X", "A, B"].
			if (!changed) {
				int idx = 0;
				for(Item choice : choices) {
					// Insert the remaining choice labels at the front, in the order of the choice list.
					labels.add(idx++, choice.getLabel());
				}
				break;
			}
		}
		
		return labels;
	}

	@Override
	public boolean isNull() {
		return expression.isNull();
	}
	
	@Override
	public boolean isEmpty() {
		return expression.isEmpty();
	}


	@Override
	public boolean isEmptyOrNull() {
		// True when the expression is either empty or null.
		return expression.isEmpty() || expression.isNull();
	}
}
