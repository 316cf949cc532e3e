package com.pelnelio.ide.internal.api.part.core;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.core.manager.Compatibility;
import com.pelnelio.ide.internal.api.core.manager.ICompatibilityQuery;
import com.pelnelio.ide.internal.api.core.manager.IRegistry;
import com.pelnelio.ide.internal.api.part.core.manager.IPartRegistry;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.part.core.IPartDescriptor;

import java.util.List;

/**
 * Helper class to query compatibility on descriptors that have a compatibility with respect to {@link IPartDescriptor part descriptors}.
 * 
 * @see ICompatibilityQuery
 */
public final class PartCompatibility {
	
	/**
	 * Holds only static helpers, so it is never instantiated.
	 */
	private PartCompatibility() { }

	/**
	 * Returns a compatibility property from a descriptor.
	 * <p>
	 * The compatibility grammar will be resolved against the registry of
	 * the descriptor if it is a part registry. Otherwise, the {@link Part} manager will
	 * be used instead.
	 * <p>
	 * The "partCompatibility" property is used.
	 * 
	 * @param descriptor the descriptor having the compatibility property
	 * @return the {@link ICompatibilityQuery} object
	 */
	public static ICompatibilityQuery<IPartDescriptor> from(IDescriptor descriptor) {
		// A null descriptor, or one whose registry is not a part registry, is resolved against the
		// global Part manager. A null descriptor is still passed on to fromProperty.
		if (descriptor == null || !(descriptor.getRegistry() instanceof IPartRegistry)) {
			return Compatibility.fromProperty(descriptor, "partCompatibility", Part.manager());
		} else {
			// The instanceof check above guarantees this cast succeeds. The grammar is then
			// resolved only within the descriptor's own part registry.
			return Compatibility.fromProperty(descriptor, "partCompatibility", (IPartRegistry) descriptor.getRegistry());
		}
	}
	
	/**
	 * Returns a compatibility property from a descriptor.
	 * 
	 * @param mgrOrRegistry the manager or registry used to get production descriptors
	 * @param descriptor the descriptor having the compatibility property
	 * @return the {@link ICompatibilityQuery} object
	 */
	public static ICompatibilityQuery<IPartDescriptor> from(IDescriptor descriptor, IRegistry<IPartDescriptor> mgrOrRegistry) {
		return Compatibility.fromProperty(descriptor, "partCompatibility", mgrOrRegistry);
	}
	
	/**
	 * Creates a compatibility query object from a compatibility grammar expression.
	 * 
	 * @param grammarString the compatibility grammar expression
	 * @return the {@link ICompatibilityQuery} object
	 */
	public static ICompatibilityQuery<IPartDescriptor> fromGrammarString(String grammarString) {
		// Always resolved against the global Part manager, never against a specific registry.
		return Compatibility.fromGrammarString(Part.manager(), grammarString);
	}
	
	/**
	 * Creates a compatibility query object from a list of tokens representing
	 * a compatibility grammar expression.
	 * 
	 * @param grammar the compatibility grammar expression
	 * @return the {@link ICompatibilityQuery} object
	 */
	public static ICompatibilityQuery<IPartDescriptor> fromGrammar(final List<String> grammar) {
		// Like fromGrammarString, this always uses the global Part manager.
		return Compatibility.fromGrammar(Part.manager(), grammar);
	}
	
}
