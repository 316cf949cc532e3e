/*
 * Supplies descriptor labels to tree viewers and asks them to relabel a descriptor when the part
 * manager reports a change. A listener is registered with Part.manager() in the constructor and
 * removed in dispose, so each instance keeps receiving events until it is disposed.
 */
package com.pelnelio.ide.internal.api.part.ui;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.core.manager.IEvent;
import com.pelnelio.ide.internal.api.part.core.manager.BasePartManagerListener;
import com.pelnelio.ide.internal.api.part.core.manager.IPartManagerListener;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.part.core.IPart;
import com.pelnelio.ide.part.core.IPartDescriptor;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.widgets.Display;

/**
 * General label provider for all parts and part descriptors
 */
public class PartLabelProvider extends LabelProvider implements IBaseLabelProvider {

    /**
     * Changed registry events carry the descriptor itself, and changed part events are mapped to
     * the part's descriptor, so both relabel the same tree element.
     */
    private IPartManagerListener listener = new BasePartManagerListener() {

        @Override
        public void registryEventFired(IEvent<IPartDescriptor> event) {
            if (event.isChanged()) {
                fireChanged(event.getObject());
            }
        }

        @Override
        public void managerEventFired(IEvent<IPart> event) {
            if (event.isChanged()) {
                fireChanged(event.getObject().getDescriptor());
            }
        }

        private void fireChanged(final IDescriptor desc) {
            // Posted to the default display so viewer listeners run on the UI thread, whatever
            // thread fired the event.
            Display.getDefault().asyncExec(new Runnable() {

                @Override
                public void run() {
                    fireLabelProviderChanged(new LabelProviderChangedEvent(PartLabelProvider.this, desc));
                }
            });
        }
    };

    public PartLabelProvider() {
        Part.manager().addListener(listener);
    }

    @Override
    public void dispose() {
        Part.manager().removeListener(listener);
        super.dispose();
    }

    @Override
    public String getText(Object element) {
        if (element instanceof IDescriptor) {
            return ((IDescriptor) element).getLabel();
        }
        return super.getText(element);
    }

}
