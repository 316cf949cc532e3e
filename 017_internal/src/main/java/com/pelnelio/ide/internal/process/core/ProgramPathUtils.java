package com.pelnelio.ide.internal.process.core;

import com.pelnelio.ide.internal.api.core.HostUtils;
import com.pelnelio.ide.internal.api.process.core.HostProcessLauncherFactory;
import com.pelnelio.ide.internal.api.process.core.IProcessLauncherFactory;
import com.pelnelio.ide.internal.api.process.core.IProgramPathUtils;
import com.pelnelio.ide.internal.api.process.core.ProcessLauncherParameters;
import com.pelnelio.ide.internal.api.process.core.env.EnvironmentModifierBlock;
import com.pelnelio.ide.internal.api.process.core.env.IEnvironmentModifierBlock;
import com.pelnelio.ide.internal.api.process.core.env.IEnvironmentOperation;
import com.pelnelio.ide.internal.api.process.core.env.StandardHostEnvironmentProvider;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public final class ProgramPathUtils implements IProgramPathUtils {
	/**
	 * Shared by all instances and never cleared, so a later PATH change or a newly installed
	 * program is not seen.
	 */
	private static Map<String, IPath> cachedPathAndToolLookup = new HashMap<String, IPath>();
	
	/**
	 * Look up the given program in the PATH environment variable.
	 * Caches the results since looking up the program's a somewhat heavy process.
	 * 
	 * @param program	The program's name.
	 * 
	 * @return	The path to the program as found on the PATH env var,
	 * 			or null if the program cannot be found.
	 */
	@Override
	public IPath findProgramOnPath(
				String program)
	{
		// The canonical name is the cache key, so on Windows "gcc" and "gcc.exe" share one entry.
		program = canonicalizeExecutableName(program);
		
		IPath path = cachedPathAndToolLookup.get(program);
		if (path == null)
		{
			// PATH as the default launcher environment would give it to a child, not only this
			// JVM's value.
			String pathVar = getRuntimeEnvironmentVariable(null, "PATH");
			path = scanPathForProgram(pathVar, program);
			if (path == null)
			{
				// Add empty path so we know to not look for it again
				path = Path.EMPTY;
			}
			cachedPathAndToolLookup.put(program, path);
		}		
		// Path.EMPTY marks a cached miss and is compared by identity.
		return (path != Path.EMPTY ? path : null);
	}
	
	/**
	 * Scan the PATH env var looking for the given program.
	 * 
	 * @param pathVar		PATH. May be null.
	 * @param program		Program to find. Can't be null.
	 * 
	 * @return	Path of the program if found, otherwise null.
	 */
	private static IPath scanPathForProgram(
				String pathVar,
				String program)
	{
		if (pathVar == null)
		{
			return null;
		}
		
		String pathSeparator = getPathEnvironmentVariableSeparator();
		// Entries are tried in order. An empty entry yields a relative path resolved against the
		// JVM working directory.
		String[] pathEntries = pathVar.split(pathSeparator);
		for (String pathEntry : pathEntries)
		{
			IPath path = new Path(pathEntry).append(program);
			// Only existence is checked, so a directory of that name also matches.
			if (path.toFile().exists())
			{
				return path;
			}
		}
		return null;
	}
	
	/**
	 * Given an environment variable name, return it's value as would be seen by a process running in the given
	 * environment. The result is, in order of priority, the environment modifier block contents, the raw host
	 * environment.
	 * 
	 * Note: if envBlock is NULL, the default environment modifier block of the host process launcher factory is used.
	 * 
	 * @see {@link HostProcessLauncherFactory#getDefaultEnvironmentModifierBlock()}
	 * @see {@link StandardHostEnvironmentProvider#getRawEnvironment()}
	 * 
	 * @param varName	The environment variable name
	 * @return The value of an environment variable as aggregated from the host environment and variable
	 *         definitions in the environment modifier block. This actual result is the content as seen by a future
	 *         child process started with those parameters.
	 */
	@Override
	public String getRuntimeEnvironmentVariable(IEnvironmentModifierBlock envBlock, String varName) {
		// A new factory is made on each call, so the default block is fetched again for every
		// lookup.
		if(envBlock == null) {
			envBlock = new HostProcessLauncherFactory().getDefaultEnvironmentModifierBlock();
		}
		String value = null;

		// First look for value in envBlock, and if not, look in the raw environment.
		IEnvironmentOperation op = envBlock.findOperation(varName);
		if (op != null) {
			value = op.getValue();
		}
		// An operation with a null value counts as absent, so the raw host value is returned for
		// it.
		if (value == null) {
			// Acquiring the platform's primitive environment
			value = new StandardHostEnvironmentProvider().getRawEnvironment().getProperty(varName);
		}

		return value;
	}
		
	/**
	 * Modify the parameters as needed to make it so that launching with 'executable' will
	 * launch that file, versus something else that might appear w/earlier priority in PATH
	 * if string contents of executable were re-used in the launch.
	 * 
	 * @param processLauncherFactory
	 * @param params
	 * @param pathEntry
	 */
	@Override
	public void adjustLaunchParametersForPath(IProcessLauncherFactory processLauncherFactory, ProcessLauncherParameters params, String pathEntry) {
		IEnvironmentModifierBlock envBlock = params.getEnvironmentModifierBlock();
		if (envBlock == null)
		{
			// The entry is added to this block in place, and the block is then attached to params.
			envBlock = processLauncherFactory.getDefaultEnvironmentModifierBlock();
		}

		// The entry goes in front, so it wins over every other PATH entry for this launch.
		addToPath(envBlock, pathEntry, true);
		params.setEnvironmentModifierBlock(envBlock);

		List<String> cmdLine = params.getCommandLine();
		if (!cmdLine.isEmpty())
		{
			IPath executablePath = new Path(canonicalizeExecutableName(cmdLine.get(0)));
			// Absolute names are kept. A relative name that exists under the working directory is
			// also kept.
			if (!executablePath.isAbsolute())
			{
				boolean foundRel = false;
				if (params.getWorkingDirectory() != null)
				{
					IPath cwdExecutablePath = params.getWorkingDirectory().append(executablePath);
					foundRel = cwdExecutablePath.toFile().exists();
				}
				if (!foundRel)
				{
					// Only the block's PATH is searched. When the block defines no PATH, the
					// command is left unchanged.
					IEnvironmentOperation op = envBlock.findOperation("PATH");
					if (op != null)
					{
						String programName = executablePath.toPortableString();
						for (String path : op.getValue().split(getPathEnvironmentVariableSeparator()))
						{
							executablePath = new Path(path).append(programName);
							if (executablePath.toFile().exists())
							{
								// Rewrites the shared command line in place with the first
								// existing match.
								cmdLine.set(0, executablePath.toPortableString());
								break;
							}
						}
					}
				}
			}
		}
	}

	private static String getPathEnvironmentVariableSeparator() {
		return File.pathSeparator;
	}

	/**
	 * Canonicalize the name of the executable. For example, this makes sure that on windows, ".exe" is added if there is
	 * no extension. Otherwise, return the original unchanged.
	 * 
	 * @param executable
	 * @return A canonicalized name
	 */
	@Override
	public String canonicalizeExecutableName(String executable) {
		// Only a name with no extension gets ".exe": "make" becomes "make.exe", while "tool.sh"
		// stays as given.
		if (HostUtils.isWindows())
		{
			IPath executablePath = new Path(executable);
			String ext = executablePath.getFileExtension();
			if (ext == null) {
				executable += ".exe";
			}
		}
		return executable;
	}
	
	@Override
	public void addToPath(IEnvironmentModifierBlock envBlock, String pathString, boolean inFront) {
		addToPathVariable("PATH", envBlock, pathString, inFront);
	}

	@Override
	public void addToSharedLibraryPath(IEnvironmentModifierBlock envBlock, String sharedLibPathEntry, boolean inFront) {
		addToPathVariable(HostUtils.getLibraryPathVar(), envBlock, sharedLibPathEntry, inFront);
	}

	protected void addToPathVariable(String pathVariableName, IEnvironmentModifierBlock envBlock, String pathString, boolean inFront) {
		String pathVar = getRuntimeEnvironmentVariable(envBlock, pathVariableName);
		String newPathVar = addToPATH(pathString, inFront, pathVar);
		if (newPathVar != null)
		{
			// A block created here is not returned, so the change only lasts when the caller
			// passes a block.
			if (envBlock == null) {
				envBlock = new EnvironmentModifierBlock();
			}
			envBlock.define(pathVariableName, newPathVar);
		}
	}

	/**
	 * Based on given input path var, return path var with the given path prepended or appended as appropriate.
	 * 
	 * @param newPathString		Path string to add. Can't be null.
	 * @param inFront			true to add it to start of PATH, false to add it to end.
	 * @param pathVal			Given input path var. Can be null.
	 * 
	 * @return	new path var, or null if given path string was already present.
	 */
	protected String addToPATH(String newPathString, boolean inFront, String pathVal) {
		boolean anyAdded = false;
		if (pathVal == null) {
			pathVal = "";
		}

		// newPathString may hold several entries joined by the platform separator.
		String[] newPaths = newPathString.split(getPathEnvironmentVariableSeparator());
		if (inFront)
		{
			// Reverse the newPath array.
			List<String> newPathList = Arrays.asList(newPaths);
			// Reversed because each entry is prepended: adding "a:b" in front of "old" gives
			// "a:b:old", not "b:a:old".
			Collections.reverse(newPathList);
			newPaths = newPathList.toArray(new String[newPathList.size()]);
		}
		for (String newPathStr : newPaths)
		{
			IPath newPath = new Path(newPathStr);

			// Split again for each entry, so entries added earlier in this loop count as present
			// and a duplicate is added once.
			String[] paths = pathVal.split(getPathEnvironmentVariableSeparator());
			boolean found = false;
			for (String path : paths)
			{
				// Matching uses IPath equality, not string equality.
				if (new Path(path).equals(newPath))
				{
					found = true;
					break;
				}
			}

			if (!found)
			{
				if (inFront)
				{
					// An empty value gets no leading separator. Example: "/opt/bin" in front of
					// "/usr/bin" gives "/opt/bin:/usr/bin" on Unix.
					pathVal = newPathStr
							+ (pathVal.length() > 0 ? getPathEnvironmentVariableSeparator() + pathVal : "");
				}
				else
				{
					pathVal = (pathVal.length() > 0 ? pathVal + getPathEnvironmentVariableSeparator() : "")
							+ newPathStr;
				}
				anyAdded = true;
			}
		}
		
		// null means nothing was added, and addToPathVariable then leaves the block untouched.
		return (anyAdded ? pathVal : null);
	}	
}
