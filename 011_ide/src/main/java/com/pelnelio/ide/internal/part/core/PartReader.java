/*
 * Reads part database files into descriptors. Each URI is loaded as an EMF resource whose first
 * root is an MCollection. Its groups, with their nested groups and parts, and its loose parts
 * become PartGroupDescriptor and PartDescriptor instances linked to their parent group. groupDescs
 * indexes groups by id, and mgroupToGroupIds maps a model group's id to the id of the descriptor
 * it was registered as. loadDatabases reads every database up to twice, then drops placeholder
 * groups that no database ever defined.
 */
package com.pelnelio.ide.internal.part.core;

import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.part.model.MCollection;
import com.pelnelio.ide.internal.part.model.MPart;
import com.pelnelio.ide.internal.part.model.MPartGroup;
import com.pelnelio.ide.internal.part.model.PartModelFactory;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.ide.part.core.IPartGroupDescriptor;

import java.net.URI;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;

/**
 * Helper class which takes care of reading all databases
 */
public class PartReader {

	/**
	 * Caches each loaded resource, so a second pass over the same URI reuses the parsed model
	 * instead of reading the file again.
	 */
	private ResourceSetImpl set;
	/**
	 * A set, so that the parts of a database read again on the second pass are kept once, as
	 * their groups keep them.
	 */
	private Collection<IPartDescriptor> descs = new LinkedHashSet<IPartDescriptor>();
	private Map<String, IPartGroupDescriptor> groupDescs = new TreeMap<String, IPartGroupDescriptor>();
	private Map<String, String> mgroupToGroupIds = new TreeMap<String, String>();
	/**
	 * Ids of placeholders made for a parent attribute that named a group not registered yet; an id
	 * leaves this set once a real group with it is registered.
	 */
	private Set<String> fakeGroupIds = new HashSet<String>(); // if fakes exist some parts and/or groups are incorrect!
	private Map<URI, String> uriToBundleMap;
	private Collection<URI> partDatabaseURIs;
	
	public PartReader(Collection<URI> databases, Map<URI, String> uriToBundleMap) {
		this.partDatabaseURIs = databases;
		this.uriToBundleMap = uriToBundleMap;
		this.set = new ResourceSetImpl();
		for (URI uri : databases) {
			set.getResource(emfUri(uri), false);
		}
	}
	
	
	private org.eclipse.emf.common.util.URI emfUri(URI uri) {
		return org.eclipse.emf.common.util.URI.createURI(uri.toString());
	}


	public void loadPartDescriptors(java.net.URI uri, String bundleId) throws Exception {
		Resource resource = set.getResource(emfUri(uri), true);
		// Only the first root object is read. A non-MCollection root or empty contents fails here,
		// and loadDatabases logs it as an ordinary failure.
		MCollection collection = (MCollection) resource.getContents().get(0);
		
		// Groups go first, so parts listed directly in the collection can find their parent by id
		// within the same database.
		for (MPartGroup group : collection.getGroups()) {
			registerGroup(group,bundleId);
		}
		for (MPart part : collection.getParts()) {
			registerPart(part,bundleId);
		}
	}
	
	/**
	 * A group nested in another group takes its parent from the container; otherwise its parent
	 * attribute is looked up by id.
	 */
	private IPartGroupDescriptor registerGroup(MPartGroup mpartGroup, String bundleId) {
		if (mpartGroup.getId() == null || mpartGroup.getId().isEmpty()) {
			throw new IllegalArgumentException("no id defined for group");
		}
		IPartGroupDescriptor parentGroup = null;
		if (mpartGroup.eContainer() instanceof MPartGroup){
			parentGroup = getParentPartDescriptorGroup((MPartGroup) mpartGroup.eContainer());
		} else {
			String parentName = mpartGroup.getParent();
			if (parentName != null) {
				parentGroup = groupDescs.get(mpartGroup.getParent());
				// An unknown parent name does not fail here: a placeholder with that id is created
				// and marked fake, so a later database can still supply the real group.
				if (parentGroup == null) {
					// placeholder parent until the real group is registered
					parentGroup = new PartGroupDescriptor(null, PartModelFactory.eINSTANCE.createMPartGroup());
					((PartGroupDescriptor) parentGroup).setId(parentName);
					groupDescs.put(parentName, parentGroup);
					fakeGroupIds.add(parentName);
				}
			}
		}
		PartGroupDescriptor group = new PartGroupDescriptor(parentGroup,mpartGroup);
		group.setProvidingBundleId(bundleId);
		group.setProperty("builtin", Boolean.valueOf(true));
		String id = group.getId();
		
		// If the id is taken, for example by a placeholder or by the same group read again on the
		// second pass, copyInto is called with the existing descriptor and the existing instance
		// is kept, so children already attached to it stay attached.
		if (groupDescs.containsKey(id)) {
			IPartGroupDescriptor o = groupDescs.get(id);
			if (o instanceof PartGroupDescriptor) {
				group.copyInto((PartGroupDescriptor) o);
				group = (PartGroupDescriptor) o;
				id = group.getId();
				// replace other
				mgroupToGroupIds.put(mpartGroup.getId(), id);
				// was faked, but is real - does no longer exist...
				fakeGroupIds.remove(id);
			}
		} else {
			mgroupToGroupIds.put(mpartGroup.getId(), id);
			groupDescs.put(id, group);
		}

		
		if (parentGroup != null) {
			((PartGroupDescriptor)parentGroup).addGroup(group);
		}
		for (MPartGroup minnerGroup : mpartGroup.getGroups()) {
			registerGroup(minnerGroup, bundleId);
		}
		for (MPart mpart : mpartGroup.getParts()) {
			registerPart(mpart, bundleId);
		}
		
		return group;
	}


	/**
	 * Throws IllegalStateException when the container's id is not mapped or its mapped descriptor
	 * is absent.
	 */
	private IPartGroupDescriptor getParentPartDescriptorGroup(MPartGroup parent) {
		String id = parent != null ? parent.getId() : null;
		String mapped = mgroupToGroupIds.get(id);
		IPartGroupDescriptor parentGroup = groupDescs.get(mapped);
		if (parentGroup == null){
			throw new IllegalStateException();
		}
		return parentGroup;
	}


	private IPartDescriptor registerPart(MPart mpart, String bundleId) {
		if (mpart.getId() == null || mpart.getId().isEmpty()) {
			throw new IllegalArgumentException("no id defined for part");
		}
		IPartGroupDescriptor parentGroup = null;
		if (mpart.eContainer() instanceof MPartGroup) {
			parentGroup = getParentPartDescriptorGroup((MPartGroup) mpart.eContainer());
		} else {
			// A part outside any group must name its parent. An unresolved name throws
			// OperationCanceledException wrapping the real cause, and loadDatabases takes that as
			// a signal to retry. The rest of that database is skipped for this pass.
			if(TextUtils.isEmpty(mpart.getParent())) {
				throw new IllegalArgumentException("part does not exist in group: " + mpart);
			}
			parentGroup = mpart.getParent() != null ? groupDescs.get(mpart.getParent()) : null;
			if (!TextUtils.isEmpty(mpart.getParent()) && parentGroup == null) {
				throw (OperationCanceledException) new OperationCanceledException().initCause(new IllegalArgumentException("could not resolve parent "+mpart.getParent()+" for "+mpart));
			}
		}
		PartDescriptor part = new PartDescriptor(parentGroup, mpart);
		part.setProvidingBundleId(bundleId);
		part.setProperty("builtin", Boolean.valueOf(true));
		((PartGroupDescriptor)parentGroup).addPart(part);
		descs.add(part);
		return part;
	}


	public Collection<IPartDescriptor> getPartDescriptors() {
		return descs;
	}
	
	public Map<String, IPartGroupDescriptor> getPartGroupDescriptors() {
		return groupDescs;
	}

	public void loadDatabases() throws Exception {
		// Runs two passes at most, and the second pass runs only if the first hit an unresolved
		// parent; ordinary exceptions are logged and never cause a retry. Example: database A's
		// parts name a group defined in database B, listed after A. Pass one cancels A and reads
		// B, and pass two then resolves A's parts.
		for (int tries=1;tries<=2; ++tries) {
			boolean failed = false;
			for (URI uri : partDatabaseURIs.toArray(new URI[partDatabaseURIs.size()])) {
				try {
					loadPartDescriptors(uri, uriToBundleMap.get(uri));
				} catch (OperationCanceledException e) {
					failed = true;
					// On the second failure, more than 10 databases makes the wrapped cause fatal.
					// Otherwise the cause is logged and the remaining databases are still read.
					if (tries == 2) {
						// last retry
						if (partDatabaseURIs.size() > 10) {
							throw (Exception) e.getCause(); // fatal error
						}
						Activator.reporter.logError("Failed to load descriptors from "+uri, e.getCause());
					}
				} catch (Exception e) {
					Activator.reporter.logError("Failed to load descriptors from "+uri, e);
				}
			}
			if (!failed) {
				break; // success
			}
			// retry
		}
		// Placeholders still present after both passes never got a real group. Each one and
		// everything under it is removed before the error, so the results left in the reader
		// exclude them.
		if (fakeGroupIds.size() != 0) {
			StringBuilder sb = new StringBuilder();
			for (String fake : fakeGroupIds) {
				removeInvalidParts(fake);
				sb.append(fake).append("\n");
			}
			throw new IllegalArgumentException("could not resolve part group(s). The invalid groups "+
					"and all sub groups/parts have been removed.\n"+sb.toString());
		}
	}


	/**
	 * Removes the group and its parts, then recurses into child groups by id; an id missing from
	 * groupDescs is ignored.
	 */
	private void removeInvalidParts(String groupId) {
		IPartGroupDescriptor group = groupDescs.remove(groupId);
		mgroupToGroupIds.remove(groupId);
		if(group != null) {
			for (IPartDescriptor part : group.getParts()) {
				descs.remove(part);
			}
			for (IPartGroupDescriptor g : group.getGroups()) {
				removeInvalidParts(g.getId());
			}
		}
	}
	
}
