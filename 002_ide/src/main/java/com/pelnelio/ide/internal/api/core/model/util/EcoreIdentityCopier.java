package com.pelnelio.ide.internal.api.core.model.util;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * An {@link EcoreUtil.Copier} that maps originals to copies by identity. The model's descriptors
 * compare by value, so a plain copier would take two equal descriptors in one tree for the same
 * object and give both one copy.
 */
public class EcoreIdentityCopier extends EcoreUtil.Copier {

	private static final long serialVersionUID = 1L;

	private final Map<EObject, EObject> copies = new IdentityHashMap<EObject, EObject>();

	@Override
	public EObject get(Object original) {
		return copies.get(original);
	}

	@Override
	public EObject put(EObject original, EObject copy) {
		return copies.put(original, copy);
	}

	@Override
	public boolean containsKey(Object original) {
		return copies.containsKey(original);
	}

	@Override
	public EObject remove(Object original) {
		return copies.remove(original);
	}

	@Override
	public Set<Map.Entry<EObject, EObject>> entrySet() {
		return copies.entrySet();
	}

	@Override
	public Set<EObject> keySet() {
		return copies.keySet();
	}

	@Override
	public Collection<EObject> values() {
		return copies.values();
	}

	@Override
	public int size() {
		return copies.size();
	}

	@Override
	public boolean isEmpty() {
		return copies.isEmpty();
	}

	@Override
	public void clear() {
		copies.clear();
	}
}
