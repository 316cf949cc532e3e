/*
 * Callback that writes its variables into the map it is given.
 */
package com.pelnelio.ide.internal.api.variables.core;

import java.util.Map;

public interface IStockVariableAdapter {

	void setVariables(Map<String, ?> variables);

}
