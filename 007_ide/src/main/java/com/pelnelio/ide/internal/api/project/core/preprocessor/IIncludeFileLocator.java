package com.pelnelio.ide.internal.api.project.core.preprocessor;

import java.io.File;

/**
 * Resolves #include names to files. A null result makes DependencyScanner record the name as
 * missing.
 */
public interface IIncludeFileLocator {

    /**
     * Find the given include file within the specified includeBaseFolder.
     * @param fileName 
     * @param includeBaseFolder 
     * @return File The include file, or null if not found 
     */
    public File findIncludeFile(String fileName, boolean isUserInclude, File includeBaseFolder); 
    
    public File[] getUserPaths();
    
    public File[] getSystemPaths();
}
