/*
 * Holds six containment lists of build settings: converted options, include paths, macro
 * definitions, library files, library paths and tool options. Each getter creates its list on
 * first call, bound to this object and to a feature ID from 0 to 5. The reflective methods eGet,
 * eSet, eUnset, eIsSet and eInverseRemove switch on those same IDs and reach the lists through the
 * getters. The numbers in every switch must therefore match the IDs passed to the list
 * constructors, and the feature order of the EClass returned by eStaticClass. Because the lists
 * are containment lists, an element added to one gets this site as its container.
 */
package com.pelnelio.ide.internal.api.project.core.model.impl;

import com.pelnelio.ide.internal.api.project.core.model.MConvertedOption;
import com.pelnelio.ide.internal.api.project.core.model.MIncludePath;
import com.pelnelio.ide.internal.api.project.core.model.MLibraryFile;
import com.pelnelio.ide.internal.api.project.core.model.MLibraryPath;
import com.pelnelio.ide.internal.api.project.core.model.MMacroDefinition;
import com.pelnelio.ide.internal.api.project.core.model.MSettingsSite;
import com.pelnelio.ide.internal.api.project.core.model.MToolOption;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelPackage;

import java.util.Collection;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>MSettings Site</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.pelnelio.ide.internal.api.project.core.model.impl.MSettingsSiteImpl#getConvertedOptions <em>Converted Options</em>}</li>
 *   <li>{@link com.pelnelio.ide.internal.api.project.core.model.impl.MSettingsSiteImpl#getIncludePaths <em>Include Paths</em>}</li>
 *   <li>{@link com.pelnelio.ide.internal.api.project.core.model.impl.MSettingsSiteImpl#getMacroDefinitions <em>Macro Definitions</em>}</li>
 *   <li>{@link com.pelnelio.ide.internal.api.project.core.model.impl.MSettingsSiteImpl#getLibraryFiles <em>Library Files</em>}</li>
 *   <li>{@link com.pelnelio.ide.internal.api.project.core.model.impl.MSettingsSiteImpl#getLibraryPaths <em>Library Paths</em>}</li>
 *   <li>{@link com.pelnelio.ide.internal.api.project.core.model.impl.MSettingsSiteImpl#getToolOptions <em>Tool Options</em>}</li>
 * </ul>
 */
public class MSettingsSiteImpl extends EObjectImpl implements MSettingsSite {
	/**
	 * The cached value of the '{@link #getConvertedOptions() <em>Converted Options</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getConvertedOptions()
	 * @ordered
	 */
	protected EList<MConvertedOption> convertedOptions;

	/**
	 * The cached value of the '{@link #getIncludePaths() <em>Include Paths</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getIncludePaths()
	 * @ordered
	 */
	protected EList<MIncludePath> includePaths;

	/**
	 * The cached value of the '{@link #getMacroDefinitions() <em>Macro Definitions</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getMacroDefinitions()
	 * @ordered
	 */
	protected EList<MMacroDefinition> macroDefinitions;

	/**
	 * The cached value of the '{@link #getLibraryFiles() <em>Library Files</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getLibraryFiles()
	 * @ordered
	 */
	protected EList<MLibraryFile> libraryFiles;

	/**
	 * The cached value of the '{@link #getLibraryPaths() <em>Library Paths</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getLibraryPaths()
	 * @ordered
	 */
	protected EList<MLibraryPath> libraryPaths;

	/**
	 * The cached value of the '{@link #getToolOptions() <em>Tool Options</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getToolOptions()
	 * @ordered
	 */
	protected EList<MToolOption> toolOptions;

	protected MSettingsSiteImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		// Feature IDs 0 to 5 used throughout this class are positions within this EClass, so they
		// change if the model's feature order changes.
		return ProjectModelPackage.Literals.MSETTINGS_SITE;
	}

	public EList<MConvertedOption> getConvertedOptions() {
		if (convertedOptions == null) {
			// The list is built only when first requested, so a site that never touches a feature
			// holds a null field. The ID 0 passed here is the feature the list reports its
			// notifications and inverse calls under.
			convertedOptions = new EObjectContainmentEList<MConvertedOption>(MConvertedOption.class, this, 0);
		}
		return convertedOptions;
	}

	public EList<MIncludePath> getIncludePaths() {
		if (includePaths == null) {
			includePaths = new EObjectContainmentEList<MIncludePath>(MIncludePath.class, this, 1);
		}
		return includePaths;
	}

	public EList<MMacroDefinition> getMacroDefinitions() {
		if (macroDefinitions == null) {
			macroDefinitions = new EObjectContainmentEList<MMacroDefinition>(MMacroDefinition.class, this, 2);
		}
		return macroDefinitions;
	}

	public EList<MLibraryFile> getLibraryFiles() {
		if (libraryFiles == null) {
			libraryFiles = new EObjectContainmentEList<MLibraryFile>(MLibraryFile.class, this, 3);
		}
		return libraryFiles;
	}

	public EList<MLibraryPath> getLibraryPaths() {
		if (libraryPaths == null) {
			libraryPaths = new EObjectContainmentEList<MLibraryPath>(MLibraryPath.class, this, 4);
		}
		return libraryPaths;
	}

	public EList<MToolOption> getToolOptions() {
		if (toolOptions == null) {
			// Same lazy pattern as the other getters. The ID 5 must match case 5 in each switch
			// below.
			toolOptions = new EObjectContainmentEList<MToolOption>(MToolOption.class, this, 5);
		}
		return toolOptions;
	}

	/**
	 * EMF calls this when a child contained in one of these lists is being taken away, for example
	 * when it is added to another container. basicRemove drops the element without starting a new
	 * inverse call, so the two sides do not call each other in a loop. Pending notifications are
	 * added to msgs for the caller to dispatch. Unknown IDs go to the superclass.
	 */
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case 0:
			return ((InternalEList<?>)getConvertedOptions()).basicRemove(otherEnd, msgs);
		case 1:
			return ((InternalEList<?>)getIncludePaths()).basicRemove(otherEnd, msgs);
		case 2:
			return ((InternalEList<?>)getMacroDefinitions()).basicRemove(otherEnd, msgs);
		case 3:
			return ((InternalEList<?>)getLibraryFiles()).basicRemove(otherEnd, msgs);
		case 4:
			return ((InternalEList<?>)getLibraryPaths()).basicRemove(otherEnd, msgs);
		case 5:
			return ((InternalEList<?>)getToolOptions()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	/**
	 * The resolve and coreType flags are not used for these features; the live list itself is
	 * returned. Changes to it therefore act on this site directly.
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case 0:
			return getConvertedOptions();
		case 1:
			return getIncludePaths();
		case 2:
			return getMacroDefinitions();
		case 3:
			return getLibraryFiles();
		case 4:
			return getLibraryPaths();
		case 5:
			return getToolOptions();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case 0:
			// Replacing a list means clearing it and then adding every element of newValue.
			// Clearing first releases the old children from this container. newValue must be a
			// Collection of the matching element type, or the cast fails. An element that already
			// sits in another container is moved here by the containment list.
			getConvertedOptions().clear();
			getConvertedOptions().addAll((Collection<? extends MConvertedOption>)newValue);
			return;
		case 1:
			getIncludePaths().clear();
			getIncludePaths().addAll((Collection<? extends MIncludePath>)newValue);
			return;
		case 2:
			getMacroDefinitions().clear();
			getMacroDefinitions().addAll((Collection<? extends MMacroDefinition>)newValue);
			return;
		case 3:
			getLibraryFiles().clear();
			getLibraryFiles().addAll((Collection<? extends MLibraryFile>)newValue);
			return;
		case 4:
			getLibraryPaths().clear();
			getLibraryPaths().addAll((Collection<? extends MLibraryPath>)newValue);
			return;
		case 5:
			getToolOptions().clear();
			getToolOptions().addAll((Collection<? extends MToolOption>)newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * Unsetting empties the list but keeps the list object. eIsSet then reports false because the
	 * list is empty.
	 */
	public void eUnset(int featureID) {
		switch (featureID) {
		case 0:
			getConvertedOptions().clear();
			return;
		case 1:
			getIncludePaths().clear();
			return;
		case 2:
			getMacroDefinitions().clear();
			return;
		case 3:
			getLibraryFiles().clear();
			return;
		case 4:
			getLibraryPaths().clear();
			return;
		case 5:
			getToolOptions().clear();
			return;
		}
		super.eUnset(featureID);
	}

	/**
	 * The fields are read directly instead of through the getters, so asking about a feature never
	 * creates an empty list. A null list and an empty list both count as unset. For example, a
	 * list that held two include paths and was then cleared reports false, the same as one never
	 * accessed.
	 */
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case 0:
			return convertedOptions != null && !convertedOptions.isEmpty();
		case 1:
			return includePaths != null && !includePaths.isEmpty();
		case 2:
			return macroDefinitions != null && !macroDefinitions.isEmpty();
		case 3:
			return libraryFiles != null && !libraryFiles.isEmpty();
		case 4:
			return libraryPaths != null && !libraryPaths.isEmpty();
		case 5:
			return toolOptions != null && !toolOptions.isEmpty();
		}
		return super.eIsSet(featureID);
	}

} //MSettingsSiteImpl
