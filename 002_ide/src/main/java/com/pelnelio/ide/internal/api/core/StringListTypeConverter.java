package com.pelnelio.ide.internal.api.core;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.IListType;
import com.pelnelio.ide.core.IType;

import java.util.Arrays;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

/**
 * Stores a list as one space-separated string, with each space inside an element written as
 * backslash-space. For example, elements "a b" and "c" give "a\ b c", which parses back into the
 * same two strings.
 */
public class StringListTypeConverter implements ITypeConverter {

	// pattern to match spaces not already preceded by a backslash
	private static final Pattern SPACE_PATTERN = 
			Pattern.compile("(?<!\\\\)\\s"); //$NON-NLS-1$

	// pattern to match a backslash and an adjacent space, grouping the space by itself
	private static final Pattern SLASH_PATTERN = 
			Pattern.compile("\\\\(\\s)"); //$NON-NLS-1$

	// special pattern to handle replacing a space with a backslash and same space
	private static final Pattern LITERAL_SPACE_PATTERN = 
			Pattern.compile(" ", Pattern.LITERAL); //$NON-NLS-1$
	
	// corresponding string for slash pattern, which is '\' followed by literal space
	private static final String ESCAPED_SPACE = Matcher.quoteReplacement("\\ "); //$NON-NLS-1$

	/**
	 * default ctor
	 */
	public StringListTypeConverter() {
		// empty
	}

	/*
	 * @see com.pelnelio.ide.internal.api.core.ITypeConverter#createFromString(com.pelnelio.ide.core.IType, java.lang.String, com.pelnelio.ide.core.IDescriptor)
	 */
	@Override
	public Object createFromString(IType type, String value, IDescriptor context) throws IllegalArgumentException {

		EList<Object> list = new BasicEList<>();
		if (value != null) {
			// Limit 0 drops trailing empty strings. Runs of whitespace still leave empty tokens in
			// between, which the check below skips, so null or blank input gives an empty list.
			for (String token : SPACE_PATTERN.split(value, 0)) {
				if (!token.isEmpty()) {
					// Strips the backslash in front of escaped whitespace, then converts the token
					// with the element type. This requires type to be an IListType.
					Object el = TypeConversionUtils.createValue(((IListType)type).getElementType(), SLASH_PATTERN.matcher(token).replaceAll("$1"), context); //$NON-NLS-1$
					list.add(el);
				}
			}
		}
		return list;
	}

	/*
	 * @see com.pelnelio.ide.internal.api.core.ITypeConverter#convertToString(com.pelnelio.ide.core.IType, java.lang.Object, com.pelnelio.ide.core.IDescriptor)
	 */
	@Override
	public String convertToString(IType type, Object value, IDescriptor context) throws IllegalArgumentException {
		// if we have an array, convert it to a collection first
		if (!(value instanceof Collection<?>) && !(value instanceof Object[])) {
			throw new IllegalArgumentException("cannot construct a list from non-list/array " + value); //$NON-NLS-1$
		}
		Collection<?> s = (value instanceof Collection<?>) ? (Collection<?>)value : Arrays.asList((Object[])value);

		// build the blob and return
		StringBuilder sb = new StringBuilder();
		for (Object o : s) {
			// The separator goes only between elements, so an empty collection yields an empty
			// string.
			if (sb.length() > 0) {
				sb.append(' ');
			}
			// A null element is written as the text null.
			String v = String.valueOf(o);
			// replace any whitespace in the string with escaped whitespace
			v = v.replaceAll("\\s", "\\\\$0"); //$NON-NLS-1$ //$NON-NLS-2$
			sb.append(v); 
		}
		return sb.toString();
	}

}
