/*
 * Holder of build setting lists: converted options, include paths, macros, library files, library
 * paths and tool options. Projects, configurations and entries each act as one.
 */
package com.pelnelio.ide.internal.api.project.core.model;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface MSettingsSite extends EObject {
	EList<MConvertedOption> getConvertedOptions();

	EList<MIncludePath> getIncludePaths();

	EList<MMacroDefinition> getMacroDefinitions();

	EList<MLibraryFile> getLibraryFiles();

	EList<MLibraryPath> getLibraryPaths();

	EList<MToolOption> getToolOptions();
}
