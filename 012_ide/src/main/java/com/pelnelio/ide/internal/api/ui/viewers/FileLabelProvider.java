/*
 * Labels File elements by their last name segment, falling back to the full path when there is no
 * parent.
 */
package com.pelnelio.ide.internal.api.ui.viewers;

import java.io.File;

import org.eclipse.jface.viewers.LabelProvider;

public class FileLabelProvider extends LabelProvider {

    @Override
    public String getText(Object element) {
        if (element instanceof File) {
            File dir = (File) element;
            // A file with no parent path, such as a filesystem root whose getName is empty, is
            // shown by its whole path string.
            if (dir.getParentFile() == null) {
                // drive or volume 
                return dir.toString();
            } else {
                return dir.getName();
            }
        }
        // Anything that is not a File gets LabelProvider's default text.
        return super.getText(element);
    }

}
