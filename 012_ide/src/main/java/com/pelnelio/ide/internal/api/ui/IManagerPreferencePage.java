package com.pelnelio.ide.internal.api.ui;

import com.pelnelio.ide.core.IDescriptor;

import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Abstract super-interface for all preference pages of an Entity Manager.
 *
 * @param <Descriptor> The descriptor type handled by the Entity Manager.
 */
public interface IManagerPreferencePage<Descriptor extends IDescriptor> extends IWorkbenchPreferencePage {

}
