/*
 * Declares an editable collection of environment operations keyed by variable name: define and
 * undefine record changes, apply merges in others, and applyTo replays them onto Properties.
 */
package com.pelnelio.ide.internal.api.process.core.env;

import java.util.Properties;

public interface IEnvironmentModifierBlock {

	public void clear();

	public IEnvironmentModifierBlock copy();

	public IEnvironmentOperation define(String name, String value);

	public IEnvironmentOperation undefine(String name);

	public void remove(IEnvironmentOperation operation);

	public void remove(String name);

	public IEnvironmentOperation[] getOperations();

	public IEnvironmentOperation findOperation(String name);

	public void apply(IEnvironmentOperation operation);

	public void apply(IEnvironmentModifierBlock block);

	public void applyTo(Properties env);


}
