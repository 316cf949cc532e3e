/*
 * EMF factory for the project model types, from the document root down to list option items.
 * Callers obtain new model objects through it instead of naming implementation classes, and it
 * exposes the package that describes those types.
 */
package com.pelnelio.ide.internal.api.project.core.model;

import com.pelnelio.ide.internal.api.project.core.model.impl.ProjectModelFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

public interface ProjectModelFactory extends EFactory {
	/**
	 * Shared factory instance, set through ProjectModelFactoryImpl.init when this interface is
	 * first initialized, so every use of eINSTANCE sees the same factory.
	 */
	ProjectModelFactory eINSTANCE = ProjectModelFactoryImpl.init();

	DocumentRoot createDocumentRoot();

	MProject createMProject();

	MSelectable createMSelectable();

	MIncludePath createMIncludePath();

	MMacroDefinition createMMacroDefinition();

	MLibraryPath createMLibraryPath();

	MLibraryFile createMLibraryFile();

	MToolOption createMToolOption();

	MGenericOption createMGenericOption();

	MSpecificOption createMSpecificOption();

	MConfiguration createMConfiguration();

	/**
	 * Base types such as MConfigSettings, MSelectable and MSettingsSite can also be created
	 * directly, not only through their subtypes.
	 */
	MConfigSettings createMConfigSettings();

	MModule createMModule();

	MFileEntry createMFileEntry();

	MFolderEntry createMFolderEntry();

	MContent createMContent();

	MFileContent createMFileContent();

	MFolderContent createMFolderContent();

	MCustomization createMCustomization();

	MExclusion createMExclusion();

	MInclusion createMInclusion();

	MFolderReference createMFolderReference();

	MFileReference createMFileReference();

	MProjectReference createMProjectReference();

	MProjectResourceTree createMProjectResourceTree();

	MToolListOption createMToolListOption();

	MSettingsSite createMSettingsSite();

	/**
	 * Returns the package metadata describing the classes and features of the objects this factory
	 * creates.
	 */
	ProjectModelPackage getProjectModelPackage();
}
