package com.pelnelio.ide.internal.api.project.ui;

import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.project.core.modules.IModuleDescriptor;
import com.pelnelio.ide.internal.api.project.core.modules.IModuleManager;
import com.pelnelio.ide.internal.api.project.core.modules.ModuleProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Tree of the module registry: one group per module category ("Other" for modules without one),
 * the modules beneath. The groups are rebuilt from the registry each time the top level is asked
 * for, so a viewer refresh shows added and removed modules.
 */
public class ModuleTreeContentProvider implements ITreeContentProvider {

	private static final Object[] EMPTY_ARRAY = new Object[0];

	/**
	 * A category node; it is labelled by {@link #toString()}, and groups of the same name are equal
	 * so the viewer keeps their expansion across refreshes.
	 */
	public static class ModuleGroup {
		private final String name;
		private final List<IModuleDescriptor> modules = new ArrayList<IModuleDescriptor>();

		public ModuleGroup(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof ModuleGroup && ((ModuleGroup) obj).name.equals(name);
		}

		@Override
		public int hashCode() {
			return name.hashCode();
		}
	}

	private Map<IModuleDescriptor, ModuleGroup> moduleToGroup = new HashMap<IModuleDescriptor, ModuleGroup>();

	public Object[] getElements(Object inputElement) {
		if (!(inputElement instanceof IModuleManager)) {
			return EMPTY_ARRAY;
		}
		Map<String, ModuleGroup> groups = new LinkedHashMap<String, ModuleGroup>();
		moduleToGroup.clear();
		for (IModuleDescriptor module : ((IModuleManager) inputElement).getAllDescriptors()) {
			String category = (String) module.getProperty(ModuleProperties.CATEGORY);
			if (TextUtils.isEmpty(category)) {
				category = "Other"; //$NON-NLS-1$
			}
			ModuleGroup group = groups.get(category);
			if (group == null) {
				group = new ModuleGroup(category);
				groups.put(category, group);
			}
			group.modules.add(module);
			moduleToGroup.put(module, group);
		}
		return groups.values().toArray();
	}

	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof ModuleGroup) {
			return ((ModuleGroup) parentElement).modules.toArray();
		}
		return EMPTY_ARRAY;
	}

	public Object getParent(Object element) {
		return moduleToGroup.get(element);
	}

	public boolean hasChildren(Object element) {
		return element instanceof ModuleGroup && !((ModuleGroup) element).modules.isEmpty();
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		moduleToGroup.clear();
	}

	public void dispose() {
	}
}
