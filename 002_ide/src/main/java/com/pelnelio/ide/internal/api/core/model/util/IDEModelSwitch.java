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

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.util.Switch;

/**
 * <!-- begin-user-doc -->
 * The <b>Switch</b> for the model's inheritance hierarchy.
 * It supports the call {@link #doSwitch(EObject) doSwitch(object)}
 * to invoke the <code>caseXXX</code> method for each class of the model,
 * starting with the actual class of the object
 * and proceeding up the inheritance hierarchy
 * until a non-null result is returned,
 * which is the result of the switch.
 * <!-- end-user-doc -->
 * @see IDEModelPackage
 * @generated
 */
public class IDEModelSwitch<T> extends Switch<T> {
	/**
	 * The cached model package
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected static IDEModelPackage modelPackage;

	/**
	 * Creates an instance of the switch.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public IDEModelSwitch() {
		if (modelPackage == null) {
			modelPackage = IDEModelPackage.eINSTANCE;
		}
	}

	/**
	 * Checks whether this is a switch for the given package.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param ePackage the package in question.
	 * @return whether this is a switch for the given package.
	 * @generated
	 */
	@Override
	protected boolean isSwitchFor(EPackage ePackage) {
		if (ePackage == modelPackage) {
			return true;
		}
		return false;
	}

	/**
	 * Calls <code>caseXXX</code> for each class of the model until one returns a non-null result; it yields that result.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the first non-null result returned by a <code>caseXXX</code> call.
	 * @generated
	 */
	@Override
	protected T doSwitch(int classifierID, EObject theEObject) {
		switch (classifierID) {
			case 0: {
				MDescribable mDescribable = (MDescribable)theEObject;
				T result = caseMDescribable(mDescribable);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 1: {
				MDescriptor mDescriptor = (MDescriptor)theEObject;
				T result = caseMDescriptor(mDescriptor);
				if (result == null) result = caseMDescribable(mDescriptor);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 2: {
				MVersionable mVersionable = (MVersionable)theEObject;
				T result = caseMVersionable(mVersionable);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 3: {
				MType mType = (MType)theEObject;
				T result = caseMType(mType);
				if (result == null) result = caseMDescriptor(mType);
				if (result == null) result = caseMDescribable(mType);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 4: {
				MElementType mElementType = (MElementType)theEObject;
				T result = caseMElementType(mElementType);
				if (result == null) result = caseMType(mElementType);
				if (result == null) result = caseMDescriptor(mElementType);
				if (result == null) result = caseMDescribable(mElementType);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 5: {
				MListType mListType = (MListType)theEObject;
				T result = caseMListType(mListType);
				if (result == null) result = caseMElementType(mListType);
				if (result == null) result = caseMType(mListType);
				if (result == null) result = caseMDescriptor(mListType);
				if (result == null) result = caseMDescribable(mListType);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 6: {
				MProperty mProperty = (MProperty)theEObject;
				T result = caseMProperty(mProperty);
				if (result == null) result = caseMDescriptor(mProperty);
				if (result == null) result = caseMDescribable(mProperty);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 7: {
				MPropertyGroup mPropertyGroup = (MPropertyGroup)theEObject;
				T result = caseMPropertyGroup(mPropertyGroup);
				if (result == null) result = caseMDescriptor(mPropertyGroup);
				if (result == null) result = caseMDescribable(mPropertyGroup);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 8: {
				@SuppressWarnings("unchecked") Map.Entry<String, String> stringToStringMap = (Map.Entry<String, String>)theEObject;
				T result = caseStringToStringMap(stringToStringMap);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 9: {
				MDescriptors mDescriptors = (MDescriptors)theEObject;
				T result = caseMDescriptors(mDescriptors);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			default: return defaultCase(theEObject);
		}
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>MDescribable</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>MDescribable</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseMDescribable(MDescribable object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>MDescriptor</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>MDescriptor</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseMDescriptor(MDescriptor object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>MVersionable</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>MVersionable</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseMVersionable(MVersionable object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>MType</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>MType</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseMType(MType object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>MElement Type</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>MElement Type</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseMElementType(MElementType object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>MList Type</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>MList Type</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseMListType(MListType object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>MProperty</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>MProperty</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseMProperty(MProperty object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>MProperty Group</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>MProperty Group</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseMPropertyGroup(MPropertyGroup object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>String To String Map</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>String To String Map</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseStringToStringMap(Map.Entry<String, String> object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>MDescriptors</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>MDescriptors</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseMDescriptors(MDescriptors object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>EObject</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch, but this is the last case anyway.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>EObject</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	@Override
	public T defaultCase(EObject object) {
		return null;
	}

}
