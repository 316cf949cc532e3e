/*
 * Extends a writable project descriptor with a template, an import mode and listener registration.
 * fireEvent takes events that tell template changes apart from property changes.
 */
package com.pelnelio.ide.internal.api.project.core;

import com.pelnelio.ide.internal.api.project.core.templates.ITemplate;

public interface INewProjectDescriptor extends IWriteableProjectDescriptor {
    void setTemplate(ITemplate t);
    ITemplate getTemplate();
    void addListener(INewProjectDescriptorListener listener);
    void removeListener(INewProjectDescriptorListener listener);
    void fireEvent(INewProjectDescriptorListener.NewProjectDescriptorEvent event);

	ImportMode getImportMode();
	void setImportMode(ImportMode importMode);
}
