/*
 * Compiles a compatibility grammar, a list of string tokens, into an ordered chain of rules that
 * decides whether another descriptor is compatible with a registry and an optional grammar
 * descriptor. create() hands out expressions from a size-bounded, least-recently-used static cache
 * keyed by registry, descriptor and grammar. iterateRules() passes one CompatibilityQueryState
 * through the rules in order: the first rule returning ACCEPT or REJECT decides, while flags that
 * rules set on the shared state are read by the terminal rule appended last. Checks that depend on
 * descriptor kinds are delegated to a compatibility adapter taken from the registry.
 */
package com.pelnelio.ide.internal.core.manager;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.IVersionedDescriptor;
import com.pelnelio.ide.internal.api.core.ExceptionUtils;
import com.pelnelio.ide.internal.api.core.ObjectUtils;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.manager.BaseDescriptorCompatibilityAdapter;
import com.pelnelio.ide.internal.api.core.manager.Compatibility;
import com.pelnelio.ide.internal.api.core.manager.ICompatibilityExpression;
import com.pelnelio.ide.internal.api.core.manager.IDescriptorCompatibilityAdapter;
import com.pelnelio.ide.internal.api.core.manager.IRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class CompatibilityExpression implements ICompatibilityExpression
{

	/**
	 * Registry whose id keys the cache and whose adapter and status reporter the rules use.
	 */
	private final IRegistry<? extends IDescriptor> mgrOrRegistry;
	/**
	 * Supplies short-name resolution, qualifier matching, extension matches and the fallback
	 * check; taken from the registry or defaulting to the base adapter.
	 */
	@SuppressWarnings("rawtypes")
	private final IDescriptorCompatibilityAdapter compatImpl;
	/**
	 * Descriptor that declared the grammar; may be null, in which case short ids are not resolved
	 * and the cache key uses a placeholder.
	 */
	private final IDescriptor grammarDescriptor;

	/**
	 * Rules in evaluation order, ending with the terminal rule; null when the grammar is the
	 * missing-compatibility marker, which makes iterateRules return false.
	 */
	private final List<IGrammarRule> rules;

	/**
	 * Outcome of one rule: CONTINUE passes to the next rule, while ACCEPT and REJECT end
	 * evaluation.
	 */
	enum Action
	{
		CONTINUE,
		ACCEPT,
		REJECT
	}

	interface IGrammarRule
	{

		 Action apply(CompatibilityQueryState queryState);

	}

	private static String makeKey(IRegistry<? extends IDescriptor> registry, IDescriptor grammarDescriptor, List<String> grammar)
	{
		// Example: registry id r, no grammar descriptor and tokens [a, -b] give the key r:<>:a -b.
		return registry.getId() + ":" + (grammarDescriptor != null ? grammarDescriptor.getId() : "<>") + ":" + TextUtils.catenateStrings(grammar, " ");
	}

	/**
	 * Insertion order doubles as recency order because create() re-inserts each hit at the end;
	 * access is guarded by synchronizing on the map itself.
	 */
	private static Map<String, CompatibilityExpression> cachedExpressionMap = new LinkedHashMap<String, CompatibilityExpression>();
	private static final int CACHE_THRESHOLD = 512;

	/**
	 * Get cached instance of object or create a new object if none found for the given registry, grammar descriptor and grammar.
	 */
	public static <Descriptor extends IDescriptor> CompatibilityExpression create(IRegistry<? extends IDescriptor> mgrOrRegistry, IDescriptor grammarDescriptor, List<String> grammarList)
	{
		if (mgrOrRegistry == null)
			throw new IllegalArgumentException();

		// normalize
		if (grammarList == null)
			grammarList = Compatibility.MISSING_COMPATIBILITY;

		CompatibilityExpression expr;
		// The key is built from the normalized list, so a null grammar and the
		// missing-compatibility marker share one cache entry.
		String key = makeKey(mgrOrRegistry, grammarDescriptor, grammarList);

		synchronized (cachedExpressionMap)
		{

			expr = cachedExpressionMap.get(key);

			if (expr == null)
			{
				// instantiate a new one
				expr = new CompatibilityExpression(mgrOrRegistry, grammarDescriptor, grammarList);
				// At 512 entries the oldest entries are dropped before inserting; since toRemove
				// is tested after decrementing, the loop removes 257 entries, leaving 255 plus the
				// new one.
				if (cachedExpressionMap.size() >= CACHE_THRESHOLD)
				{
					int toRemove = CACHE_THRESHOLD / 2;
					for (Iterator<Map.Entry<String, CompatibilityExpression>> iterator = cachedExpressionMap.entrySet().iterator(); iterator.hasNext();)
					{
						iterator.next();
						iterator.remove();
						toRemove--;
						if (toRemove < 0)
							break;
					}
				}
				cachedExpressionMap.put(key, expr);
			}
			else
			{
				// move most recently used to last position
				cachedExpressionMap.remove(key);
				// Removing and re-putting moves the key to the end of the linked order, so
				// eviction starts from the least recently used keys.
				cachedExpressionMap.put(key, expr);
			}

		}

		return expr;
	}

	private <Descriptor extends IDescriptor> CompatibilityExpression(IRegistry<Descriptor> mgrOrRegistry, IDescriptor grammarDescriptor, List<String> grammar)
	{
		if (mgrOrRegistry == null)
			throw new IllegalArgumentException("null registry");

		this.mgrOrRegistry = mgrOrRegistry;

		this.grammarDescriptor = grammarDescriptor;

		// The raw Class cast lets the generic adapter type be requested; the base adapter for the
		// registry's descriptor interface is used when the registry provides none.
		IDescriptorCompatibilityAdapter<Descriptor> typedAdapter;
		// try to look up a custom adapter or assign the base adapter
		typedAdapter = mgrOrRegistry.<IDescriptorCompatibilityAdapter<Descriptor>> getTypedAdapter((Class) IDescriptorCompatibilityAdapter.class);

		if (typedAdapter == null)
			typedAdapter = new BaseDescriptorCompatibilityAdapter<Descriptor>(mgrOrRegistry.getRegistryConfig().getDescriptorIntfClass());

		this.compatImpl = typedAdapter;

		// Identity comparison: only the shared marker list itself, not an equal list, yields a
		// null rule chain.
		if (grammar == Compatibility.MISSING_COMPATIBILITY)
		{
			this.rules = null;
		}
		else
		{
			this.rules = new ArrayList<IGrammarRule>(1);
			String tokenId;
			String qualifier;

			for (String token : grammar)
			{
				qualifier = null;

				// Empty tokens add no rule.
				if (token.isEmpty())
					continue;
				boolean accept = true;
				// A leading minus negates the rule, so -ALL sets the rejection flag and -com.x
				// rejects on a match.
				if (token.startsWith("-"))
				{
					accept = false;
					tokenId = token.substring(1);
				}
				else
					tokenId = token;
				// Prefixes are checked in this order: ALL, ~regex, ::property, otherwise an id
				// with an optional :qualifier.
				if (tokenId.equals("ALL"))
				{
					this.rules.add(new AllRule(accept));
				}
				else if (tokenId.startsWith("~"))
				{
					this.rules.add(new RegexRule(tokenId.substring(1), accept));
				}
				else if (tokenId.startsWith("::"))
				{
					// The last == splits off the value, so ::a==b==c tests property a==b against
					// c; without == the property rule expects the string true.
					int equIdx = tokenId.lastIndexOf("==");
					String value = null;
					if (equIdx >= 0)
					{
						value = tokenId.substring(equIdx + 2);
						tokenId = tokenId.substring(0, equIdx);
					}
					this.rules.add(new CheckPropertyRule(tokenId.substring(2), value, accept));

				}
				else
				{
					// Example: com.x:2 gives id com.x with qualifier 2; :2 takes the id from the
					// grammar descriptor, using its unversioned id when it is versioned.
					int colonIdx = tokenId.indexOf(':');
					if (colonIdx >= 0)
					{
						qualifier = tokenId.substring(colonIdx + 1);
						tokenId = tokenId.substring(0, colonIdx);
						if (tokenId.isEmpty())
						{
							if (grammarDescriptor != null)
							{
								if (grammarDescriptor instanceof IVersionedDescriptor)
									tokenId = ((IVersionedDescriptor) grammarDescriptor).getUnversionedId();
								else
									tokenId = grammarDescriptor.getId();
							}
							else
							{
								// Without a grammar descriptor the empty id cannot be filled in,
								// so a FailRule is added to reject at this position.
								mgrOrRegistry.getRegistryConfig().getStatusReporter().logWarning("compatibility grammar cannot be tested against missing descriptor", ExceptionUtils.newMinimalStackException());
								// force failure
								rules.add(new FailRule());
							}
						}
						// An empty qualifier, as in com.x:, is treated as no qualifier.
						if (qualifier.isEmpty())
							qualifier = null;
					}
					this.rules.add(new CheckIdAndQualifierRule(tokenId, qualifier, accept));
				}
			}

			/*
			 * ensure terminal rule
			 */
			this.rules.add(new TerminalCompatibilityRule());
		}
	}

	/**
	 * Matches the other descriptor's id either exactly or as a member of the group the token
	 * names, subject to the adapter's qualifier check, and finally through adapter extension
	 * matches.
	 */
	class CheckIdAndQualifierRule implements IGrammarRule
	{
		private final String origTokenId;
		private final String[] origTokenIdSegments;
		private final String qualifier;
		private final boolean accept;

		public CheckIdAndQualifierRule(String tokenId, String qualifier, boolean accept)
		{
			this.origTokenId = tokenId;
			this.origTokenIdSegments = tokenId != null ? TextUtils.splitByCharacter(tokenId, '.') : new String[0];
			this.qualifier = qualifier;
			this.accept = accept;
		}

		@Override
		public String toString()
		{
			return "CheckIdAndQualifierRule: " + (accept ? "" : "-") + origTokenId + (qualifier != null ? ":" + qualifier : "");
		}

		public Action apply(CompatibilityQueryState queryState)
		{
			IDescriptor otherDesc = queryState.otherDesc;

			// A one-segment token may be expanded by the adapter to a full dotted id relative to
			// the grammar descriptor.
			String[] idSegments = origTokenIdSegments;
			String tokenId = origTokenId;
			// resolve a short token id against the grammar descriptor
			if (idSegments.length == 1 && grammarDescriptor != null)
			{
				String resolvedId = compatImpl.resolveShortName(mgrOrRegistry, grammarDescriptor, tokenId);
				if (resolvedId != null)
				{
					tokenId = resolvedId;
					// Example of the later group check: token com.x matches other id com.x.y as a
					// group, so a negated token rejects at once, while a positive one only sets
					// groupAccepted and lets later negative rules still reject.
					idSegments = TextUtils.splitByCharacter(resolvedId, '.');
				}
			}

			// check if declared compatible by exact qual
			if (compatImpl.qualifierMatches(queryState.otherQualifier, qualifier, grammarDescriptor))
			{
				// if other descriptor id is equal to our tokenId
				if (Arrays.equals(queryState.otherIdSegments, idSegments))
					return accept ? Action.ACCEPT : Action.REJECT;
				else if (idInGroup(queryState.otherIdSegments, idSegments))
				{
					// other descriptor lies within the group named by the token
					if (!accept)
						return Action.REJECT;
					// declared compatible by group
					queryState.groupAccepted = true;
				}
			}

			// if has matching adapter extensions that match the otherDescId and the otherDesc and the tokenId ...
			if (compatImpl.hasOtherMatch(queryState.otherDescriptorId, otherDesc, tokenId))
				return accept ? Action.ACCEPT : Action.REJECT;
			// No exact, rejecting-group or extension match: later rules decide, and a positive
			// group match survives only as the groupAccepted flag for the terminal rule.
			return Action.CONTINUE;
		}
	};

	/**
	 * Tests the other descriptor id with find(), so an unanchored pattern matches any substring;
	 * ~foo matches barfoo.
	 */
	class RegexRule implements IGrammarRule
	{
		private boolean accept;
		private Pattern pattern;

		public RegexRule(String regex, boolean accept)
		{
			this.pattern = Pattern.compile(regex);
			this.accept = accept;
		}

		@Override
		public String toString()
		{
			return "RegexRule: " + (accept ? "" : "-") + '~' + pattern.pattern();
		}

		public Action apply(CompatibilityQueryState queryState)
		{
			String otherDescId = queryState.otherDescriptorId;
			// When reached through iterateRules the id is never null, since that method returns
			// false first.
			if (otherDescId == null)
			{
				mgrOrRegistry.getRegistryConfig().getStatusReporter().logWarning("compatibility grammar contains test for property against null descriptor", ExceptionUtils.newMinimalStackException());
				return Action.CONTINUE;
			}
			boolean matches = pattern.matcher(otherDescId).find();
			// The result is ACCEPT when the match result equals the polarity: a match accepts for
			// ~ and rejects for -~, while no match rejects for ~ and accepts for -~.
			return matches == accept ? Action.ACCEPT : Action.REJECT;
		}
	}

	/**
	 * Compares a property value of the other descriptor as a string; a missing descriptor or
	 * missing value passes to the next rule instead of deciding.
	 */
	class CheckPropertyRule implements IGrammarRule
	{
		private String propertyId;
		private String expValue;
		private Boolean accept;

		public CheckPropertyRule(String propertyId, String expValue, boolean accept)
		{
			this.propertyId = propertyId;
			this.expValue = expValue == null ? "true" : expValue;
			this.accept = accept;
		}

		@Override
		public String toString()
		{
			return "CheckPropertyRule: " + (accept ? "" : "-") + "::" + propertyId + "==" + expValue;
		}

		public Action apply(CompatibilityQueryState queryState)
		{
			IDescriptor otherDesc = queryState.otherDesc;
			if (otherDesc == null)
				return Action.CONTINUE;

			String value = otherDesc.getPropertyAccess().getValueString(this.propertyId);
			if (value == null)
				return Action.CONTINUE;
			// Example: ::debug accepts when the value is true and rejects when it is false;
			// -::debug reverses both.
			return ObjectUtils.equals(value, this.expValue) == accept.booleanValue() ? Action.ACCEPT : Action.REJECT;
		}
	}

	/**
	 * Rejects unconditionally; added when a :qualifier token has no grammar descriptor to take its
	 * id from.
	 */
	class FailRule implements IGrammarRule
	{
		public Action apply(CompatibilityQueryState queryState)
		{
			return Action.REJECT;
		}
	}

	/**
	 * Appended last to every non-null rule chain and never returns CONTINUE, so it decides
	 * whenever earlier rules did not.
	 */
	class TerminalCompatibilityRule implements IGrammarRule
	{
		@Override
		public String toString()
		{
			return "TerminalCompatibilityRule";
		}

		public Action apply(CompatibilityQueryState queryState)
		{
			// catch all for group
			if (queryState.groupAccepted)
				return Action.ACCEPT;

			// catch all for ALL
			if (queryState.allAccepted)
				return Action.ACCEPT;

			// catch all for -ALL
			if (queryState.allRejected)
				return Action.REJECT;

			// fall back to the adapter's default check
			String otherDescId = queryState.otherDescriptorId;

			// Only when no group, ALL or -ALL flag was set does the adapter's fallback check
			// decide; group and ALL acceptance take precedence over -ALL.
			boolean fb = compatImpl.doFallbackCompatibilityCheck(grammarDescriptor, otherDescId);
			return fb ? Action.ACCEPT : Action.REJECT;
		}
	};

	/**
	 * Defers its effect by only recording a flag for the terminal rule, so in ALL -com.x the
	 * negative id rule can still reject com.x first.
	 */
	class AllRule implements IGrammarRule
	{
		private boolean accept;

		public AllRule(boolean accept)
		{
			this.accept = accept;
		}

		@Override
		public String toString()
		{
			return "AllRule: " + (accept ? "" : "-") + "ALL";
		}

		public Action apply(CompatibilityQueryState queryState)
		{
			if (accept)
				queryState.allAccepted = true;
			else
				queryState.allRejected = true;
			return Action.CONTINUE;
		}
	}

	/**
	 * Example: segments a.b.c lie in group a.b; a.b is not in group a.b, and x.b.c is not in group
	 * a.b.
	 */
	protected static boolean idInGroup(String[] partIdSegments, String[] possibleGroupIdSegments)
	{
		// cannot be a group if it is not shorter than the subject id
		if (possibleGroupIdSegments.length >= partIdSegments.length)
			return false;

		for (int matchIdx = 0; matchIdx < possibleGroupIdSegments.length; matchIdx++)
		{
			if (partIdSegments[matchIdx].equals(possibleGroupIdSegments[matchIdx]) == false)
				return false;
		}
		return true;
	}

	@Override
	public String toString()
	{
		return "CompatibilityExpression " + (grammarDescriptor != null ? "from " + grammarDescriptor + " " : "") + "on " + mgrOrRegistry.getClass().getSimpleName() + " with rules:\n\t" + (rules != null ? TextUtils.catenateStrings(rules, "\n\t") : "<null>");
	}

	@Override
	public IRegistry<? extends IDescriptor> getRegistry()
	{
		return mgrOrRegistry;
	}

	@Override
	public IDescriptor getGrammarDescriptor()
	{
		return grammarDescriptor;
	}

	@Override
	public boolean isEmpty()
	{
		// A single rule can only be the terminal rule, meaning the grammar produced no token
		// rules; a null chain is reported by isNull instead.
		if (this.rules != null && this.rules.size() == 1)
			return true;
		return false;
	}

	@Override
	public boolean isNull()
	{
		if (this.rules == null)
			return true;
		return false;
	}

	/**
	 * Returns false for a null other id or a null chain; otherwise the first rule not returning
	 * CONTINUE decides, at the latest the terminal rule.
	 */
	public boolean iterateRules(CompatibilityQueryState queryState)
	{
		if (queryState.otherDescriptorId == null || this.rules == null)
			return false;

		for (IGrammarRule rule : rules)
		{
			Action action = rule.apply(queryState);
			if (action == Action.ACCEPT)
				return true;
			else if (action == Action.REJECT)
				return false;
		}

		return false;
	}
}
