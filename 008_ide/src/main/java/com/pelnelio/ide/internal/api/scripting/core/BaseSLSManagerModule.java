package com.pelnelio.ide.internal.api.scripting.core;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.IWriteableDescriptor;
import com.pelnelio.ide.core.IWriteableVersionedDescriptor;
import com.pelnelio.ide.internal.api.core.ArrayUtils;
import com.pelnelio.ide.internal.api.core.manager.Compatibility;
import com.pelnelio.ide.internal.api.core.manager.IDescriptorEntity;
import com.pelnelio.ide.internal.api.core.manager.IManager;
import com.pelnelio.ide.internal.api.core.manager.ManagerUtils;
import com.pelnelio.ide.internal.scripting.core.Activator;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.osgi.framework.Version;

/**
 * Base class for implementation of ISLSManagerModuleBase. Clients may extend this class to try and implement
 * basic support for their manager module implementation
 *
 * @param <Descriptor> the module's descriptor type
 * @param <Entity> the module's entity type
 */
public abstract class BaseSLSManagerModule<Descriptor extends IDescriptor, Entity extends IDescriptorEntity<Descriptor>> extends BaseSLSRegistryModule<Descriptor>
    implements ISLSManagerModuleBase<Descriptor, Entity> {
    /**
     * This is the same object passed to the superclass as its registry, so descriptor searches and
     * manager operations work on one store.
     */
    protected IManager<Descriptor, Entity> manager;
    protected String compatibilityProperty;
    
    /**
     * consturctor 
     * 
     * @param manager the base module's manager
     * @param compatibilityProperty the default compatibility property to use when finding
     * compatible descriptors and entities.
     */
    public BaseSLSManagerModule(IManager<Descriptor, Entity> manager, String compatibilityProperty) {
        super(manager);
        this.manager = manager;
        this.compatibilityProperty = compatibilityProperty;
    }
    
    /* (non-Javadoc)
     * @see ISLSManagerModuleBase#getManager()
     */
    public IManager<Descriptor, Entity> getManager() {
        return manager;
    }
    
    /**
     * Since manager's and manager representatives in the product IDE require entities
     * to be enabled before accessing the actual content of the target (e.g. files),
     * the implementation must simply delegate that enabling to the referenced manager's API.
     * 
     * @throws an exception when no descriptor matches the provided id in the module's registry
     * 
     * @see IManager#enable(com.pelnelio.ide.core.IDescriptor...)
     */
    public void enableEntity(String id) throws CoreException {
        Descriptor descr = manager.findDescriptor(id);
        if (descr == null) {
            throw Activator.reporter.newCoreException("no such descriptor: " + id);
        }
        // The array is built with the config's descriptor interface class because a generic
        // Descriptor array cannot be created directly and enable takes typed varargs.
        manager.enable(ArrayUtils.toArray(manager.getConfig().getDescriptorIntfClass(), descr));
    }
    
    /**
     * Base support for disabling a module's entity. The disable action is delegated
     * to the module's manager's API.
     * 
     * @throws and exception when no descriptor matches the provided id in the module's registry
     * 
     * @see IManager#disable(com.pelnelio.ide.core.IDescriptor...)
     */
    public void disableEntity(String id) throws CoreException {
        Descriptor descr = manager.findDescriptor(id);
        if (descr == null) {
            throw Activator.reporter.newCoreException("no such descriptor: " + id);
        }
        manager.disable(ArrayUtils.toArray(manager.getConfig().getDescriptorIntfClass(), descr));
    }
    
    /* (non-Javadoc)
     * @see ISLSManagerModuleBase#enableAll()
     */
    public void enableAll() throws CoreException {
        // An empty registry never reaches enable; with no descriptors this method does nothing.
        if (manager.getAllDescriptors().length > 0) {
            manager.enable(manager.getAllDescriptors());
        }
    }

    /**
     * This method implements base support for finding a module's entity's with ids that
     * match a supplied regular expression. It delegates that support to the expression
     * matching support found in {@link String}'s
     * {@link String#matches(String) matches(idRegex)}
     * method.
     * 
     * @throws if the contents of the supplied string are not considered a valid regular
     * expression
     */
    public List<Entity> findEntitiesById(String idRegex) {
        List<Entity> matchingEntities = new ArrayList<Entity>();
        for (Entity entity : manager.getAll()) {
            // String.matches needs the whole id to match, so "gnu" does not match "arm.gnu.gcc"
            // but ".*gnu.*" does. An invalid pattern only throws once there is at least one entity
            // to test.
            if (entity.getId().matches(idRegex)) {
                matchingEntities.add(entity);
            }
        }
        return matchingEntities;
    }
    
    /**
     * This method implements base support for finding a module's entity's with labels that
     * match a supplied regular expression. It delegates that support to the expression
     * matching support found in {@link String}'s
     * {@link String#matches(String) matches(labelRegex)}
     * method.
     * 
     * @throws if the contents of the supplied string are not considered a valid regular
     * expression
     */
    public List<Entity> findEntitiesByLabel(String labelRegex) {
        List<Entity> matchingEntities = new ArrayList<Entity>();
        for (Entity entity : manager.getAll()) {
            // As with ids, the pattern must match the entire label, not a substring.
            if (entity.getLabel().matches(labelRegex)) {
                matchingEntities.add(entity);
            }
        }
        return matchingEntities;
    }
    
    /**
     * This method implements support for finding a module's compatible entities.
     * It delegates that support to the compatibility grammar support found in 
     * {@link Compatibility Compatibility}'s
     * {@link Compatibility#fromGrammarString(IRegistry, String) fromGrammarString(compatStr)}
     * method.
     * 
     * @throws if the contents of the supplied string are not properly compatibility grammar
     */
    public List<Entity> findCompatibleEntities(String compatStr) {
        // Arrays.asList gives a fixed-size list, so callers cannot add or remove entries.
        return Arrays.asList(Compatibility.fromGrammarString(manager, compatStr).getCompatibleEntities());
    }
    
    /**
     * This method implements base support for picking a module's default entity by delegating
     * to the support in {@link ManagerUtils ManagerUtils'} {@link ManagerUtils#pickDefaultEntity(IManager) pickDefaultEntity(manager)}
     * method.
     */
    public Entity pickDefaultEntity() {
        return ManagerUtils.pickDefaultEntity(manager);
    }
    
    /**
     * This method implements base support for picking a module's default entity for a
     * provided part id by delegating to the support in 
     * {@link ManagerUtils ManagerUtils'} 
     * {@link ManagerUtils#pickDefaultSelectionForPart(IManager, String) pickDefaultSelectionForPart(manager, partId)}
     * method.
     * 
     * @see ISLSManagerModuleBase#pickDefaultSelectionForPart(String)
     */
    public Entity pickDefaultSelectionForPart(String partId) {
        return ManagerUtils.pickDefaultSelectionForPart(manager, partId);
    }        
    
    /**
     * Items may be ids, entities or descriptors, mixed; nulls are dropped before the choice is
     * delegated.
     */
    public Entity pickDefaultEntity(List<?> entities) {
        List<Entity> listEnts = formatToEntities(entities);
        // The entity interface class gives a typed array that can be passed to ManagerUtils.
        IDescriptorEntity[] ents = ArrayUtils.toArray(manager.getConfig().getEntityIntfClass(), listEnts);
        
        return ManagerUtils.pickDefaultSelection(manager, (Entity[]) ents);
    }
    
    /**
     * This method implements base support for picking a module's default entities that comply
     * with the supplied compatibility string by delegating to this module's
     * {@link #pickDefaultEntity(List entities) pickDefaultEntity(entities)}
     * method (using the results of the {@link #findCompatibleEntities(String compatStr) findCompatibleEntities(compatStr)}
     * method as the input parameter of {@link #pickDefaultEntity(List entities) pickDefaultEntity(entities)}).
     */
    public Entity pickDefaultEntityForCompat(String compatStr) {
        List<Entity> compatEnts = findCompatibleEntities(compatStr);
        return pickDefaultEntity(compatEnts);
    }

    /**
     * This method detects descriptors at the supplied path by delegating to the module's
     * manager's {@link IManager#detectDescriptors(boolean, Map, IProgressMonitor) detectDescriptors}
     * method, using the supplied path as the full scan location.
     * <p/>
     * If the supplied {@link Map options} input parameter is <code>null</code> an empty
     * map is used instead. If the supplied {@link IProgressMonitor monitor} input parameter
     * is <code>null</code> a {@link NullProgressMonitor} instance is used instead.
     * <p/>
     * It extracts the interesting attribute values from options (if present). These include:
     * {@link ISLSRegistryModuleBase#OPTION_VERSION_NUMBER OPTION_VERSION_NUMBER},
     * {@link ISLSRegistryModuleBase#OPTION_UNIQUE_VARIABLE OPTION_UNIQUE_VARIABLE},
     * {@link ISLSRegistryModuleBase#OPTION_ID_SUFFIX OPTION_ID_SUFFIX} and
     * {@link ISLSManagerModuleBase#OPTION_ENTITY_LABEL OPTION_ENTITY_LABEL}.
     * <p/>
     * The first detected descriptor is configured with these values, registered and enabled
     * in the manager. The matching entity is returned, or <code>null</code> if no descriptor
     * was detected.
     * 
     * @throws if the supplied path does not exist or the supplied version number is not
     * a valid {@link Version}
     */
    public Entity detectAndEnableEntity(String path, Map<String, Object> options, IProgressMonitor monitor) throws CoreException {
        // A null monitor or null options are replaced locally, so callers may pass either.
        IProgressMonitor progressMonitor = monitor;
        if (progressMonitor == null) {
            progressMonitor = new NullProgressMonitor();
        }

        if (options == null) {
            options = new LinkedHashMap<String, Object>();
        }

        // Option values are cast to String, so a non-String value under these keys throws
        // ClassCastException.
        String suffix = (String) options.get(ISLSManagerModuleBase.OPTION_ID_SUFFIX);
        String uniqueVariable = (String) options.get(ISLSManagerModuleBase.OPTION_UNIQUE_VARIABLE);
        String versionNumber = (String) options.get(ISLSManagerModuleBase.OPTION_VERSION_NUMBER);
        String label = (String) options.get(OPTION_ENTITY_LABEL);
        
        File dir = new File(path);
        // The path is checked before detection so that a missing location fails with a
        // CoreException, while an existing location with nothing detected returns null.
        if(!dir.exists()) {
            throw Activator.reporter.newCoreException(MessageFormat.format("Path does not exist for {0}", path));
        }
        
        // The scan location is passed to the manager as a File under the single key
        // "fullScanLocation".
        Map<String, Object> parameters = Collections.singletonMap("fullScanLocation", dir);
        IDescriptor[] descs = manager.detectDescriptors(false, parameters, progressMonitor);
        if(descs.length == 0) {
            return null;
        }
        
        // Only the first detected descriptor is configured, registered and returned; the rest are
        // dropped.
        @SuppressWarnings("unchecked")
        Descriptor desc = (Descriptor) descs[0];
        // The detected descriptor must be writeable, or this cast fails.
        IWriteableDescriptor writeable = (IWriteableDescriptor) desc;
    
        Version version = null;
    
        // An explicit version option wins over the descriptor's own "version" property. A
        // malformed string is rethrown as a CoreException with the parse error as its cause.
        if (versionNumber != null) {
            try {
                version = new Version(versionNumber);
            } catch (IllegalArgumentException e) {
                throw Activator.reporter.newCoreException(MessageFormat.format("Version not in the correct format {0}", versionNumber), e);
            }
        } else {
            version = (Version)writeable.getProperty("version");
        }
    
        if (suffix != null) {
            // Example: name "gcc" with suffix "arm" gives "gcc.arm". Versioned descriptors take it
            // as their unversioned id instead of their name.
            String suffixed = writeable.getName().concat(".").concat(suffix);
            if (writeable instanceof IWriteableVersionedDescriptor) {
                ((IWriteableVersionedDescriptor)writeable).setUnversionedId(suffixed);
            } else {
                writeable.setName(suffixed);
            }
        }
    
        if (label != null) {
            writeable.setLabel(label);
        }
        
        // The unique variable becomes the OSGi qualifier and keeps major, minor and micro, so
        // 4.9.3 with "abc" gives 4.9.3.abc. A version must exist at this point, from the option or
        // from the property.
        if (uniqueVariable != null) {
            if (version == null) {
                throw Activator.reporter.newCoreException(MessageFormat.format("No version available to apply unique variable {0}", uniqueVariable));
            }
            version = new Version(version.getMajor(), version.getMinor(), version.getMicro(), uniqueVariable);
        }

        // The version is written back even without a unique variable, so an explicit version
        // option always replaces the detected one.
        if (writeable instanceof IWriteableVersionedDescriptor) {
            ((IWriteableVersionedDescriptor)writeable).setVersion(version);
        } else {
            writeable.setProperty("version", version);
        }
    
        // Register, enable
        manager.registerDescriptor(desc);
        // Enabling comes after registration. find then returns the manager's entity for this same
        // descriptor.
        manager.enable(ArrayUtils.toArray(manager.getConfig().getDescriptorIntfClass(), desc));
    
        return manager.find(desc);
    }
    
    /**
     * Null items are skipped. Every other item is looked up by id, in input order.
     */
    protected List<Entity> formatToEntities(List<?> managerTypes) {
        List<Entity> ents = new ArrayList<Entity>();
        
        for (Object type : managerTypes) {
            if (type != null) {
                ents.add(formatToEntity(type));
            }
        }
        
        return ents;
    }
    
    /**
     * Items that are not a String, entity or descriptor give a null id, which is passed to find as
     * is.
     */
    protected Entity formatToEntity(Object managerType) {
        return manager.find(formatDescriptorToString(managerType));
    }
    
    protected String formatDescriptorToString(Object checkedType) {
        String descriptor = null;
        if (checkedType instanceof String) {
            descriptor = (String)checkedType;
        } else if (checkedType instanceof IDescriptorEntity) {
            descriptor = ((IDescriptorEntity)checkedType).getId();
        } else if (checkedType instanceof IDescriptor) {
            descriptor = ((IDescriptor)checkedType).getId();
        }
        return descriptor;
    }
    

}
