package com.pelnelio.ide.internal.kit.model.util;

import com.pelnelio.ide.internal.api.core.model.MDescribable;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.ide.internal.kit.model.KitModelPackage;
import com.pelnelio.ide.internal.kit.model.MContainedPart;
import com.pelnelio.ide.internal.kit.model.MKit;
import com.pelnelio.ide.internal.kit.model.MKits;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * The <b>Adapter Factory</b> for the model. It provides an adapter <code>createXXX</code> method for each class of the model.
 * 
 */
public class KitModelAdapterFactory extends AdapterFactoryImpl {
	/**
	 * The cached model package. 
	 */
	protected static KitModelPackage modelPackage;
	
	/**
	 * Creates an instance of the adapter factory.
	 */
	public KitModelAdapterFactory() {
		super();
		// The package is cached in a static field shared by all instances. Later checks compare
		// against it by identity, so it must be this same package singleton.
		if (modelPackage == null) {
			modelPackage = KitModelPackage.eINSTANCE;
		}
	}
	
	/**
	 * Returns whether this factory is applicable for the type of the object.
	 */
	public boolean isFactoryForType(Object object) {
		// The package object itself counts as a type this factory serves.
		if (object == modelPackage) {
			return true;
		}
		// Other objects qualify only if their class belongs to this exact package, compared by
		// identity. Anything that is not an EObject is rejected.
		if (object instanceof EObject) {
			return ((EObject)object).eClass().getEPackage() == modelPackage;
		}
		return false;
	}
	
	/**
	 * The switch that delegates to the <code>createXXX</code> methods.
	 */
	protected com.pelnelio.ide.internal.kit.model.util.KitModelSwitch<Adapter> modelSwitch =
		new com.pelnelio.ide.internal.kit.model.util.KitModelSwitch<Adapter>() {
			@Override
			public Adapter caseMKits(MKits object) {
				return createMKitsAdapter();
			}

			@Override
			public Adapter caseMKit(MKit object) {
				return createMKitAdapter();
			}

			@Override
			public Adapter caseMContainedPart(MContainedPart object) {
				return createMContainedPartAdapter();
			}

			@Override
			public Adapter caseMDescribable(MDescribable object) {
				return createMDescribableAdapter();
			}

			@Override
			public Adapter caseMDescriptor(MDescriptor object) {
				return createMDescriptorAdapter();
			}

			@Override
			public Adapter defaultCase(EObject object) {
				// This is reached when every more specific create method returned null. It still
				// returns null, so createAdapter can return null.
				return createEObjectAdapter();
			}
	};
	
	/**
	 * Creates an adapter for the <code>target</code>.
	 */
	public Adapter createAdapter(Notifier target) {
		// The target is cast to EObject, so a Notifier that is not an EObject throws
		// ClassCastException here.
		return modelSwitch.doSwitch((EObject)target);
	}
	
	/**
	 * Creates a new adapter for an object of class '{@link com.pelnelio.ide.internal.kit.model.MKits <em>MKits</em>}'.
	 */
	public Adapter createMKitsAdapter() {
		// Every create method returns null, so the switch moves on to the next case. Overriding
		// createMDescriptorAdapter therefore also gives MKit objects an adapter, unless
		// createMKitAdapter returns one first.
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.pelnelio.ide.internal.kit.model.MKit <em>MKit</em>}'.
	 */
	public Adapter createMKitAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.pelnelio.ide.internal.kit.model.MContainedPart <em>MContained Part</em>}'.
	 */
	public Adapter createMContainedPartAdapter() {
		return null;
	}
	
	/**
	 * Creates a new adapter for an object of class '{@link com.pelnelio.ide.internal.api.core.model.MDescribable <em>MDescribable</em>}'.
	 */
	public Adapter createMDescribableAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.pelnelio.ide.internal.api.core.model.MDescriptor <em>MDescriptor</em>}'.
	 */
	public Adapter createMDescriptorAdapter() {
		return null;
	}
	
	/**
	 * Creates a new adapter for the default case.
	 */
	public Adapter createEObjectAdapter() {
		return null;
	}

}
