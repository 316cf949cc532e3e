package com.pelnelio.ide.internal.api.toolchain.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stock implementation of {@link IToolOption}: the owner (tool id pattern), key (option id) and
 * value of one option. A bean, so that ToolOptionTypeConverter can also read and write it as JSON.
 */
public class ToolOption implements IToolOption {

	private String toolIdPattern;
	private String optionIdRepl;
	private String valueRepl;
	private List<String> listValues = new ArrayList<String>();

	public ToolOption() {
	}

	public ToolOption(String owner, String key, String value) {
		this(owner, key, value, new String[0]);
	}

	public ToolOption(String owner, String key, String value, String[] listValues) {
		this.toolIdPattern = owner;
		this.optionIdRepl = key;
		this.valueRepl = value;
		this.listValues.addAll(Arrays.asList(listValues));
	}

	@Override
	public String getToolIdPattern() {
		return toolIdPattern;
	}

	public void setToolIdPattern(String toolIdPattern) {
		this.toolIdPattern = toolIdPattern;
	}

	@Override
	public String getOptionIdRepl() {
		return optionIdRepl;
	}

	public void setOptionIdRepl(String optionIdRepl) {
		this.optionIdRepl = optionIdRepl;
	}

	@Override
	public String getValueRepl() {
		return valueRepl;
	}

	public void setValueRepl(String valueRepl) {
		this.valueRepl = valueRepl;
	}

	@Override
	public List<String> getListValues() {
		return listValues;
	}

	public void setListValues(List<String> listValues) {
		this.listValues = listValues;
	}

	/**
	 * The "owner·key·value" form that ToolOptionTypeConverter reads back (a space in the value
	 * written as %20).
	 */
	@Override
	public String toString() {
		return toolIdPattern + '\u00b7' + optionIdRepl + '\u00b7' + (valueRepl != null ? valueRepl.replace(" ", "%20") : null);
	}
}
