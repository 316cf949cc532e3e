package com.pelnelio.ide.internal.api.project.core.importer;

import com.pelnelio.ide.internal.api.project.core.IExternalProjectImporter;
import com.pelnelio.ide.internal.api.project.core.IExternalProjectType;
import com.pelnelio.ide.internal.api.project.core.ImportMode;
import com.pelnelio.ide.internal.api.project.core.ImportProjectRecord;
import com.pelnelio.ide.internal.api.project.core.Project;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Implements a recursive scanner for locating external project files
 * to import.  The scanner is only concerned with "finding and reporting"
 * the external projects it is able to discover.  The external types of
 * projects to support are specified by the caller.  Projects already
 * located from prior scans are cached for future speed.
 */
public class ImportProjectScanningEngine
{
	
	/**
	 * Roots set by the caller; oldLocations holds roots already scanned whose results in
	 * fullResults are still current.
	 */
	private Set<File> locations = new HashSet<File>();
	private Set<File> oldLocations = new HashSet<File>();
	private Set<IExternalProjectType> extProjectTypes = new HashSet<IExternalProjectType>();
	private TimeLimit timeLimit;
	private Set<ImportProjectInfo> fullResults = new HashSet<ImportProjectInfo>();
	/**
	 * Newest modification time per directory, kept across scans until reset so repeated scans do
	 * not walk the tree again.
	 */
	private Map<File, Long> dirTimeMap = new HashMap<File, Long>();
	private boolean ignoreDirectories;
	private boolean recurse;
	private boolean singleProject;

	
	public ImportProjectScanningEngine()
	{
	}

	/**
	 * Indicate whether to recursively scan the complete directory tree.
	 * @param recurse
	 */
	public void setRecurse(boolean recurse)
	{
		// Toggling recursion changes which directories are probed, so cached results and scanned
		// roots are discarded.
		if (this.recurse != recurse)
		{
			reset();
		}
		this.recurse = recurse;
	}

	/**
	 * Indicate single-project mode, in which detected projects are not filtered
	 * against each other for redundancy.
	 * @param singleProject
	 */
	public void setSingleProjectMode(boolean singleProject)
	{
		// No reset: this flag only affects filterProjects, which reruns on the cached results at
		// every scan.
		this.singleProject = singleProject;
	}

	/**
	 * Indicate the time limit used to exclude old/stale/ancient projects.
	 * @param timeLimit
	 */
	public void setTimeLimit(TimeLimit timeLimit)
	{
		// Results scanned without a limit carry a newest time of 0 and would all be filtered out,
		// so they are rescanned; switching between two limits reuses the cache.
		if (this.timeLimit == null && timeLimit != null)
			reset();
		this.timeLimit = timeLimit;
	}
	
	public void setIgnoreDirectoryProjects(boolean ignoreDirectories)
	{
		// Filter-only flag applied in filterProjects, so no rescan is needed.
		this.ignoreDirectories = ignoreDirectories;
	}

	/**
	 * Set the initial list of locations, which presumably are directory paths.
	 * @param locations
	 */
    public void setLocations(List<File> locations)
    {
    	// The list must not be null. Roots no longer listed are dropped together with every result
    	// found under them.
    	Iterator<File> locIter = this.locations.iterator();
    	while (locIter.hasNext())
    	{
    		File loc = locIter.next();
			if (!locations.contains(loc))
			{
				locIter.remove();
				File canonLoc = canonical(loc);
				oldLocations.remove(canonLoc);
				Iterator<ImportProjectInfo> iter = fullResults.iterator();
				while (iter.hasNext())
				{
					ImportProjectInfo prj = iter.next();
					if (prj.getRoot().equals(canonLoc))
					{
						iter.remove();
					}
				}
			}
    	}
    	for (File loc : locations)
    	{
    		// add is true only for a root not already present, which is then treated as unscanned.
    		if (this.locations.add(loc))
    			oldLocations.remove(loc);
    	}
	}

	/**
	 * @param loc
	 * @return The canonical file, or loc itself if it cannot be determined
	 */
	private static File canonical(File loc)
	{
		try
		{
			return loc.getCanonicalFile();
		}
		catch (IOException e)
		{
			return loc;
		}
	}

	/**
	 * Set the external project types to recognize.
	 * @param extProjectTypes
	 */
	public void setExtProjectTypes(List<IExternalProjectType> extProjectTypes)
    {
		// null means every registered external project type.
		if (extProjectTypes == null)
			extProjectTypes = Arrays.asList(Project.manager().getProjectTypeRegistry().getAllExternalProjectTypes());
		boolean changed = false;
    	Iterator<IExternalProjectType> extTypeIter = this.extProjectTypes.iterator();
    	while (extTypeIter.hasNext())
    	{
    		IExternalProjectType extTyp = extTypeIter.next();
			if (!extProjectTypes.contains(extTyp))
			{
				extTypeIter.remove();
				changed = true;
				Iterator<ImportProjectInfo> iter = fullResults.iterator();
				while (iter.hasNext())
				{
					ImportProjectInfo prj = iter.next();
					if (prj.getExtProjectType().equals(extTyp))
					{
						iter.remove();
					}
				}
			}
    	}
    	if (this.extProjectTypes.addAll(extProjectTypes))
    		changed = true;
    	// Any added or removed type forces every root to be rescanned; results for removed types
    	// are already gone.
    	if (changed)
    		oldLocations.clear();
	}
	
	/**
	 * Indicate that the prior scanning parameters (e.g., locations) have changed.
	 * Thus, we should start from scratch.
	 */
	public void reset()
	{
		oldLocations.clear();
		fullResults.clear();
		dirTimeMap.clear();
	}

	/**
	 * Scan all locations as targeted for all project types, taking care to
	 * cache any prior results and skipping redundant efforts.
	 * 
	 * @param importMode
	 * @param monitor
	 * @return the filtered results
	 */
	public Collection<ImportProjectInfo> scanProjects(ImportMode importMode, IProgressMonitor monitor)
    {
		// One unit of work per root.
		monitor.beginTask("Scanning... ", locations.size());

		for (File loc : locations)
		{
			try
			{
				// If the canonical path cannot be determined, the path as given is used.
				loc = loc.getCanonicalFile();
			}
			catch (IOException e)
			{
			}

			if (oldLocations.contains(loc))
			{
				monitor.worked(1);
				continue;
			}
			
			scanDirectory(importMode, loc, loc, new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
			if (monitor.isCanceled())
				throw new OperationCanceledException();
			
			// A root counts as scanned only once it finishes; a cancel throws first, so the next
			// call scans it again.
			oldLocations.add(loc);
		}
			
		monitor.done();
	
		// Filtering runs over all cached results on every call, so changed filter settings apply
		// without rescanning.
		return filterProjects();
    }

	/**
	 * Scan a given directory and its sub-directories (where subdirectories
	 * are skipped if they have their own hits).
	 * @param root
	 * @param monitor
	 */
	private void scanDirectory(ImportMode importMode, File root, File loc, IProgressMonitor monitor)
	{
		boolean found = false;
		
		// null for an unreadable path or a plain file; such a location yields nothing and reports
		// no work.
		File[] files = loc.listFiles();
		if (files == null)
		{
			return;
		}
		
		monitor.subTask(loc.toString());
		// One unit for probing this directory plus one per entry, consumed either by descending or
		// all at once below.
		monitor.beginTask("", 1 + files.length);
		for (IExternalProjectType extType : extProjectTypes)
		{
			IExternalProjectImporter importProjectType = extType.getImportProjectType();
			if (importProjectType == null)
				continue;
			
			ImportProjectRecord[] prjs = importProjectType.findProjects(loc);
			if (prjs == null || prjs.length == 0)
				continue;
			
			// 0 when no time limit is set; setTimeLimit forces a rescan when a limit is
			// introduced, so these zeros are never compared against it.
			long newestFileTime = timeLimit != null? getNewestFileTime(loc, 0, monitor) : 0;
			if (monitor.isCanceled())
				throw new OperationCanceledException();
			for (ImportProjectRecord prj : prjs)
			{
				ImportProjectInfo info = new ImportProjectInfo(extType, root, prj, newestFileTime);
				fullResults.add(info);
			}
			
			found = true;
		}

		monitor.worked(1);

		if (monitor.isCanceled())
			throw new OperationCanceledException();

		// A directory where any type found a project is not descended into, so projects nested
		// inside a found project are not reported.
		if (!found && recurse)
		{
			// scan for sub-directories
			//
			for (File dir : files)
			{
				if (dir.isDirectory())
				{
					if (ignoreDirectory(dir))
					{
						monitor.worked(1);
						continue;
					}
					
					scanDirectory(importMode, root, dir, new SubProgressMonitor(monitor, 1));
					if (monitor.isCanceled())
						throw new OperationCanceledException();
				}
				else
				{
					monitor.worked(1);
				}
			}
		}
		else
		{
			// Not descending, so the per-entry units are consumed in one step.
			monitor.worked(files.length);
		}

		monitor.done();
	}

	/**
	 * Find a project matching the specified project-file location.
	 * @param location
	 * @return The matching project or null.
	 */
	private ImportProjectInfo findMatchByLocation(File location)
	{
		for (ImportProjectInfo ex : fullResults)
		{
			if (ex.getProjectFile().equals(location))
				return ex;
		}
		return null;
	}

	/**
	 * Determine whether another project at the same project-file location has a more specific type.
	 */
	private boolean hasMoreSpecificMatch(ImportProjectInfo info)
	{
		for (ImportProjectInfo ex : fullResults)
		{
			if (ex != info && ex.getProjectFile().equals(info.getProjectFile())
					&& isTypeMoreSpecific(ex.getExtProjectType(), info.getExtProjectType()))
				return true;
		}
		return false;
	}

	/**
	 * Determine whether the specified directory should be ignored during scanning.
	 * @param dir
	 * @return true if it is to be ignored
	 */
	protected boolean ignoreDirectory(File dir)
	{
		String name = dir.getName();
		// String.matches needs the whole name to match, case-sensitively; a folder named "CVS-old"
		// is still scanned. Subclasses may override this.
		return name.matches("CVS|\\.svn|\\.git|\\.cp|\\$Recycle.Bin");
	}

	/**
	 * Determine whether oldType is an ancestor of newType in the external project type hierarchy.
	 */
	private boolean isTypeMoreSpecific(IExternalProjectType newType, IExternalProjectType oldType)
	{
		// Starts from newType's parent, so a type is never more specific than itself; the walk
		// ends at a type with no parent id or when the lookup yields null.
		while (newType != null)
		{
			String superType = newType.getImportProjectType().getSuperExternalProjectTypeId();
			if (superType == null)
				return false;
			newType = Project.manager().getProjectTypeRegistry().findExternalProjectType(superType);
			if (oldType.equals(newType))
				return true;
		}
		return false;
	}

	/**
	 * Filter the full set project results to account for time-limits and redundancy
	 * @return the filtered results
	 */
	private Set<ImportProjectInfo> filterProjects()
	{
		Set<ImportProjectInfo> filteredResults = new HashSet<ImportProjectInfo>();
		for (ImportProjectInfo info : fullResults)
		{
			if (!singleProject)
			{
				// The first entry for this file in set iteration order is returned; a later entry
				// survives only if its type derives from that one's type.
				if (hasMoreSpecificMatch(info))
					continue;
				ImportProjectInfo ex = findMatchByLocation(info.getProjectFile());
				if (ex != null && ex != info)
				{
					// 2 models have the same location
					//
					if (!isTypeMoreSpecific(info.getExtProjectType(), ex.getExtProjectType()))
					{
						continue;
					}
					// else prefer the specific version
				}
			}
			
			if (timeLimit != null)
			{
				// Compared against the newest time anywhere under the project directory, not the
				// project file's own timestamp.
				long timeLimitMs = timeLimit.getDate().getTimeInMillis();
				if (info.getNewestFileTime() < timeLimitMs)
					continue;
			}
			if (ignoreDirectories && info.getProjectFile().isDirectory())
				continue;
			
			filteredResults.add(info);
		}
		
		if (!singleProject)
		{
			// process any collisions between 2 models, one file-based and the other a directory-based
			// where the directory is implied by the file's location.  The file-based is preferred.
			//
			for (ImportProjectInfo info : filteredResults.toArray(new ImportProjectInfo[filteredResults.size()]))
			{
				if (info.getProjectFile().isFile())
				{
					File prjDir = info.getProjectFile().getParentFile();
					ImportProjectInfo dirInfo = findMatchByLocation(prjDir);
					if (dirInfo != null && dirInfo != info)
					{
						// The directory entry is dropped only when the file-based type derives
						// from the directory-based type.
						if (isTypeMoreSpecific(info.getExtProjectType(), dirInfo.getExtProjectType()))
						{
							filteredResults.remove(dirInfo);
						}
					}
				}
			}
		}
		
		determineImportableProjectNames(filteredResults);
		
		return filteredResults;
	}
	
	/**
	 * @param loc
	 * @return The newest file/directory time
	 */
	private long getNewestFileTime(File loc, int depth, IProgressMonitor monitor)
	{
		// depth is 0 at the project directory itself.
		Long newest = dirTimeMap.get(loc);
		if (newest == null)
		{
			newest = scanNewestFileTime(loc, depth, monitor);
			if (!monitor.isCanceled())
				dirTimeMap.put(loc, newest);
		}
		return newest;
	}

	/**
	 * @param loc
	 * @return The newest file/directory time due to a scan
	 */
	private long scanNewestFileTime(File loc, int depth, IProgressMonitor monitor)
	{
		monitor.worked(0);
		// A cancel returns 0 at once; scanDirectory then throws OperationCanceledException at its
		// next check.
		if (monitor.isCanceled())
			return 0;
		
		// An empty or unreadable directory yields 0.
		long max = 0;
	
		File[] list = loc.listFiles();
		if (list != null)
		{
			for (File file : list)
			{
				monitor.worked(0);
				if (monitor.isCanceled())
					return 0;
	
				long tm;
				// Directories are descended up to depth 3; deeper ones count only by their own
				// timestamp. Example: project/a/b/c/d contributes d.lastModified() without looking
				// inside d.
				if (depth < 3 && file.isDirectory())
				{
					tm = getNewestFileTime(file, depth+1, monitor);
				}
				else
				{
					tm = file.lastModified();
				}
				if (tm > max)
					max = tm;
			}
		}
	
		return max;
	}

	/**
	 * Lower-cased workspace project names, read on first use and never refreshed for the life of
	 * this engine.
	 */
	private LinkedHashSet<String> existingProjects;
	
	protected Set<String> getExistingProjects()
	{
		if (existingProjects == null)
		{
			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
			existingProjects = new LinkedHashSet<String>();
			for (IProject exist : root.getProjects())
			{
				existingProjects.add(exist.getName().toLowerCase());
			}
		}
		return existingProjects;
	}
	
	/**
	 * @param detectedProjects
	 * @return true if any project renames were required
	 */
	private boolean determineImportableProjectNames(Set<ImportProjectInfo> detectedProjects)
	{
		boolean changed = false;
		
		IPath workspace = ResourcesPlugin.getWorkspace().getRoot().getLocation();
		
		Map<String, ImportProjectInfo> namedProjects = new HashMap<String, ImportProjectInfo>();
		for (ImportProjectInfo info : detectedProjects)
		{
			int index = 1;
			String baseProjectName = info.getProjectName();
			// Space, %, /, :, @ and ! become underscores, e.g. "My Proj:v2" becomes "My_Proj_v2".
			baseProjectName = baseProjectName.replaceAll("[ %/\\:@!]", "_");
			String theName = baseProjectName;

			for (;;)
			{
				boolean conflicts = false;
				File expProjectDir = workspace.append(theName).toFile();
				// A folder of that name under the workspace location, or the project already
				// living at that spot, counts as taken.
				if (expProjectDir.exists() || expProjectDir.equals(info.getProjectDirectory()))
				{
					conflicts = true;
				}
				else if (singleProject)
				{
					// in single mode, any book keeping entry is bogus
					if (getExistingProjects().contains(theName.toLowerCase()))
						conflicts = true;
				}
				else
				{
					// Names given to earlier projects in this pass also conflict, compared
					// case-insensitively.
					ImportProjectInfo existing = namedProjects.get(theName.toLowerCase());
					if (existing != null || getExistingProjects().contains(theName.toLowerCase()))
						conflicts = true;
				}
				if (!conflicts)
					break;
				index++;
				// The first retry is _2: "blinky" taken becomes "blinky_2", then "blinky_3".
				theName = baseProjectName + '_' +  index;
			}
			if (!theName.equals(info.getProjectName()))
			{
				changed = true;
				// Renames in place; sanitizing characters alone counts as a change.
				info.setProjectName(theName);
			}
			// Keyed lower-case so names differing only in case collide.
			namedProjects.put(theName.toLowerCase(), info);
		}
		
		return changed;
	}

}
