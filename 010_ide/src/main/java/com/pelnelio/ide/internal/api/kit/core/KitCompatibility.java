package com.pelnelio.ide.internal.api.kit.core;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.core.manager.Compatibility;
import com.pelnelio.ide.internal.api.core.manager.ICompatibilityQuery;
import com.pelnelio.ide.internal.api.core.manager.IRegistry;

import java.util.List;

/**
 * Compatibility query helper for the kit property
 * "kitCompatibility". Use as a static import... or KitCompatibility.from().
 * 
 */

public final class KitCompatibility {

	private KitCompatibility() {
		// static
	}

	/**
	 * Gets a kit compatibility query from an arbitrary
	 * descriptor. The query is backed by the global kit
	 * manager. This is invariably what
	 * users want.
	 * 
	 * @param descriptor
	 * @return the query.
	 */

	public static ICompatibilityQuery<IKitDescriptor> from(
			IDescriptor descriptor) {
		// Uses the global kit manager as the registry, so the first call also creates and starts
		// the manager singleton.
		return Compatibility.fromProperty(descriptor,
				"kitCompatibility", Kit.manager()); //$NON-NLS-1$
	}
	
	/**
	 * Gets a kit compatibility query from an arbitrary
	 * descriptor. The query is backed by the given registry.
	 * 
	 * @param descriptor
	 * @param mgrOrRegistry
	 * @return the query.
	 */

	public static ICompatibilityQuery<IKitDescriptor> from(
			IDescriptor descriptor, IRegistry<IKitDescriptor> mgrOrRegistry) {
		// Same property as above, but resolved against the given registry. This overload never
		// calls Kit.manager().
		return Compatibility.fromProperty(descriptor,
				"kitCompatibility", mgrOrRegistry); //$NON-NLS-1$
	}

	/**
	 * Gets a kit compatibility query from a grammar.
	 * It is invariably cleaner to use Compatibility.from()
	 * than this method, but the method is here
	 * for completeness.
	 * 
	 * @param grammarString
	 * @return the query.
	 */

	public static ICompatibilityQuery<IKitDescriptor> fromGrammarString(
			String grammarString) {
		// Both grammar forms always resolve against the global kit manager.
		return Compatibility.fromGrammarString(Kit.manager(), grammarString);
	}

	/**
	 * Gets a kit compatibility query from a grammar
	 * factored into tokens.
	 * 
	 * @param grammar
	 * @return the query.
	 */

	public static ICompatibilityQuery<IKitDescriptor> fromGrammar(
			List<String> grammar) {
		return Compatibility.fromGrammar(Kit.manager(), grammar);
	}
	
}
