/*
 * Writeable descriptor that also exposes its backing MDescriptor model object.
 */
package com.pelnelio.ide.core;

import com.pelnelio.ide.internal.api.core.model.MDescriptor;

public interface IWriteableModelDescriptor extends IWriteableDescriptor {

    MDescriptor getModel();

}
