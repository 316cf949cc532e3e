/*
 * Collects the user and system include files reachable from the scanned files, following each
 * resolved include recursively. scanFile takes a file's directly resolved includes from a per-file
 * cache, or builds them with scanIncludeFiles, then merges them into the accumulated sets.
 * handleInclude resolves each name through the locator and recurses into the file it finds. Names
 * the locator cannot resolve go into a missing set. Results build up across calls until reset
 * clears every set and the cache.
 */
package com.pelnelio.ide.internal.api.project.core.preprocessor;

import com.pelnelio.ide.core.Pair;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A dependency scanner which picks up and parses all files included from a
 * given set of files.
 */
public class DependencyScanner extends IncludeScanner {

	/**
	 * Maps each scanned file to its directly resolved user and system include files. The entry is
	 * stored before the file's includes are scanned.
	 */
	private Map<File, Pair<Set<File>, Set<File>>> fileToIncludesMap = new HashMap<File, Pair<Set<File>, Set<File>>>();
    private Set<File> userIncludes = new LinkedHashSet<File>();
    private Set<File> systemIncludes = new LinkedHashSet<File>();
    private Set<String> missingIncludes = new LinkedHashSet<String>();
    
    private IIncludeFileLocator locator;
    
    public DependencyScanner(IIncludeFileLocator locator) {
        this.locator = locator;
    }

    @Override
    public void reset() {
        super.reset();
        userIncludes.clear();
        systemIncludes.clear();
        missingIncludes.clear();
        fileToIncludesMap.clear();
        
    }
    
    public Collection<File> getSystemIncludes() {
        return systemIncludes;
    }
    
    public Collection<File> getUserIncludes() {
        return userIncludes;
    }
    
    /**
     * Alters behavior to include recursive scanning of included files.
     */
    @Override
    public void scanFile(File file) {
    	
    	if (!shouldScanFile(file)) {
			return;
		}

    	// A cached file is not scanned again; its stored includes are merged once more. During
    	// recursion the entry may still be only partly filled.
    	Pair<Set<File>, Set<File>> info = fileToIncludesMap.get(file);
    	if (info == null) {
    		if (DUMP) {
    			System.out.println("Scanning #includes for " + file);
    		}
    		info = scanIncludeFiles(file);
    	}
    	userIncludes.addAll(info.first);
		systemIncludes.addAll(info.second);
	}

	/**
	 * @param file
	 * @return Pair<userIncludes, systemIncludes>
	 */
	private Pair<Set<File>, Set<File>> scanIncludeFiles(File file) {
		Pair<Set<File>, Set<File>> info = new Pair<Set<File>, Set<File>>(new LinkedHashSet<File>(), new LinkedHashSet<File>());
		
		// We put the Pair into the map first, so that scanFile(directly or indirectly recursively from scanIncludeNames)
		// right below can't end up running endlessly:
		fileToIncludesMap.put(file, info);
		
		Pair<Set<String>, Set<String>> nameInfo = scanIncludeNames(file);
		for (String name : nameInfo.first) {
			handleInclude(info, file, true, name);
		}
		for (String name : nameInfo.second) {
			handleInclude(info, file, false, name);
		}
		
		return info;
	}

	private void handleInclude(Pair<Set<File>, Set<File>> includeInfo, File current, boolean isUser, String fileName) {
		File incFile = locator.findIncludeFile(fileName, isUser, current.getParentFile());
		if (incFile != null) {
			// User names are handled first, so a file reached both ways is kept only as a user
			// include.
			if (includeInfo.first.contains(incFile) || includeInfo.second.contains(incFile)) {
				return;
			}
			Set<File> set = isUser ? includeInfo.first : includeInfo.second;
			set.add(incFile);
			scanFile(incFile);
		} else {
			// Stores the unresolved name as written, so the same name missing from several files
			// is recorded once.
			missingIncludes.add(fileName);
		}
	}
	
	/**
	 * Subclasses can return false to skip a file together with all of its includes.
	 */
	public boolean shouldScanFile(File incFile) {
		return true;
	}

	public Set<String> getMissingIncludes() {
		return missingIncludes;		
	}
}
