package com.pelnelio.ide.internal.api.core.model.util;

import com.pelnelio.ide.internal.api.core.model.IDEModelPackage;
import com.pelnelio.ide.internal.api.core.model.MDescribable;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.ide.internal.api.core.model.MDescriptors;
import com.pelnelio.ide.internal.api.core.model.MElementType;
import com.pelnelio.ide.internal.api.core.model.MListType;
import com.pelnelio.ide.internal.api.core.model.MProperty;
import com.pelnelio.ide.internal.api.core.model.MPropertyGroup;
import com.pelnelio.ide.internal.api.core.model.MType;
import com.pelnelio.ide.internal.api.core.model.MVersionable;

import java.util.Map;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc -->
 * The <b>Adapter Factory</b> for the model.
 * It provides an adapter <code>createXXX</code> method for each class of the model.
 * <!-- end-user-doc -->
 * @see IDEModelPackage
 * @generated
 */
public class IDEModelAdapterFactory extends AdapterFactoryImpl {
	/**
	 * The cached model package.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected static IDEModelPackage modelPackage;

	/**
	 * Creates an instance of the adapter factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public IDEModelAdapterFactory() {
		if (modelPackage == null) {
			modelPackage = IDEModelPackage.eINSTANCE;
		}
	}

	/**
	 * Returns whether this factory is applicable for the type of the object.
	 * <!-- begin-user-doc -->
	 * This implementation returns <code>true</code> if the object is either the model's package or is an instance object of the model.
	 * <!-- end-user-doc -->
	 * @return whether this factory is applicable for the type of the object.
	 * @generated
	 */
	@Override
	public boolean isFactoryForType(Object object) {
		if (object == modelPackage) {
			return true;
		}
		if (object instanceof EObject) {
			if (((EObject)object).eClass().getEPackage() == modelPackage) {
				return true;
			}
		} else {
			return false;
		}
		return false;
	}

	/**
	 * The switch that delegates to the <code>createXXX</code> methods.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected IDEModelSwitch<Adapter> modelSwitch =
		new IDEModelSwitch<Adapter>() {
			@Override
			public Adapter caseMDescribable(MDescribable object) {
				return createMDescribableAdapter();
			}
			@Override
			public Adapter caseMDescriptor(MDescriptor object) {
				return createMDescriptorAdapter();
			}
			@Override
			public Adapter caseMVersionable(MVersionable object) {
				return createMVersionableAdapter();
			}
			@Override
			public Adapter caseMType(MType object) {
				return createMTypeAdapter();
			}
			@Override
			public Adapter caseMElementType(MElementType object) {
				return createMElementTypeAdapter();
			}
			@Override
			public Adapter caseMListType(MListType object) {
				return createMListTypeAdapter();
			}
			@Override
			public Adapter caseMProperty(MProperty object) {
				return createMPropertyAdapter();
			}
			@Override
			public Adapter caseMPropertyGroup(MPropertyGroup object) {
				return createMPropertyGroupAdapter();
			}
			@Override
			public Adapter caseStringToStringMap(Map.Entry<String, String> object) {
				return createStringToStringMapAdapter();
			}
			@Override
			public Adapter caseMDescriptors(MDescriptors object) {
				return createMDescriptorsAdapter();
			}
			@Override
			public Adapter defaultCase(EObject object) {
				return createEObjectAdapter();
			}
		};

	/**
	 * Creates an adapter for the <code>target</code>.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param target the object to adapt.
	 * @return the adapter for the <code>target</code>.
	 * @generated
	 */
	@Override
	public Adapter createAdapter(Notifier target) {
		return modelSwitch.doSwitch((EObject)target);
	}


	/**
	 * Creates a new adapter for an object of class '{@link com.pelnelio.ide.internal.api.core.model.MDescribable <em>MDescribable</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.pelnelio.ide.internal.api.core.model.MDescribable
	 * @generated
	 */
	public Adapter createMDescribableAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.pelnelio.ide.internal.api.core.model.MDescriptor <em>MDescriptor</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.pelnelio.ide.internal.api.core.model.MDescriptor
	 * @generated
	 */
	public Adapter createMDescriptorAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.pelnelio.ide.internal.api.core.model.MVersionable <em>MVersionable</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.pelnelio.ide.internal.api.core.model.MVersionable
	 * @generated
	 */
	public Adapter createMVersionableAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.pelnelio.ide.internal.api.core.model.MType <em>MType</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.pelnelio.ide.internal.api.core.model.MType
	 * @generated
	 */
	public Adapter createMTypeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.pelnelio.ide.internal.api.core.model.MElementType <em>MElement Type</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.pelnelio.ide.internal.api.core.model.MElementType
	 * @generated
	 */
	public Adapter createMElementTypeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.pelnelio.ide.internal.api.core.model.MListType <em>MList Type</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.pelnelio.ide.internal.api.core.model.MListType
	 * @generated
	 */
	public Adapter createMListTypeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.pelnelio.ide.internal.api.core.model.MProperty <em>MProperty</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.pelnelio.ide.internal.api.core.model.MProperty
	 * @generated
	 */
	public Adapter createMPropertyAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.pelnelio.ide.internal.api.core.model.MPropertyGroup <em>MProperty Group</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.pelnelio.ide.internal.api.core.model.MPropertyGroup
	 * @generated
	 */
	public Adapter createMPropertyGroupAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link java.util.Map.Entry <em>String To String Map</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see java.util.Map.Entry
	 * @generated
	 */
	public Adapter createStringToStringMapAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.pelnelio.ide.internal.api.core.model.MDescriptors <em>MDescriptors</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.pelnelio.ide.internal.api.core.model.MDescriptors
	 * @generated
	 */
	public Adapter createMDescriptorsAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for the default case.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @generated
	 */
	public Adapter createEObjectAdapter() {
		return null;
	}

}
