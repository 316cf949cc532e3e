/*
 * Points a directory dialog at the nearest existing directory for a path, using the path's parent
 * when the path names a file.
 */
package com.pelnelio.ide.internal.api.ui;

import java.io.File;

import org.eclipse.swt.widgets.DirectoryDialog;

public final class DirectoryDialogHelper {
    protected DirectoryDialogHelper() {
    }
    
    public static void setFilterPathToExistingDirectory(DirectoryDialog dialog, String path) {
        // A null path leaves the dialog's filter path unchanged.
        if ( path == null ) return;
        
        File dir = new File(path);
        
        if ( dir.isFile() ) {
            dir = dir.getParentFile();
        }
        
        // Walk up until an existing directory is found
        while ( dir != null && !dir.exists() ) {
            dir = dir.getParentFile();
        }
        
        // If no ancestor exists, for example a relative path whose first segment is missing, no
        // filter path is set.
        if ( dir != null ) {
            dialog.setFilterPath(dir.getAbsolutePath());
        }
    }
}
