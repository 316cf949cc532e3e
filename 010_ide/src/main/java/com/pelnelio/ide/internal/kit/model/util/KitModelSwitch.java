package com.pelnelio.ide.internal.kit.model.util;

import com.pelnelio.ide.internal.api.core.model.MDescribable;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.ide.internal.kit.model.KitModelPackage;
import com.pelnelio.ide.internal.kit.model.MContainedPart;
import com.pelnelio.ide.internal.kit.model.MKit;
import com.pelnelio.ide.internal.kit.model.MKits;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.util.Switch;

/**
 * Dispatches on the classifier ID and tries the case for the class first, then its supertypes,
 * returning the first non-null result.
 */
public class KitModelSwitch<T> extends Switch<T> {
	/**
	 * The cached model package
	 */
	protected static KitModelPackage modelPackage;

	/**
	 * Creates an instance of the switch.
	 */
	public KitModelSwitch() {
		super();
		// The static cache is shared by all instances, and isSwitchFor compares against it by
		// identity.
		if (modelPackage == null) {
			modelPackage = KitModelPackage.eINSTANCE;
		}
	}

	/**
	 * Checks whether this is a switch for the given package.
	 * @param ePackage
	 */
	@Override
	protected boolean isSwitchFor(EPackage ePackage) {
		// Only this exact package is handled by ID here. Classes from other packages are left to
		// the Switch base class.
		if (ePackage == modelPackage) {
			return true;
		}
		return false;
	}

	/**
	 * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
	 * @return the first non-null result returned by a <code>caseXXX</code> call.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected T doSwitch(int classifierID, EObject theEObject) {
		// The IDs 0, 1 and 2 are hard-coded and must match the classifier IDs in KitModelPackage.
		// Reordering the classes there would send objects to the wrong cast.
		switch (classifierID) {
		case 0: { // MKits
			MKits mKits = (MKits)theEObject;
			T result = caseMKits(mKits);
			if (result == null) result = defaultCase(theEObject);
			return result;
		}
		case 1: { // MKit
			MKit mKit = (MKit)theEObject;
			T result = caseMKit(mKit);
			// For MKit, the fallback order is MDescriptor, then MDescribable, then defaultCase. An
			// override of caseMKit hides both supertype cases.
			if (result == null) result = caseMDescriptor(mKit);
			if (result == null) result = caseMDescribable(mKit);
			if (result == null) result = defaultCase(theEObject);
			return result;
		}
		case 2: { // MContainedPart
			MContainedPart mContainedPart = (MContainedPart)theEObject;
			T result = caseMContainedPart(mContainedPart);
			if (result == null) result = defaultCase(theEObject);
			return result;
		}
		// Unknown IDs skip the typed cases entirely.
		default: return defaultCase(theEObject);
		}
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>MKits</em>'.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object, or null.
	 */
	public T caseMKits(MKits object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>MKit</em>'.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object, or null.
	 */
	public T caseMKit(MKit object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>MContained Part</em>'.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object, or null.
	 */
	public T caseMContainedPart(MContainedPart object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>MDescribable</em>'.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object, or null.
	 */
	public T caseMDescribable(MDescribable object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>MDescriptor</em>'.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object, or null.
	 */
	public T caseMDescriptor(MDescriptor object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>EObject</em>'.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object, or null.
	 */
	@Override
	public T defaultCase(EObject object) {
		// Returning null here means doSwitch yields null when no case is overridden.
		return null;
	}
}
