/*
 * Keeps a registry of project types and external project types declared through the
 * projectTypeSupport extension point. Two handlers on the extension manager record or drop
 * configuration elements by their "id" attribute as extensions come and go. Instances are created
 * lazily on first lookup and then cached. A failed creation is replaced by a None placeholder. All
 * map access is guarded by this registry's monitor, which the handlers and the synchronized
 * methods share.
 */
package com.pelnelio.ide.internal.project.core;

import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.core.IWriteableDescribable;
import com.pelnelio.ide.internal.api.core.extensions.ExtensionManager;
import com.pelnelio.ide.internal.api.core.extensions.IExtensionElementHandler;
import com.pelnelio.ide.internal.api.core.extensions.IExtensionManager;
import com.pelnelio.ide.internal.api.core.extensions.IExtensionManagerHolder;
import com.pelnelio.ide.internal.api.project.core.IExternalProjectType;
import com.pelnelio.ide.internal.api.project.core.IProjectType;
import com.pelnelio.ide.internal.api.project.core.IProjectTypeRegistry;
import com.pelnelio.ide.internal.api.project.core.NoneExternalProjectType;
import com.pelnelio.ide.internal.api.project.core.NoneProjectType;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class ProjectTypeRegistry implements IExtensionManagerHolder, IProjectTypeRegistry {

	/**
	 * Extension point name, passed with Activator.ID to the extension manager.
	 */
	private static String PROJECT_TYPE_EXTENSION_NAME = "projectTypeSupport";
	/**
	 * Fixed ids that the accessors at the end of the class look up; each must be registered or the
	 * accessor throws.
	 */
	private static String SLS_PROJECT_TYPE = 
			"com.pelnelio.ide.project.core.slsExternalProjectType";
	private static String SLSPROJ_EXTERNAL_PROJECT_TYPE = 
			"com.pelnelio.ide.project.core.slsProjExternalProjectType";

	private static String CDTMBS_PROJECT_TYPE = 
			"com.pelnelio.ide.project.core.cdtMbsProjectType";

	private IExtensionManager extMgr;
	/**
	 * Declared but not yet instantiated project types, keyed by "id" and filled only by the
	 * handler; projectTypeMap holds the instances built from them.
	 */
	private Map<String, IConfigurationElement> projectTypeExtensionMap = new LinkedHashMap<String, IConfigurationElement>();
	private Map<String, IProjectType> projectTypeMap = new LinkedHashMap<String, IProjectType>();
	/**
	 * Same split for external project types: elements here, created instances in
	 * extProjectTypeMap.
	 */
	private Map<String, IConfigurationElement> extProjectTypeExtensionMap = new LinkedHashMap<String, IConfigurationElement>();
	private Map<String, IExternalProjectType> extProjectTypeMap = new LinkedHashMap<String, IExternalProjectType>();
	
	public ProjectTypeRegistry(ITypedFilter<IConfigurationElement> filter) {
		extMgr = new ExtensionManager(Activator.ID, PROJECT_TYPE_EXTENSION_NAME, filter);
		extMgr.addHandler("projectType", new IExtensionElementHandler() {
			@Override
			public void handle(IConfigurationElement el, boolean added, Object context) throws Exception {
				// Locks the outer registry, the same monitor the synchronized methods hold, so
				// adding or removing an element never interleaves with a realization.
				synchronized (ProjectTypeRegistry.this) {
					String id = el.getAttribute("id");
					if (added) {
						projectTypeExtensionMap.put(id, el);
					} else {
						projectTypeExtensionMap.remove(id);
						// The cached instance is dropped with its element, so a later lookup of a
						// removed id returns null instead of a stale object.
						projectTypeMap.remove(id);
					}
				}
			}
		});
		extMgr.addHandler("externalProjectType", new IExtensionElementHandler() {
			@Override
			public void handle(IConfigurationElement el, boolean added, Object context) throws Exception {
				synchronized (ProjectTypeRegistry.this) {
					String id = el.getAttribute("id");
					if (added) {
						extProjectTypeExtensionMap.put(id, el);
					} else {
						extProjectTypeExtensionMap.remove(id);
						extProjectTypeMap.remove(id);
					}
				}
			}
		});
		// Started only after both handlers are added, so they are in place when the manager begins
		// delivering elements.
		extMgr.startup();
	}

	@Override
	public IExtensionManager getExtensionManager() {
		return extMgr;
	}
	
	@Override
	public IProjectType findProjectType(String id) {
		return realizeProjectType(id);
	}
		
	/**
	 * Returns the cached instance if there is one, otherwise builds it from the recorded element's
	 * "class" attribute and caches it; returns null only when the id has no element.
	 */
	protected synchronized IProjectType realizeProjectType(String id){
		IProjectType projectType = projectTypeMap.get(id);

		if (projectType == null) {
			IConfigurationElement el = projectTypeExtensionMap.get(id);
			if (el != null) {
				try {
					projectType = (IProjectType) el.createExecutableExtension("class");
				} catch (CoreException e) {
					Activator.reporter.logError(
							"cannot create projectType " + id, e);
					// The placeholder is cached like a real instance, so a broken extension is
					// logged once per id and not retried on each lookup.
					projectType = new NoneProjectType();
				}
				projectTypeMap.put(id, projectType);

				// Defaults are filled in only where the instance left them null: the name becomes
				// the id, and label and description come from the element's attributes. This
				// requires the instance to also implement IWriteableDescribable.
				if (projectType.getName() == null) {
					((IWriteableDescribable) projectType).setName(id);
				}
				if (projectType.getLabel() == null) {
					((IWriteableDescribable) projectType).setLabel(el
							.getAttribute("label"));
				}
				if (projectType.getDescription() == null) {
					((IWriteableDescribable) projectType).setDescription(el
							.getAttribute("description"));
				}
			}
		}
		return projectType;
	}

	
	/**
	 * Same lazy create, cache, fallback and default-filling steps as realizeProjectType, applied
	 * to the external-type maps.
	 */
	protected synchronized IExternalProjectType realizeExternalProjectType(String id){
		IExternalProjectType projectType = extProjectTypeMap.get(id);

		if (projectType == null) {
			IConfigurationElement el = extProjectTypeExtensionMap.get(id);
			if (el != null) {
				try {
					projectType = (IExternalProjectType) el.createExecutableExtension("class");
				} catch (CoreException e) {
					Activator.reporter.logError(
							"cannot create externalProjectType " + id, e);
					projectType = new NoneExternalProjectType();
				}
				extProjectTypeMap.put(id, projectType);

				if (projectType.getName() == null) {
					((IWriteableDescribable) projectType).setName(id);
				}
				if (projectType.getLabel() == null) {
					((IWriteableDescribable) projectType).setLabel(el
							.getAttribute("label"));
				}
				if (projectType.getDescription() == null) {
					((IWriteableDescribable) projectType).setDescription(el
							.getAttribute("description"));
				}
			}
		}
		return projectType;
	}
	
	@Override
	public synchronized IProjectType[] getAllProjectTypes() {
		// Realizing every recorded id first makes the array cover all registered types; its order
		// follows first realization, not registration.
		for(String id : projectTypeExtensionMap.keySet()){
			realizeProjectType(id);
		}
		
		return projectTypeMap.values().toArray(new IProjectType[ projectTypeMap.values().size()]);
	}
	

	
	@Override
	public IExternalProjectType findExternalProjectType(String id) {
		return realizeExternalProjectType(id);
	}
		
	@Override
	public synchronized IExternalProjectType[] getAllExternalProjectTypes() {
		for(String id : extProjectTypeExtensionMap.keySet()){
			realizeExternalProjectType(id);
		}
		
		return extProjectTypeMap.values().toArray(
				new IExternalProjectType[ extProjectTypeMap.values().size()]);
	}
	
	@Override
	public IExternalProjectType getSlsExistingProjectType() {
		// Throws instead of returning null, so callers can rely on this type being present.
		IExternalProjectType extType = findExternalProjectType(SLS_PROJECT_TYPE);
		if (extType == null) {
			throw new IllegalStateException(
					"no existing external project type registered: "
					+ SLS_PROJECT_TYPE);
		}
		return extType;
	}
	
	@Override
	public IExternalProjectType getSlsProjProjectType() {
		IExternalProjectType extType = findExternalProjectType(SLSPROJ_EXTERNAL_PROJECT_TYPE);
		if (extType == null) {
			throw new IllegalStateException(
					"no existing external project type registered: "
					+ SLSPROJ_EXTERNAL_PROJECT_TYPE);
		}
		return extType;
	}

	@Override
	public IProjectType getCDTMbsProjectType() {
		IProjectType projectType = findProjectType(CDTMBS_PROJECT_TYPE);
		// A failed creation yields NoneProjectType rather than null, so only an id with no
		// registered element reaches the throw.
		if (projectType == null) {
			throw new IllegalStateException(
					"no existing external project type registered: "
					+ CDTMBS_PROJECT_TYPE);
		}
		return projectType;
	}
}
