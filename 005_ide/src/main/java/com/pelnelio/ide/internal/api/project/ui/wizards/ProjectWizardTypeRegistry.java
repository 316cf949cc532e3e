package com.pelnelio.ide.internal.api.project.ui.wizards;

import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.core.extensions.ExtensionManager;
import com.pelnelio.ide.internal.api.core.extensions.IExtensionElementHandler;
import com.pelnelio.ide.internal.api.core.extensions.IExtensionManager;
import com.pelnelio.ide.internal.api.core.extensions.IExtensionManagerHolder;
import com.pelnelio.ide.internal.api.core.model.IDEModelFactory;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Listens for extensions of the <code>projectWizardSupport</code> extension point.
 * </p>
 */
public class ProjectWizardTypeRegistry implements IExtensionManagerHolder {

	/**
	 * The shared instance has no extension filter and is built when the class loads. Its
	 * constructor already calls startup().
	 */
	public static ProjectWizardTypeRegistry INSTANCE = new ProjectWizardTypeRegistry(null);

	private IExtensionManager extMgr;

	/**
	 * Instance field initializers run before the constructor body, so this name is set by the time
	 * it is used below.
	 */
	private String PROJECT_WIZARD_SUPPORT_EXTENSION_NAME = "projectWizardSupport";

	/**
	 * Insertion order is kept, so getAllProjectWizardTypes() lists types in the order they were
	 * added. A repeated id replaces the value but keeps its original position.
	 */
	private Map<String, IProjectWizardType> projectWizardTypeMap = new LinkedHashMap<String, IProjectWizardType>();

	/** Creates a registry whose extensions are filtered by the given filter. */
	public ProjectWizardTypeRegistry(ITypedFilter<IConfigurationElement> filter) {
		extMgr = new ExtensionManager("com.pelnelio.ide.project.ui", PROJECT_WIZARD_SUPPORT_EXTENSION_NAME, filter); //$NON-NLS-1$
		extMgr.addHandler("projectWizardType", new IExtensionElementHandler() { //$NON-NLS-1$
			public void handle(IConfigurationElement el, boolean added, Object context) throws Exception {
				String id = el.getAttribute("id"); //$NON-NLS-1$
				// Removing an id that was never added does nothing.
				if (added) {
					String label = el.getAttribute("label"); //$NON-NLS-1$
					String desc = el.getAttribute("description"); //$NON-NLS-1$
					String className = el.getAttribute("class"); //$NON-NLS-1$

					// Create the descriptor.
					MDescriptor mdesc = IDEModelFactory.eINSTANCE.createMDescriptor();
					mdesc.setName(id);
					mdesc.setLabel(label);
					mdesc.setDescription(desc);

					BaseProjectWizardType projectType = new BaseProjectWizardType(mdesc, className);
					projectType.setProvidingBundleId(el.getDeclaringExtension().getNamespaceIdentifier());
					projectWizardTypeMap.put(id, projectType);
				} else {
					projectWizardTypeMap.remove(id);
				}
			}
		});
		extMgr.startup();
	}

	public IExtensionManager getExtensionManager() {
		return extMgr;
	}

	/**
	 * Finds the project wizard type for the given identifier.
	 * 
	 * @param id
	 *            the project type identifier
	 * @return the project wizard type with the given id <code>id</code>, or
	 *         <code>null</code>
	 */
	public IProjectWizardType findProjectWizardType(String id) {
		return projectWizardTypeMap.get(id);
	}

	/**
	 * Returns a list of all known project wizard types.
	 * 
	 * @return an array of all project wizards types known to the provider
	 */
	public IProjectWizardType[] getAllProjectWizardTypes() {
		// The result is a copy, so changing the array does not affect the registry.
		return projectWizardTypeMap.values().toArray(new IProjectWizardType[projectWizardTypeMap.values().size()]);
	}

}
