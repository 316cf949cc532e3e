package com.pelnelio.ide.internal.api.scripting.core;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.ScriptReferenced;
import com.pelnelio.ide.internal.api.core.manager.IDescriptorEntity;
import com.pelnelio.ide.internal.api.core.manager.IManager;

import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * ISLSManagerModuleBase is an extension of ISLSRegistryModuleBase.
 * <p/>
 * It defines methods to enable/disable descriptors that are not enabled.
 * 
 *
 * @param <Descriptor> the descriptor type class managed by the extension's manager
 * @param <Entity> the entity type class managed by the extension's manager
 * 
 * @see IManager
 */
@ScriptReferenced
public interface ISLSManagerModuleBase<Descriptor extends IDescriptor, Entity extends IDescriptorEntity<Descriptor>>
        extends ISLSRegistryModuleBase<Descriptor> {
    /**
     * The input map options key for an entity's friendly label
     */
    String OPTION_ENTITY_LABEL = "entityLabel";

    /**
     * Returns a reference to the module's manager.
     */
    IManager<Descriptor, Entity> getManager();
    
    /**
     * An entity needs to be enabled before being accessed
     * by the service provider.
     */
    void enableEntity(String id) throws CoreException;
    
    /**
     * Disables an entity
     */
    void disableEntity(String id) throws CoreException;
    
    /**
     * Enables all of the module's enableable entities
     */
    void enableAll() throws CoreException;

    /**
     * Returns a sub-list of the module's entities that have ids that match the
     * supplied regular expression in the input idRegex parameter
     * <p/>
     * For example, to search for all gnu-based toolchains we can
     * call the method to do the search
     * <p/><code>findEntitiesById(".*gnu.*");</code>
     * <p/>
     * Note that the "." in the regular expression has to be escaped
     * if we meant if we meant to match a literal "dot" or
     * "full-stop" character.
     */
    List<Entity> findEntitiesById(String idRegex);

    /**
     * Returns a sub-list of the module's entities that have labels that match the
     * supplied regular expression in the input labelRegex parameter
     * <p/>
     * For example, to search for all GNU-based toolchains we can
     * call the method to do the search
     * <p/><code>findEntitiesByLabel(".*(GNU).*");</code>
     * <p/>
     * Note that the "." in the regular expression has to be escaped
     * if we meant if we meant to match a literal "dot" or
     * "full-stop" character.
     */
    List<Entity> findEntitiesByLabel(String labelRegex);
    
    /**
     * Returns a list of all entities that are compatible with
     * the supplied compatibility grammar expression.
     * <p/>
     * You can use this API call if you wanted to know the subset of
     * entities that are compatible with a compatibility expression that
     * you intend to provide a method or function that might required some
     * compatibility matching.
     */
    List<Entity> findCompatibleEntities(String compatStr);
    
    /**
     * Picks the module's default entity.
     */
    Entity pickDefaultEntity();

    /**
     * Picks the module's default entity restricted to the provided part'
     * enabled compatible entities.
     */
    Entity pickDefaultSelectionForPart(String partId);

    /**
     * Picks the module's default entity restricted to the provided list of
     * entities.
     */
    Entity pickDefaultEntity(List<?> entities);

    /**
     * Picks the module's default entity restricted to the module's
     * compatible entities that conform with the supplied compatibility
     * string.
     */
    Entity pickDefaultEntityForCompat(String compatStr);
    
    /**
     * Detects and enables an entity from a particular location
     * <p/>
     * This method will do the following steps:
     * <ul>
     *      <li> Perform a detect search on "path", according to the supplied
     *           {@link IProgressMonitor monitor}.
     *      <li> Configure the resulting descriptor with details from the supplied
     *           options (version number, unique variable, id suffix and entity label).
     *      <li> Register and enable the entity so that it will be available to clients.
     * </ul>
     *
     * @param path the root path of to where to do the detection scan. If the location
     * does not exist an exception is thrown; if nothing is detected the method returns null
     */
    Entity detectAndEnableEntity(String path, Map<String, Object> options, IProgressMonitor monitor) throws CoreException;
}
