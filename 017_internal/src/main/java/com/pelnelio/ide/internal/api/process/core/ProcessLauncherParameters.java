package com.pelnelio.ide.internal.api.process.core;

import com.pelnelio.ide.internal.api.core.HostUtils;
import com.pelnelio.ide.internal.api.process.core.env.IEnvironmentModifierBlock;
import com.pelnelio.ide.internal.api.process.core.env.IEnvironmentOperation;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Parameters to be passed to process launchers.
 * 
 */
public class ProcessLauncherParameters {

	/**
	 * Never null: the constructor and setCommandLine reject null. The list is kept by reference,
	 * so later changes by the caller show through here and in the launch.
	 */
	private List<String> cmdLine;
	private IEnvironmentModifierBlock envBlock;
	private IPath cwd;
	/**
	 * Defaults to false. No constructor sets it, so copy() carries it over explicitly.
	 */
	private boolean silent; 

	/**
	 * Creates parameters with an empty command line, no environment modifier block and no working directory.
	 */
	public ProcessLauncherParameters() {
		// An empty list rather than null, because setCommandLine throws on null. getExecutable()
		// fails on an object left in this state.
		setCommandLine(new ArrayList<>());
		setEnvironmentModifierBlock(null);
		setWorkingDirectory(null);
	}

	/**
	 * Obtain a ProcessLauncherParameters object prepared with all default values filled in.
	 * @param workingDir
	 * @param commandLine
	 * @return
	 */
	public static ProcessLauncherParameters create(IPath workingDir, List<String> commandLine, IEnvironmentModifierBlock environmentModifierBlock) {
		return new ProcessLauncherParameters(workingDir, commandLine, environmentModifierBlock);
	}

	/**
	 * Obtain a ProcessLauncherParameters object prepared with all default values filled in.  All
	 * elements of the commandLine will be hard/literal parameters.
	 * @param commandLine String elements of the command line
	 * @return new ProcessLauncherParameters object
	 */
	public static ProcessLauncherParameters create(List<String> commandLine, IEnvironmentModifierBlock environmentModifierBlock) {
		return new ProcessLauncherParameters(null, commandLine, environmentModifierBlock);
	}

	/**
	 * Obtain a ProcessLauncherParameters object prepared with all default values filled in.  All
	 * elements of the commandLine will be hard/literal parameters.
	 * @param commandLine String elements of the command line
	 * @return new ProcessLauncherParameters object
	 */
	public static ProcessLauncherParameters create(List<String> commandLine) {
		return new ProcessLauncherParameters(null, commandLine, null);
	}
	
	/**
	 * Obtain a ProcessLauncherParameters object prepared with all default values filled in, except
	 * the working directory value, which can be left as null.  All elements of the commandLine will 
	 * be hard/literal parameters.
	 * @param workingDir The directory to use or null
	 * @param commandLine String elements of the command line
	 * @return new ProcessLauncherParameters object
	 */
	public static ProcessLauncherParameters create(IPath workingDir, List<String> commandLine) {
		return new ProcessLauncherParameters(workingDir, commandLine, null);
	}

	/**
	 * Create with the working directory and the entire command line passed as a single string to be  
	 * parsed into java string[] for argument passing via {@link CommandLineArguments#createFromCommandLine(String string)}.  
	 * @param workingDir
	 * @param commandLine
	 * @return
	 */
	public static ProcessLauncherParameters create(IPath workingDir, String commandLine) {
		return new ProcessLauncherParameters(workingDir, CommandLineArguments.createFromCommandLine(commandLine), null);
	}
	
	/**
	 * Create a set of process launcher parameters by passing the command line arguments as an array of string objects.  
	 * Do not use this method with an array directly constructed in the source; rather create from an existing array,
	 * the reference directly.  This will make sure the compiler uses the right version of the create method.
	 * @param commandArguments Command file, executable, or command line script file and all the arguments for it
	 * @return New ProcessLauncherParameters object
	 */	
	public static ProcessLauncherParameters create(String... commandArguments) {
		// A null element fails here, before it reaches CommandLineArguments. A null array fails in
		// the loop itself with a bare NullPointerException.
		for (String argument : commandArguments) {
			if (argument == null) {
				throw new NullPointerException("null argument detected: probably wrong #create() method called");
			}
		}
		return new ProcessLauncherParameters(null, CommandLineArguments.createFromArray(commandArguments), null);
	}

	/**
	 * Create a set of process launcher parameters by parsing the command line arguments from a string.  The
	 * executable filename, or command script file name, should be the first argument in the string with no
	 * preceding spaces.
	 * @param commandLine The entire command line, with strings and arguments separated by white space and optional quotes
	 * @return New ProcessLauncherParameters object
	 */	
	public static ProcessLauncherParameters createFromCommandLineString(String commandLine) {
		return new ProcessLauncherParameters(null, CommandLineArguments.createFromCommandLine(commandLine), null);
	}



	/**
	 * Only the command line is required. A null working directory or environment block is stored
	 * as is, and dump() skips the matching part.
	 */
	protected ProcessLauncherParameters(IPath workingDir, List<String> cmdArgs, IEnvironmentModifierBlock environmentModifierBlock) {
		if (cmdArgs == null)
			throw new NullPointerException();
		this.cmdLine = cmdArgs;
		this.envBlock = environmentModifierBlock;
		this.cwd = workingDir;
	}
	
	
	/**
	 * @return the usual command line argument format of a java command - a list of strings, starting with the
	 * command file/executable
	 */
	public List<String> getCommandLine() {
		return cmdLine;
	}
	
	/**
	 * @return  the operations making up the environment variable modification block for this process launch
	 */
	public IEnvironmentModifierBlock getEnvironmentModifierBlock() {
		return envBlock;
	}
	/**
	 * @return the working directory for the new process
	 */
	public IPath getWorkingDirectory() {
		return cwd;
	}

	/**
	 * Set command line arguments using a java List&lt;String&gt; akin to contents of java {@link Runtime#exec(String[], String[], File)} 
	 * or {@link Runtime#exec(String, String[], File)} String[] arguments after parsing
	 * @param cmdLineArgs java List&lt;String&gt; of to be converted from command line string via conversion using 
	 * {@link CommandLineArguments#createFromCommandLine(String)}
	 */
	public void setCommandLine(List<String> cmdLineArgs) {
		if (cmdLineArgs == null)
			throw new NullPointerException();
		cmdLine = cmdLineArgs;
	}

	/**
	 * @param environmentModifierBlock defined set of operations to modify the standard environment variable block, cumulative for multiple launches
	 */
	public void setEnvironmentModifierBlock(IEnvironmentModifierBlock environmentModifierBlock) {
		envBlock = environmentModifierBlock;
	}

	/**
	 * @param cwd the working directory for the new process
	 */
	public void setWorkingDirectory(IPath cwd) {
		this.cwd = cwd;
	}

	
	@Override
	public String toString() {
		return dump(null);
	}
	
	/**
	 * One line for the command, e.g. "/tmp$ " before the arguments when a working directory is
	 * set. Then one tab-indented line per environment operation, each ending with the host
	 * newline.
	 */
	public String dump(String prefix) {
		String eol = HostUtils.getNewline();
		StringBuilder sb = new StringBuilder();
		if (prefix != null)
			sb.append(prefix);
		if (cwd != null) {
			sb.append(cwd.toPortableString());
			sb.append("$ ");
		}
		sb.append(CommandLineArguments.toString(cmdLine));
		sb.append(eol);
		if (envBlock != null) {
			for (IEnvironmentOperation operation : envBlock.getOperations()) {
				// A null value marks a removal rather than an assignment of an empty value.
				if (operation.getValue() != null) {
					sb.append("\tadd/replace " + operation.getName() + "=" + operation.getValue());
				} else {
					sb.append("\tremoved " + operation.getName());
				}
				sb.append(eol);
			}
		}
		return sb.toString();
	}
	
	/**
	 * The command list is copied into a new ArrayList, so editing the copy's arguments leaves this
	 * object unchanged. The environment block is copied through its own copy(). The working
	 * directory reference is shared.
	 */
	public ProcessLauncherParameters copy() {
		ProcessLauncherParameters pl = new ProcessLauncherParameters(
				cwd, 
				new ArrayList<String>(cmdLine),
				envBlock != null ? envBlock.copy() : null);
		pl.setSilent(silent);
		return pl;
	}

	/**
	 * Requires a non-empty command line; an empty list throws IndexOutOfBoundsException.
	 */
	public IPath getExecutable() {
		return new Path(cmdLine.get(0));
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}
	
	public boolean isSilent() {
		return silent;
	}

	
}
