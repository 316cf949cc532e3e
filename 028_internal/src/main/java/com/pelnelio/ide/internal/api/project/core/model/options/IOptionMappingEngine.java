package com.pelnelio.ide.internal.api.project.core.model.options;

import com.pelnelio.ide.core.IProperty;
import com.pelnelio.ide.internal.api.project.core.model.MSettingsSite;
import com.pelnelio.ide.internal.api.project.core.model.MSpecificOption;

/**
 * IOptionMappingEngine is the interface of the option mapping engine.
 */
public interface IOptionMappingEngine
{
	/**
	 * Adds a new SpecificOption for the given property and value to the given settings site.
	 *
	 * @param property the external specificOption property
	 * @param value the external value
	 * @param settings the entity to which the specificOption is added
	 */
	void createSpecificOption(IProperty property, Object value, MSettingsSite settings);

	/**
	 * Imports the external options of the given settings object, based on the
	 * options' current values.
	 *
	 * @param settings
	 *            the specific entity for which the external properties are
	 *            imported
	 */
	void importOptions(MSettingsSite settings);

	/**
	 * Pushes a new export context for the given settings.
	 *
	 * @param settings the context in which the conversion is done
	 */
	void pushExportContext(MSettingsSite settings);

	/**
	 * Exports generic options as external options for the given settings
	 * object.
	 *
	 * @param settings
	 *            the specific entity for which the external options are
	 *            exported
	 * @return the exported specific options
	 */
	MSpecificOption[] exportOptions(MSettingsSite settings);

	/**
	 * Pops the export context, reverting to the previous one.
	 */
	void popExportContext();
}
