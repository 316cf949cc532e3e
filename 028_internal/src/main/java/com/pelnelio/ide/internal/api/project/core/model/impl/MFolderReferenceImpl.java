package com.pelnelio.ide.internal.api.project.core.model.impl;

import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.project.core.model.MFileReference;
import com.pelnelio.ide.internal.api.project.core.model.MFolderEntry;
import com.pelnelio.ide.internal.api.project.core.model.MFolderReference;
import com.pelnelio.ide.internal.api.project.core.model.MReference;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelPackage;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>MFolder Reference</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.pelnelio.ide.internal.api.project.core.model.impl.MFolderReferenceImpl#getRef <em>Ref</em>}</li>
 *   <li>{@link com.pelnelio.ide.internal.api.project.core.model.impl.MFolderReferenceImpl#getFiles <em>Files</em>}</li>
 *   <li>{@link com.pelnelio.ide.internal.api.project.core.model.impl.MFolderReferenceImpl#getFolders <em>Folders</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class MFolderReferenceImpl extends MReferenceImpl implements MFolderReference {
	/**
	 * The cached value of the '{@link #getRef() <em>Ref</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getRef()
	 * @generated
	 * @ordered
	 */
	protected MFolderEntry ref;

	/**
	 * The cached value of the '{@link #getFiles() <em>Files</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getFiles()
	 * @generated
	 * @ordered
	 */
	protected EList<MFileReference> files;

	/**
	 * The cached value of the '{@link #getFolders() <em>Folders</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getFolders()
	 * @generated
	 * @ordered
	 */
	protected EList<MFolderReference> folders;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected MFolderReferenceImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return ProjectModelPackage.Literals.MFOLDER_REFERENCE;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public MFolderEntry getRef() {
		if (ref != null && ref.eIsProxy()) {
			InternalEObject oldRef = (InternalEObject)ref;
			ref = (MFolderEntry)eResolveProxy(oldRef);
			if (ref != oldRef) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 4, oldRef, ref));
			}
		}
		return ref;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public MFolderEntry basicGetRef() {
		return ref;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setRef(MFolderEntry newRef) {
		MFolderEntry oldRef = ref;
		ref = newRef;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4, oldRef, ref));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EList<MFileReference> getFiles() {
		if (files == null) {
			files = new EObjectContainmentEList<MFileReference>(MFileReference.class, this, 5);
		}
		return files;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EList<MFolderReference> getFolders() {
		if (folders == null) {
			folders = new EObjectContainmentEList<MFolderReference>(MFolderReference.class, this, 6);
		}
		return folders;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case 5:
				return ((InternalEList<?>)getFiles()).basicRemove(otherEnd, msgs);
			case 6:
				return ((InternalEList<?>)getFolders()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 4:
				if (resolve) return getRef();
				return basicGetRef();
			case 5:
				return getFiles();
			case 6:
				return getFolders();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 4:
				setRef((MFolderEntry)newValue);
				return;
			case 5:
				getFiles().clear();
				getFiles().addAll((Collection<? extends MFileReference>)newValue);
				return;
			case 6:
				getFolders().clear();
				getFolders().addAll((Collection<? extends MFolderReference>)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 4:
				setRef((MFolderEntry)null);
				return;
			case 5:
				getFiles().clear();
				return;
			case 6:
				getFolders().clear();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 4:
				return ref != null;
			case 5:
				return files != null && !files.isEmpty();
			case 6:
				return folders != null && !folders.isEmpty();
		}
		return super.eIsSet(featureID);
	}


	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	@Override
	public boolean isExcludedTree() {
		if (isExcluded()) {
			return true;
		}
		return isExcludedChildren();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	@Override
	public boolean isExcludedChildren() {
		boolean any = false;
		for (MFileReference file : getFiles()) {
			if (!file.isExcluded()) {
				return false;
			}
			any = true;
		}
		for (MFolderReference folder : getFolders()) {
			if (!folder.isExcludedTree()) {
				return false;
			}
			any = true;
		}
		return any;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	@Override
	public boolean isBuiltinTree() {
		if (!isBuiltin()) {
			return false;
		}
		if (getFiles().isEmpty() && getFolders().isEmpty()) {
			// an empty builtin folder is a builtin tree
			return true;
		}
		return isBuiltinChildren();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	@Override
	public boolean isBuiltinChildren() {
		boolean any = false;
		for (MFileReference file : getFiles()) {
			if (!file.isBuiltin()) {
				return false;
			}
			any = true;
		}
		for (MFolderReference folder : getFolders()) {
			if (!folder.isBuiltinTree()) {
				return false;
			}
			any = true;
		}
		return any;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		dumpTree(sb, 0, this);
		return sb.toString();
	}
	static private void dumpTree(StringBuilder sb, int indent, MReference ref) {
		sb.append(TextUtils.indent(ref.getRef() != null ? ref.getRef().getName() : "null", indent, "  "));
		sb.append("; builtin=").append(ref.isBuiltin());
		sb.append("; excluded=").append(ref.isExcluded());
		if (ref.getProvidingModule() != null) {
			sb.append(" [module]");
		}
		sb.append('\n');
		if (ref instanceof MFolderReference) {
			MFolderReference folder = (MFolderReference)ref;
			for (MFolderReference f : folder.getFolders()) {
				dumpTree(sb, indent + 1, f);
			}
			for (MFileReference f : folder.getFiles()) {
				dumpTree(sb, indent + 1, f);
			}
		}
	}
} //MFolderReferenceImpl
