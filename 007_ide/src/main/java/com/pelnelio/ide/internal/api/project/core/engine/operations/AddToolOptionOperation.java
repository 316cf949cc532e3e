/*
 * Describes setting one tool option in a build configuration, either as a single value or as a
 * list. The constructor resolves the option's value and each list entry through the project model
 * and stores plain strings. Tool and option ids are not copied; they are read from the model
 * option on every call.
 */
package com.pelnelio.ide.internal.api.project.core.engine.operations;

import com.pelnelio.ide.internal.api.project.core.engine.IProjectEngineSession;
import com.pelnelio.ide.internal.api.project.core.model.MToolListOption;
import com.pelnelio.ide.internal.api.project.core.model.MToolOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IPath;

public class AddToolOptionOperation extends BaseLanguageAwareProjectSettingOperation
	implements IProjectLanguageSettingOperation {

	private MToolOption toolOption;
	private String value;
	private String[] listOptions;

	public AddToolOptionOperation(IProjectEngineSession session, String buildConfig, MToolOption option, List<MToolListOption> listOptions, IPath projectPath) {
		super(session, buildConfig, projectPath, option);
		
		toolOption = option;
		value = session.getProjectModel().resolveString(toolOption.getValue());
		this.listOptions = createListOptions(session, listOptions);
	}

	private static String[] createListOptions(IProjectEngineSession session, List<MToolListOption> listOptions) {
		// A null list yields an empty array, so getListValues never returns null.
		if (listOptions == null) {
			return new String[0];
		}
		List<String> strListOpts = new ArrayList<String>();
		// Entries keep their order: two list options give a two-element array, each element
		// resolved in turn.
		for (MToolListOption listOption : listOptions) {
			String value = session.getProjectModel().resolveString(listOption.getValue());
			strListOpts.add(value);
		}
		return strListOpts.toArray(new String[0]);
	}

	@Override
	public String toString() {
		// Prints the ids, the resolved value and the list via Arrays.toString, e.g. listValue=[]
		// when no list was given.
		return "AddToolOptionOperation [toolId=" + getToolId() + ", optionId="
				+ getOptionId() + ", value=" + getValue() + ", listValue="
				+ Arrays.toString(getListValues()) + "]";
	}

	public String getToolId() {
		return toolOption.getToolId();
	}

	public String getOptionId() {
		return toolOption.getOptionId();
	}

	public String getValue() {
		return value;
	}
	
	public String[] getListValues() {
		return listOptions;
	}

}
