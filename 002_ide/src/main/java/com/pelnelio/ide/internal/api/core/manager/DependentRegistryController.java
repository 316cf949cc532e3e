package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.core.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.osgi.service.prefs.Preferences;

public class DependentRegistryController {

    private static final String SPLITTER_STRING = "\u0000"; //$NON-NLS-1$

    private static final String KNOWN_PARENT_DESCS = "knownParentDescs";

    private IRegistry<?> registry;
    private IRegistry<?>[] dependedRegistries;
    private boolean added;
    private boolean removed;
    private Set<String> dependedProperties;
    private HashMap<String, HashSet<String>> knownParentDescs;

    public DependentRegistryController(IRegistry<?> registry, IRegistryConfig<?> config) {
        this.registry = registry;
        dependedRegistries = (config.getDependedRegistries() == null) ? new IRegistry<?>[0] : config.getDependedRegistries();
        added = config.getDependedAddedEvent();
        removed = config.getDependedRemovedEvent();
        dependedProperties = new HashSet<String>(Arrays.asList(config.getDependedProperties()));
        knownParentDescs = new HashMap<String, HashSet<String>>();
    }

    public void loadDependentPrefs(Preferences prefs) {
        for (IRegistry<?> reg : dependedRegistries) {
            String key = createPrefKey(reg);
            String[] knownDescs = prefs.get(key,"").split(SPLITTER_STRING);
            knownParentDescs.put(reg.getName(), new HashSet<String>(Arrays.asList(knownDescs)));
        }
    }

    public void storeDependentPrefs(Preferences prefs) {
        for (IRegistry<?> reg : dependedRegistries) {
            String key = createPrefKey(reg);
            String currentDescs = TextUtils.catenateStrings(reg.getAllDescriptorIds(), SPLITTER_STRING);
            prefs.put(key, currentDescs);
        }
    }

    /**
     * For each depended registry, compare its current descriptor ids with the stored known ones
     * (none if nothing is stored). If they don't match, resetSync() this registry and return.
     */
    public void verifyState() {
        for (IRegistry<?> reg : dependedRegistries) {
            String[] currentDescs = reg.getAllDescriptorIds();
            HashSet<String> knownDescs = knownParentDescs.get(reg.getName());
            if (knownDescs == null) {
                knownDescs = new HashSet<String>();
            }
            if (currentDescs.length != knownDescs.size() ||
                    !knownDescs.containsAll(Arrays.asList(currentDescs))) {
                registry.resetSync();
                return;
            }
        }

    }

    /**
     * For each of the dependedRegistries call {@link IRegistry#ensureSync()} to force those registries
     * to be updated.
     */
    public void verifySynced() {
        for (IRegistry<?> reg : dependedRegistries) {
            reg.ensureSync();
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void addListeners() {
        for (IRegistry<?> reg : dependedRegistries) {
            if (reg instanceof IManager) {
                addManagerListener((IManager) reg);
            } else {
                addRegistryListener(reg);
            }
        }
    }


    private <Descriptor extends IDescriptor, Entity extends IDescriptorEntity<Descriptor>> void addManagerListener(IManager<Descriptor, Entity> manager) {
        IManagerListener<Descriptor, Entity> listener = new IManagerListener<Descriptor, Entity>() {

            @Override
            public void registryEventFired(IEvent<Descriptor> event) {
                handleRegistryEvent(event);
            }

			@Override
			public void managerEventFired(IEvent<Entity> event) {
				if ((added && event.isAdded()
						|| (removed && event.isRemoved()))) {
					registry.resetSync();
				}
			}

        };
        manager.addListener(listener);
    }

   private <Descriptor extends IDescriptor> void addRegistryListener(IRegistry<Descriptor> reg) {
        IRegistryListener<Descriptor> listener = new IRegistryListener<Descriptor>() {
            @Override
            public void eventFired(RegistryEvent<Descriptor> event) {
                handleRegistryEvent(event);
            }
        };
        reg.addRegistryListener(listener);
    }

    private <Descriptor extends IDescriptor> void handleRegistryEvent(IEvent<Descriptor> event) {
        if ((added && event.isAdded()) ||
            ((removed && event.isRemoved()))) {
            registry.resetSync();
        }
        for (String prop : dependedProperties) {
            if (event.isPropertyChange(prop)) {
                registry.resetSync();
                return;
            }
        }
    }

    protected String createPrefKey(IRegistry<?> reg) {
        return KNOWN_PARENT_DESCS + "_" + reg.getName();
    }

}
