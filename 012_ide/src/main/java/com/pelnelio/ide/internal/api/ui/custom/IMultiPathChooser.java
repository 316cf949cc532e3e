/*
 * Contract for a widget group that collects several file or directory paths, returns the entered
 * paths as a set and notifies registered listeners when they change.
 */
package com.pelnelio.ide.internal.api.ui.custom;

import java.util.Set;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public interface IMultiPathChooser {

    /**
     * In MultiPathChooserUI this must run before the other methods, because it creates the
     * listener list.
     */
    public void createMultiPathChooser(Composite parent, String title, String description, GridData childCompositeGridData,
            boolean isUseFileDialog, String[] fileFilters, boolean fileOverwrite, String filterPath);
    
    public Set<String> getFiles();
    
    public void addPathChangedListener(MultiPathChooserUI.IPathChangedListener listener);
    
    public void removePathChangedListener(MultiPathChooserUI.IPathChangedListener listener);
}
