package com.pelnelio.ide.internal.api.core.model.impl;

import com.pelnelio.ide.internal.api.core.EcoreTypeUtils;
import com.pelnelio.ide.internal.api.core.model.IDEModelPackage;
import com.pelnelio.ide.internal.api.core.model.MListType;
import com.pelnelio.ide.internal.api.core.model.MType;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EGenericType;

/**
 * An implementation of the model object '<em><b>MList Type</b></em>'.
 *
 * @generated
 */
public class MListTypeImpl extends MElementTypeImpl implements MListType {
	/**
	 * @generated
	 */
	protected MListTypeImpl() {
		super();
	}

	/**
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return IDEModelPackage.Literals.MLIST_TYPE;
	}

	/**
	 * Derived: unless set, or given by a type id, an EList of the element type's classifier.
	 * @generated NOT
	 */
	@Override
	public EGenericType getType() {
		if (type == null && typeId == null) {
			MType element = getElementType();
			if (element != null && element.getType() != null) {
				type = EcoreTypeUtils.INSTANCE.createListType(element.getType().getEClassifier());
			}
		}
		return super.getType();
	}

} //MListTypeImpl
