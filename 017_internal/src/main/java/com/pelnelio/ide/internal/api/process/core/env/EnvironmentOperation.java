package com.pelnelio.ide.internal.api.process.core.env;

/**
 * One edit of an environment variable: set it to a value, or remove it when the value is null.
 * Equal when name and value are equal, so equal modifier blocks compare equal.
 */
public class EnvironmentOperation implements IEnvironmentOperation {
	private final String name;
	private String value;

	public EnvironmentOperation(String name, String value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public int hashCode() {
		return 31 * name.hashCode() + (value == null ? 0 : value.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof EnvironmentOperation))
			return false;
		EnvironmentOperation other = (EnvironmentOperation) obj;
		return name.equals(other.name) && (value == null ? other.value == null : value.equals(other.value));
	}

	@Override
	public String toString() {
		return value == null ? "unset " + name : name + "=" + value;
	}
}
