package com.pelnelio.ide.internal.api.project.core.model.impl;

import com.pelnelio.ide.internal.api.project.core.model.MEntry;
import com.pelnelio.ide.internal.api.project.core.model.MProjectReference;
import com.pelnelio.ide.internal.api.project.core.model.MReference;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelPackage;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>MProject Reference</b></em>'.
 * <!-- end-user-doc -->
 *
 * @generated
 */
public class MProjectReferenceImpl extends MFolderReferenceImpl implements MProjectReference {

	private HashMap<MEntry, MReference> map;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected MProjectReferenceImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return ProjectModelPackage.Literals.MPROJECT_REFERENCE;
	}

	@Override
	public Map<MEntry, MReference> getEntryToReferenceMap() {
		if (map == null)
			map = new HashMap<MEntry, MReference>();
		return map;
	}


} //MProjectReferenceImpl
