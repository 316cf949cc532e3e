package com.pelnelio.ide.internal.api.project.core.engine;

import com.pelnelio.ide.core.ScriptReferenced;
import com.pelnelio.ide.internal.api.project.core.IBuildConfigurationDescriptor;
import com.pelnelio.ide.internal.api.project.core.model.MEntry;
import com.pelnelio.ide.internal.api.project.core.model.MProject;
import com.pelnelio.ide.internal.api.project.core.model.MProjectResourceTree;
import com.pelnelio.ide.internal.api.variables.core.IVariableLookup;
import com.pelnelio.ide.scripting.core.scripting.annotations.NoScript;

import java.net.URI;

/**
 * A central interface for a project model.
 */
@ScriptReferenced
public interface IProjectModel {

	/**
	 * URIs starting with this prefix denote project resources; resolveURI(URI, boolean, boolean)
	 * resolves against this prefix when isWorkspaceRelative is true.
	 */
	public final static String URI_PROJECT_PREFIX = "studio:/project/";
	
	/**
	 * Variable names to pass through wrapReference, e.g. wrapReference(VAR_PROJECT_NAME) yields
	 * ${projectName}.
	 */
	public final static String VAR_PROJECT_NAME = "projectName";
	public final static String VAR_CONFIG_NAME = "configName";
	
	public MProject getModel();
	
	/**
	 * Lookup that resolveString uses; createProjectModelWithLookup swaps only this and keeps the
	 * rest of the model.
	 */
	public IVariableLookup getVariableLookup();
	
	public MProjectResourceTree getProjectResourceTree();
	public IProjectModel getRawModel();
	
	/**
	 * Wraps a string into a variable. The return value will be eg. 'name' will yield ${name}.
	 * @param name A variable name.
	 * @return The name wrapped into a variable representation.
	 */
	public String wrapReference(String name);
	
	/**
	 * Set the content root before resolving string paths. When it is set, resolveURI(String,
	 * boolean) treats paths as project relative and resolves them against this root. When it is
	 * not, relative paths are taken to start above the content root.
	 */
	public void setContentRootURI(URI root);
	public URI getContentRootURI();
	
	
	/**
	 * This method resolves the URI of an entry wrt a container entry, the container's URI and variables in the
	 * entry names and content URIs. It returns the container URI with the path of the entry below the container
	 * appended. If the entry is null or is the container itself, the container URI is returned. If the container
	 * is null, only the entry's own name or content URI is returned.
	 * @param containerURI the URI of the container.
	 * @param container the container entry, an ancestor of the entry, against which the entry is resolved.
	 * @param entry the entry whose URI is resolved.
	 */
	public URI resolveURI(MEntry container, URI containerURI, MEntry entry);
	
	
	
	/**
	 * A method which constructs an absolute project resource 
	 * URI which combines the path to output base path of the project with the specific 
	 * output file name. The file and differs based on the tool chain, etc.
	 */
	public String resolveOutputBaseFilename(String baseName, IBuildConfigurationDescriptor config);
	
	/**
	 * Resolve a given string using the project lookup.
	 * @param string A string which should be resolved using the project lookup.
	 * @return The result of resolving the given string with variables which can be resolved with the projects lookup.
	 */
	public String resolveString(String string);
	
	/**
	 * This method resolves a given uri which migh denote a project resource.
	 * @param uri An URI.
	 * @param isWorkspaceRelative If set to true, the URI is resolved against the workspace project URI (studio:/project/) instead of the content root.
	 * @param isDirectory If set to true, a slash is appended to the URI if it does not end with one already, so it resolves as a folder.
	 */
	public URI resolveURI(URI uri, boolean isWorkspaceRelative, boolean isDirectory);
	
	
	/**
	 * This method resolve a uri from a path expressed as a string. It may be an absolute path of a project resource
	 * or a relative path. It is always relative to the current project.
	 * If the content root has been contributed to the model the path is assumed to be project relative and the result
	 * will be a uri relative to the content root. If the content root is not supplied from the outside relative paths 
	 * will be assumed to start above the content root and will be resolved accordingly. 
	 * @param uriStr A of a project resource in the file system.
	 * @param isDirectory if true a slash is appended to the path if it does not end with one already, so it resolves as a folder.
	 */
	public URI resolveURI(String uriStr, boolean isDirectory);
	
	
	
	/**
	 * Encodes a URI (expressed with a file system path) into a project internal string.
	 * @param uri A URI, which, for certain schemes will result to a path expression.
	 */
	@NoScript
	public URI encodeProjectURI(URI uri);
	
	
	/**
	 * This method accepts a model visitor for general model traversals.
	 */
	@NoScript
	public void accept(IProjectModelContentVisitor visitor);	
	
	/**
	 * This methods accepts a model visitor for project file traversals. Please note, 
	 * that the model visitor in this case will require a full project model.
	 */
	@NoScript
	public void accept(IProjectFileContentVisitor visitor);	
	
}
