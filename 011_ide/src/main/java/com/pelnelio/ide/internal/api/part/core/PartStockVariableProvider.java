package com.pelnelio.ide.internal.api.part.core;

import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.variables.core.IStockVariableAdapter;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.ide.part.core.IPartGroupDescriptor;

import java.util.Map;

/**
 * Variable provider to get all variables related to the parts.
 */
public class PartStockVariableProvider {
	private PartStockVariableProvider() {}
	
	public static PartStockVariableProvider INSTANCE = new PartStockVariableProvider();
	
	public static final String PART_GROUP_NAME = "partGroupName";
	public static final String PART_ARCH_FAMILY = "partArchFamily";
	public static final String PART_NAME = "partName";

	/**
	 * Sets variables of the part or part group contained in the part or group descriptor
	 * to the passed variable data map. Keys that are put into variableData are:
	 * <ul>
	 * 	<li>{@value #PART_NAME}</li>
	 *  <li>{@value #PART_GROUP_NAME}</li>
	 *  <li>{@value #PART_ARCH_FAMILY}</li>
	 * </ul>
	 * @param pdesc the part or group descriptor from which variables are to be extracted
	 * @param variableData map in which all variables are put when returned by this method
	 */
	public void setPartVariables(IPartOrGroupDescriptorBase<IPartGroupDescriptor> pdesc, Map<String, ?> variableData) {
		// The map is written through an unchecked cast. Callers must pass a mutable map whose
		// value type accepts String, or a later typed read elsewhere can fail.
		@SuppressWarnings("unchecked")
		Map<String, Object> data = (Map<String, Object>) variableData;
		
		String groupName = (String) pdesc.getProperty("groupName");
		// Stays empty for groups, so PART_NAME is always put, as "" for a group.
		String partName = "";
		if (pdesc instanceof IPartDescriptor) {
			// If not part group, set part name
			partName = pdesc.getName();
			// For a part, an empty groupName falls back to the parent group's name. This requires
			// a non-null parent.
			groupName = (TextUtils.isEmpty(groupName)) ? pdesc.getParent().getName() : groupName;	
		}
		else {
			// A group with no groupName property falls back to its own name.
			groupName = (TextUtils.isEmpty(groupName)) ? pdesc.getName() : groupName;
		}
		
		data.put(PART_NAME, partName);
		data.put(PART_GROUP_NAME, groupName);
		data.put(PART_ARCH_FAMILY, pdesc.getArchitectureFamily());

		// The adapter runs after the three keys are put, so it can overwrite them.
		IStockVariableAdapter variableAdapter = pdesc
					.getTypedAdapter(IStockVariableAdapter.class);
		if (variableAdapter != null) {
			variableAdapter.setVariables(data);
		}
	}
}
