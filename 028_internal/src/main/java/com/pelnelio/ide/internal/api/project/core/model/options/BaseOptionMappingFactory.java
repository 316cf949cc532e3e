/*
 * Builds option mappings fluently. A factory is bound to one incoming property and can be narrowed
 * by forSpecific to one value or a regex Pattern. The map methods fill it with atoms keyed by the
 * stringized incoming value or ANY_VALUE, is gives it a status, and addTo publishes it. addTo
 * calls doRegister, which passes the collected map to the subclass hook registerOptionMapping once
 * per target value, then returns a fresh factory for the same property through doWith. The map,
 * status and incoming value are state that every builder call mutates, and is must be called
 * before addTo.
 */
package com.pelnelio.ide.internal.api.project.core.model.options;

import com.pelnelio.ide.core.IListType;
import com.pelnelio.ide.core.IProperty;
import com.pelnelio.ide.internal.api.core.PropertyConversionUtils;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.project.core.model.EMappingStatus;
import com.pelnelio.ide.internal.api.project.core.model.MConvertedOption;
import com.pelnelio.ide.internal.project.core.model.options.ListOptionMappingAtom;
import com.pelnelio.ide.internal.project.core.model.options.ValueOptionMappingAtom;
import com.pelnelio.ide.internal.project.core.model.options.VariableValueOptionMappingAtom;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The three type parameters tie the outgoing option type to its matching forward and reverse
 * mapping types, so each subclass fixes all three together.
 */
public abstract class BaseOptionMappingFactory<OutgoingOption extends MConvertedOption, IncomingMapping extends IOptionMapping<OutgoingOption>, OutgoingMapping extends IReverseOptionMapping<OutgoingOption>>
{
	/**
	 * Maps each stringized incoming value, or ANY_VALUE, to the atoms applied for it;
	 * LinkedHashMap keeps keys in the order the map calls first added them.
	 */
	protected Map<String, List<OptionMappingAtom>> incomingToOutgoingMap;
	/**
	 * Set once in the constructor; it is also the property used to stringize external values and,
	 * for Patterns, to supply the enum values matched against.
	 */
	protected IProperty incomingOption;
	/**
	 * Null until is() is called; doRegister refuses to register while it is null.
	 */
	protected EMappingStatus status;
	/**
	 * Null means forSpecific was never given a value, and registerOptionMapping then receives
	 * null.
	 */
	protected Object incomingValue; // may be a Pattern object

	protected BaseOptionMappingFactory( IProperty _incomingOption )
	{
		incomingToOutgoingMap = new LinkedHashMap<String, List<OptionMappingAtom>>();

		// Rejecting null here lets later code call incomingOption.getType() without its own check.
		if ( _incomingOption == null )
		{
			throw new IllegalArgumentException( "no property defined" );
		}
		incomingOption = _incomingOption;
	}

	public BaseOptionMappingFactory<OutgoingOption, IncomingMapping,
			OutgoingMapping> forSpecific( Object _incomingValue )
	{
		// Only a non-null earlier value blocks a second call; forSpecific(null) leaves the field
		// unset, so another forSpecific may follow.
		if ( incomingValue != null )
		{
			throw new IllegalArgumentException( "forSpecific value already defined" );
		}
		incomingValue = _incomingValue;
		return this;
	}

	public BaseOptionMappingFactory<OutgoingOption, IncomingMapping,
			OutgoingMapping> mapTo(
					IProperty outgoingOption )
	{
		// A null external value makes addAtom file this atom under ANY_VALUE, so it applies
		// whatever the incoming value is; the outgoing value given to the atom is null, unlike in
		// mapFromTo.
		OptionMappingAtom atom = new ValueOptionMappingAtom( outgoingOption, null );
		addAtom( null, atom );
		return this;
	}

	public BaseOptionMappingFactory<OutgoingOption, IncomingMapping,
			OutgoingMapping> mapToReplacing(
					IProperty outgoingOption,
					Map<String, String> replacements )
	{
		// Stored under ANY_VALUE like mapTo; the replacements map is handed to the atom as given.
		OptionMappingAtom atom = new VariableValueOptionMappingAtom( replacements, outgoingOption, null );
		addAtom( null, atom );
		return this;
	}

	public BaseOptionMappingFactory<OutgoingOption, IncomingMapping,
			OutgoingMapping> mapToList(
					IProperty outgoingOption )
	{
		// Fails before any atom is stored when the outgoing property's type is not an IListType.
		if ( !( outgoingOption.getType() instanceof IListType ) )
		{
			throw new IllegalArgumentException( "type of " + outgoingOption +
					" is not a list" );
		}
		OptionMappingAtom atom = new ListOptionMappingAtom( outgoingOption );
		addAtom( null, atom );
		return this;
	}

	public BaseOptionMappingFactory<OutgoingOption, IncomingMapping,
			OutgoingMapping> mapFromTo(
					IProperty outgoingOption,
					Object... extSpecOutPairs )
	{
		if ( outgoingOption == null )
		{
			throw new IllegalArgumentException( "no outgoing option" );
		}

		// Arguments are read as (external, outgoing) pairs, two at a time, and an odd count makes
		// extSpecOutPairs[i + 1] throw ArrayIndexOutOfBoundsException. For example, mapFromTo(out,
		// "a", TRUE, "b", FALSE) stores one atom under the stringized "a" and one under the
		// stringized "b". Atoms from earlier pairs stay in the map if a later pair throws.
		for ( int i = 0; i < extSpecOutPairs.length; i += 2 )
		{
			Object externalValue = extSpecOutPairs[i];
			Object outgoingValue = extSpecOutPairs[i + 1];

			// ANY_VALUE is a String sentinel compared by identity, so the wildcard skips the type
			// check.
			if ( outgoingValue != IOptionMapping.ANY_VALUE )
			{
				// this is just for checking that the declared data values are
				// correctly typed
				PropertyConversionUtils.stringizeValue( outgoingOption, outgoingValue );
			}
			// Patterns are skipped here because they are expanded against enum values below rather
			// than stringized.
			if ( !( externalValue instanceof Pattern ) &&
					( externalValue != IOptionMapping.ANY_VALUE ) )
			{
				// this is just for checking that the declared data values are
				// correctly typed
				PropertyConversionUtils.stringizeValue( incomingOption, externalValue );
			}

			// One atom instance is made per pair; for a Pattern it is shared by every enum key it
			// matches.
			OptionMappingAtom atom = new ValueOptionMappingAtom( outgoingOption, outgoingValue );
			if ( externalValue instanceof Pattern )
			{
				Pattern pattern = (Pattern) externalValue;
				// Pattern expansion needs the incoming type's enum values; a null list means the
				// type has none and the call fails.
				List<String> enums = incomingOption.getType().getEnumValues();
				if ( enums == null )
				{
					throw new IllegalArgumentException( "use of a Pattern for " +
							"mapFromTo requires an enum specificOption" );
				}
				boolean matchAny = false;
				for ( String enumValue : enums )
				{
					// matches() needs the whole enum value to match: with enum values O0, O1 and
					// Os, the pattern O\d adds the atom under O0 and O1 but not Os.
					if ( pattern.matcher( enumValue ).matches() )
					{
						matchAny = true;
						addAtom( enumValue, atom );
					}
				}
				// A Pattern that matches no enum value is an error instead of a silent no-op.
				if ( !matchAny )
				{
					throw new IllegalArgumentException( "Pattern " + pattern +
							" does not match any values for " + incomingOption.getType() +
							": " + TextUtils.catenateStrings( enums, ", " ) );
				}
			}
			else
			{
				addAtom( externalValue, atom );
			}
		}
		return this;
	}

	/**
	 * The key is the incoming value as stringized for the incoming property, so values with the
	 * same text share one list; each call appends, so mapping one value twice keeps two atoms in
	 * call order.
	 */
	protected void addAtom( Object externalValue, OptionMappingAtom atom )
	{
		// a missing external value is treated like ANY_VALUE
		String extValueStr = externalValue != null && externalValue != IOptionMapping.ANY_VALUE
				? PropertyConversionUtils.stringizeValue( incomingOption, externalValue ) : IOptionMapping.ANY_VALUE;
		List<OptionMappingAtom> atoms = incomingToOutgoingMap.get( extValueStr );
		if ( atoms == null )
		{
			atoms = new ArrayList<OptionMappingAtom>( 1 );
			incomingToOutgoingMap.put( extValueStr, atoms );
		}
		atoms.add( atom );
	}

	public BaseOptionMappingFactory<OutgoingOption, IncomingMapping,
			OutgoingMapping> mapValue(
					IProperty outgoingOption,
					Object outgoingValue )
	{
		// Maps any incoming value to one fixed outgoing value by building a single pair whose
		// external side is ANY_VALUE.
		return mapFromTo( outgoingOption, IOptionMapping.ANY_VALUE, outgoingValue );
	}

	public BaseOptionMappingFactory<OutgoingOption, IncomingMapping,
			OutgoingMapping> mapIgnored(
					IProperty... outgoingOptions )
	{
		for ( IProperty outgoingOption : outgoingOptions )
		{
			// ANY_VALUE as the outgoing value also skips the outgoing type check in mapFromTo, and
			// the atom carries the sentinel itself.
			mapValue( outgoingOption, IOptionMapping.ANY_VALUE );
		}
		return this;
	}

	public BaseOptionMappingFactory<OutgoingOption, IncomingMapping,
			OutgoingMapping> mapTrue(
					IProperty... outgoingOptions )
	{
		// Each listed property gets its own atom under ANY_VALUE carrying Boolean.TRUE, added in
		// argument order.
		for ( IProperty outgoingOption : outgoingOptions )
		{
			mapValue( outgoingOption, Boolean.TRUE );
		}
		return this;
	}

	public BaseOptionMappingFactory<OutgoingOption, IncomingMapping,
			OutgoingMapping> mapFalse(
					IProperty... outgoingOptions )
	{
		for ( IProperty outgoingOption : outgoingOptions )
		{
			mapValue( outgoingOption, Boolean.FALSE );
		}
		return this;
	}

	public BaseOptionMappingFactory<OutgoingOption, IncomingMapping,
			OutgoingMapping> is( EMappingStatus _status )
	{
		// May be called more than once; the last status set before addTo is the one registered.
		status = _status;
		return this;
	}

	protected void doRegister( IOptionMappingRegistry<?, ?, ?> registry )
	{
		// A missing status stops registration before any mapping reaches the registry.
		if ( status == null )
		{
			throw new IllegalArgumentException( "need a call to #is(EMappingStatus)" );
		}

		// A Pattern from forSpecific registers one mapping per matching enum value, each built
		// from the same map and status; with enum values O0, O1 and Os and the pattern O\d, two
		// mappings are registered, for O0 and O1.
		if ( incomingValue instanceof Pattern )
		{
			Pattern pattern = (Pattern) incomingValue;
			List<String> enums = incomingOption.getType().getEnumValues();
			if ( enums == null )
			{
				throw new IllegalArgumentException( "use of a Pattern for " +
						"forSpecific requires an enum specificOption" );
			}
			boolean matchAny = false;
			for ( String enumValue : enums )
			{
				if ( pattern.matcher( enumValue ).matches() )
				{
					matchAny = true;
					registerOptionMapping( registry, enumValue );
				}
			}
			// No mapping has been registered when this throws, since registration happens only on
			// a match.
			if ( !matchAny )
			{
				throw new IllegalArgumentException( "Pattern " + pattern +
						" does not match any values for " + incomingOption.getType() +
						": " + TextUtils.catenateStrings( enums, ", " ) );
			}
		}
		else
		{
			// Exactly one mapping is registered here, and its value is null when forSpecific was
			// never given one.
			registerOptionMapping( registry, incomingValue );
		}
	}

	/**
	 * Subclasses build their mapping from incomingOption, the given value, status and
	 * incomingToOutgoingMap, then cast the registry to their own registry type.
	 */
	protected abstract void registerOptionMapping(
			IOptionMappingRegistry<?, ?, ?> registry,
			Object incomingValue );

	/**
	 * Returns a new factory of the subclass type for the given property; addTo uses it to start
	 * the next chain.
	 */
	protected abstract BaseOptionMappingFactory<OutgoingOption, IncomingMapping,
			OutgoingMapping> doWith(
					IProperty _specificOption );

	public BaseOptionMappingFactory<OutgoingOption, IncomingMapping,
			OutgoingMapping> addTo(
					IOptionMappingRegistry<OutgoingOption, IncomingMapping,
							OutgoingMapping> registry )
	{
		doRegister( registry );
		// The returned factory has a new empty map, a null status and no incoming value, so calls
		// chained after addTo build a separate mapping for the same property and add nothing to
		// the map given to the mappings just registered.
		return doWith( incomingOption );
	}
}
