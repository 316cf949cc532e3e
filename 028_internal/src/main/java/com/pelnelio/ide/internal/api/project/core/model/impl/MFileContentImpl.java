package com.pelnelio.ide.internal.api.project.core.model.impl;

import com.pelnelio.ide.internal.api.project.core.model.MFileContent;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * Adds no features of its own. MFileEntry contributes none either, so the MContent features keep
 * their IDs (15 to 17) and MContentImpl serves them unchanged; only the EClass differs.
 */
public class MFileContentImpl extends MContentImpl implements MFileContent {

	protected MFileContentImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ProjectModelPackage.Literals.MFILE_CONTENT;
	}

} //MFileContentImpl
