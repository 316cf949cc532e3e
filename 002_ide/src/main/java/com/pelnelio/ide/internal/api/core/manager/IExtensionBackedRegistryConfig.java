package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescribable;
import com.pelnelio.ide.internal.api.core.extensions.IExtensionManager;

import org.eclipse.emf.ecore.EClass;

/**
 * A configuration file that specifies an extension point, an extension element,
 * and a list of element-to-emfType converters from that element. These are defined
 * in this config. These definitions are used to deserialize the EMF database of descriptors.
 */
public interface IExtensionBackedRegistryConfig<Descriptor extends IDescribable> extends IRegistryConfig<Descriptor> {

	/**
	 * The source that the extension named by getExtensionName and the element names below are read
	 * from. IDescriptorManagerConfig.createRegistry takes the same type.
	 */
	public IExtensionManager getExtensionManager();

	/**
	 * @return the name of the extension point to use for loading descriptors, must not be null!
	 */
	public String getExtensionName();

	/**
	 * @return the name of the element used to declare descriptors in an extension
	 */
	public String getDescriptorExtensionElementName();

	/**
	 * Get the EMF class that represents the descriptor type.
	 */
	public EClass getEmfDescriptorClass();

	/**
	 * Get the property scope for descriptors of this type. This is a simple name such as 'core', 'part', 'stack'.
	 * @return property scope
	 */
	public String getPropertyScope();

	/**
	 * Get the element used in the extension for declaring detectors of this type.
	 */
	public String getDetectorExtensionElementName();
}
