package com.pelnelio.ide.internal.api.toolchain.core;

import java.util.List;

/**
 * An option that applies to tools whose id matches a pattern, with replacement strings for its id
 * and value.
 */
public interface IToolOption {

	/**
	 * A regular expression that matches tool ids.
	 *
	 * @return tool id pattern
	 */
	public String getToolIdPattern();

	/**
	 * A string that may contain special matching and replacing characters.
	 *
	 * @return option id replacement string
	 */
	public String getOptionIdRepl();

	/**
	 * A string that may contain special matching and replacing characters.
	 *
	 * @return value replacement string
	 */
	public String getValueRepl();

	public List<String> getListValues();
}
