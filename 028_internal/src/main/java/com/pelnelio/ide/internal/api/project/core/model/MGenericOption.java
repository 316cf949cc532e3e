/*
 * Converted option that lists the specific options it maps to.
 */
package com.pelnelio.ide.internal.api.project.core.model;

import org.eclipse.emf.common.util.EList;

public interface MGenericOption extends MConvertedOption {
	EList<MSpecificOption> getSpecificMappings();
}
