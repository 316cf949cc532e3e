/*
 * List type whose element type is resolved lazily from the model through the type registry and
 * cached, with a NullType used when resolution fails.
 */
package com.pelnelio.ide.internal.api.core;

import com.pelnelio.ide.core.IListType;
import com.pelnelio.ide.core.IType;
import com.pelnelio.ide.internal.api.core.model.IDEModelFactory;
import com.pelnelio.ide.internal.api.core.model.MListType;
import com.pelnelio.ide.internal.core.Activator;

public class BaseListType extends BaseType
		implements IListType {

	private IType elementType;

	public BaseListType() {
		super(IDEModelFactory.eINSTANCE.createMListType());
	}

	public BaseListType(MListType desc) {
		super(desc);
	}

	@Override
	public MListType getModel() {
		return (MListType) super.getModel();
	}

	@Override
	public IType getElementType() {
		if (elementType == null) {
			// Resolved once; setElementType replaces the cached result, and setting it to null
			// makes the next call resolve again.
			elementType = TypeRegistry.INSTANCE.realizeType(getModel().getElementType());
			if (elementType == null) {
				Activator.reporter.logError("failed to resolve list element type for " + getModel());
				// Caching a NullType keeps the error from being logged again on every call and
				// means callers never receive null.
				elementType = new NullType();
			}
		}
		return elementType;
	}

	public void setElementType(IType elementType) {
		this.elementType = elementType;
	}

}
