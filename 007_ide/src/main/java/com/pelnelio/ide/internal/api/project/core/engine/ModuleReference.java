package com.pelnelio.ide.internal.api.project.core.engine;

import com.pelnelio.ide.internal.api.project.core.model.MModule;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A reference to {@link MModule} for building of projects with {@link IProjectEngine} and related classes.
 * A reference includes the {@link MModule} being referenced, but also the files from the module framework
 * the project selected to use. For example, a module may contain more source files than contained in a project;
 * this reference stores which subset of those files are actually supposed to be part of the project.
 * 
 */
public class ModuleReference implements IModuleReference {
	private MModule module;
	
	private Set<String> builtinSources = new LinkedHashSet<String>();
	
	private Set<String> builtinExcludes = new LinkedHashSet<String>();
	
	public ModuleReference() {
		
	}
	
	public ModuleReference(MModule module) {
		setModule(module);
	}
	
	@Override
	public String getId() {
		return module.getId();
	}
	
	/**
	 * Identity is the module id alone, so two references to the same module with different source
	 * or exclude sets are equal. With the no-argument constructor and no setModule call, this
	 * throws NullPointerException.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + module.getId().hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ModuleReference other = (ModuleReference) obj;
		return module.getId().equals(other.module.getId());
	}

	@Override
	public String toString() {
		return new StringBuilder("ModuleReference [moduleId=").append(getId())
			.append(", builtinSources=").append(builtinSources)
			.append(", builtinExcludes=").append(builtinExcludes)
			.append("]").toString();
	}

	@Override
	public MModule getModule() {
		return module;
	}

	/**
	 * This returns the live backing set, so changes a caller makes to it change this reference.
	 */
	@Override
	public Collection<String> getBuiltinSources() {
		return builtinSources;
	}

	@Override
	public Collection<String> getBuiltinExcludes() {
		return builtinExcludes;
	}

	/**
	 * Null is rejected here, but the no-argument constructor still leaves the module unset until
	 * this is called.
	 */
	public void setModule(MModule module) {
		if (module == null) {
			throw new IllegalArgumentException();
		}
		this.module = module;
	}

	/**
	 * The set is refilled in place rather than replaced, so a collection returned earlier by
	 * getBuiltinSources shows the new values. A null argument just empties it. Duplicates are
	 * dropped and first-insertion order is kept.
	 */
	public void setBuiltinSources(Collection<String> builtinSources) {
		this.builtinSources.clear();
		if (builtinSources != null) {
			this.builtinSources.addAll(builtinSources);
		}
	}

	public void setBuiltinExcludes(Collection<String> builtinExcludes) {
		this.builtinExcludes.clear();
		if (builtinExcludes != null) {
			this.builtinExcludes.addAll(builtinExcludes);
		}
	}

	public boolean isBuiltin() {
		return module.isBuiltin();
	}

	/**
	 * This method will not do anything -- ModuleReference doesn't actually support
	 * marking itself as built-in or not; isBuiltin() reflects the referenced module.
	 */
	public void setBuiltin(boolean builtIn) {
		
	}
}
