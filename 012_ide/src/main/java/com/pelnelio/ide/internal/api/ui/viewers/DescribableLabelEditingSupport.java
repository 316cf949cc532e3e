/*
 * Lets users rename descriptors in place in a column viewer through one bordered text cell editor
 * shared by every row. An edited value is written straight onto the element, and the manager is
 * then told that descriptor is customized.
 */
package com.pelnelio.ide.internal.api.ui.viewers;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.IWriteableDescriptor;
import com.pelnelio.ide.internal.api.core.manager.IDescriptorEntity;
import com.pelnelio.ide.internal.api.core.manager.IManager;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class DescribableLabelEditingSupport <Descriptor extends IDescriptor,Entity extends IDescriptorEntity<Descriptor>,MgrService extends IManager<Descriptor, Entity>> extends EditingSupport {

    TextCellEditor editor;
    private MgrService manager;

    public DescribableLabelEditingSupport(MgrService manager, ColumnViewer viewer) {
        super(viewer);
        this.manager = manager;
        editor = new TextCellEditor((Composite) viewer.getControl(), SWT.BORDER);
    }

    @Override
    protected void setValue(Object element, Object value) {
        // Elements must implement IWriteableDescriptor here; a null value becomes the string
        // "null".
        IWriteableDescriptor writeable = (IWriteableDescriptor) element;
        String newLabel = String.valueOf(value);
        // An unchanged label skips the write, so opening and closing the editor without edits does
        // not mark the descriptor customized.
        if (newLabel.equals(writeable.getLabel()))
            return;
        writeable.setLabel(newLabel);
        manager.setDescriptorCustomized(writeable.getId(), true);
    }
    @Override
    protected Object getValue(Object element) {
        return ((IDescriptor) element).getLabel();
    }
    
    @Override
    protected CellEditor getCellEditor(Object element) {
        return editor;
    }

    @Override
    protected boolean canEdit(Object element) {
        return true;
    }

}
