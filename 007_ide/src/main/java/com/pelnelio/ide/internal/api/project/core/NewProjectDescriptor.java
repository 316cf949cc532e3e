/*
 * Adds a chosen template, an import mode and listener notification to the project descriptor for a
 * new project. Listeners get TEMPLATE events from setTemplate and PROPERTY events forwarded from
 * the underlying property access. The forwarding listener, updateNotifier, is attached only while
 * at least one listener is registered. It is attached when the first listener is added and
 * detached when the last is removed.
 */
package com.pelnelio.ide.internal.api.project.core;

import com.pelnelio.ide.core.IPropertyAccessListener;
import com.pelnelio.ide.internal.api.core.ListenerList;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.ide.internal.api.project.core.templates.ITemplate;

/**
 * Subclass of ProjectDescriptor that holds additional state and helper methods specific to post-creation but pre-project-handle actions
 *
 */
public class NewProjectDescriptor extends ProjectDescriptor implements INewProjectDescriptor {

    private ITemplate template;
    /**
     * Starts as COPY, and setImportMode turns null back into COPY, so getImportMode never returns
     * null.
     */
    private ImportMode mode = ImportMode.COPY;
    protected ListenerList<INewProjectDescriptorListener> listeners = new ListenerList<>();

    // Listens for updates to propertyAccess and notifies listeners.
    protected IPropertyAccessListener updateNotifier = new IPropertyAccessListener() {
        @Override
        public void valueChanged(IPropertyAccessListener.ValueChangedEvent event) {
            // Wraps the property event unchanged; the two template id slots stay null for this
            // event type.
            NewProjectDescriptor.this.fireEvent(new INewProjectDescriptorListener.NewProjectDescriptorEvent(
                    INewProjectDescriptorListener.NewProjectDescriptorEvent.NewProjectDescriptorEventType.PROPERTY, event, null, null));
        }
    };

    public NewProjectDescriptor(String projectName, MDescriptor desc) {
        super(projectName, desc);
    }

    public NewProjectDescriptor(String projectName) {
        super(projectName);
    }

    @Override
    public void setTemplate(ITemplate templ) {
        // The old id is read before the field is replaced, so the event can carry both ids; a null
        // template gives a null id.
        String oldTemplateId = template == null ? null : template.getId();
        String newTemplateId = templ == null ? null : templ.getId();

        this.template = templ;

        // Fires on every call, even when the same template is set again.
        fireEvent(new INewProjectDescriptorListener.NewProjectDescriptorEvent(
                INewProjectDescriptorListener.NewProjectDescriptorEvent.NewProjectDescriptorEventType.TEMPLATE, null, oldTemplateId, newTemplateId));
    }

    @Override
    public ITemplate getTemplate() {
        return this.template;
    }

    @Override
    public void addListener(INewProjectDescriptorListener listener) {
        // Checked before adding, so the property notifier is registered only when the list goes
        // from empty to its first listener.
        if (listeners.isEmpty()) {
            // Allow underlying properties to generate notifications to this listener.
            getPropertyAccess().addListener(updateNotifier);
        }
        listeners.add(listener);
    }

    @Override
    public void removeListener(INewProjectDescriptorListener listener) {
        listeners.remove(listener);

        // Once the last listener is gone, property changes no longer need forwarding, so the
        // notifier is removed.
        if (listeners.isEmpty()) {
            // None of the listeners care about property changes.
            getPropertyAccess().removeListener(updateNotifier);
        }
    }

    @Override
    public void fireEvent(INewProjectDescriptorListener.NewProjectDescriptorEvent event) {
        // The array holds Object elements, so each listener is cast back before dispatch.
        for (Object listener : listeners.toArray()) {
            ((INewProjectDescriptorListener) listener).valueChanged(event);
        }
    }

    @Override
    public ImportMode getImportMode() {
        return mode;
    }

    @Override
    public void setImportMode(ImportMode mode) {
        this.mode = mode != null ? mode : ImportMode.COPY;
    }

}
