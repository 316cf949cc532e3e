/*
 * Runs Python scripts through Jython's javax.script engine inside an OSGi platform and converts
 * values between Java and Python. createEngine looks up the "python" engine and decorates it with
 * PythonScriptEngine, whose eval runs under one process-wide lock, temporarily rewrites the
 * interpreter's sys.path, argv, prefix, working directory and class loader, and restores them
 * afterwards. Static state shared by all engines includes the swappable class loader, the set of
 * system states already prepared, the API importer hook and a cache of generated wrapper classes.
 * wrapObject and unwrapObject recursively turn arrays, collections and maps into tuples, lists and
 * dictionaries and back. formatException trims Java stack detail from Python error text.
 */
package com.pelnelio.ide.internal.scripting.python;

import com.pelnelio.ide.core.Pair;
import com.pelnelio.ide.internal.api.core.BundleUtils;
import com.pelnelio.ide.internal.api.core.ClassUtils;
import com.pelnelio.ide.internal.api.core.ExceptionUtils;
import com.pelnelio.ide.internal.api.core.MultiBundleClassLoader;
import com.pelnelio.ide.internal.api.core.ObjectUtils;
import com.pelnelio.ide.internal.api.core.StatusUtils;
import com.pelnelio.ide.internal.api.core.SwappableClassLoader;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.ide.internal.api.scripting.core.BaseScript;
import com.pelnelio.ide.internal.api.scripting.core.BaseScriptEngineConfiguration;
import com.pelnelio.ide.internal.api.scripting.core.IScriptEngineConfiguration;
import com.pelnelio.ide.internal.api.scripting.core.IScriptModuleProvider;
import com.pelnelio.ide.internal.api.scripting.core.IScriptModuleRegistryListener;
import com.pelnelio.ide.internal.api.scripting.core.IScriptMonitor;
import com.pelnelio.ide.internal.api.scripting.core.ScriptEngineContext;
import com.pelnelio.ide.internal.api.scripting.core.ScriptModule;
import com.pelnelio.ide.internal.api.scripting.core.SpecificScriptException;
import com.pelnelio.ide.internal.api.scripting.core.WrappedScriptEngine;
import com.pelnelio.ide.internal.api.scripting.python.JythonUtils;
import com.pelnelio.ide.scripting.core.scripting.ISLSScriptAPI;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.Bindings;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.python.core.Options;
import org.python.core.Py;
import org.python.core.PyDictionary;
import org.python.core.PyException;
import org.python.core.PyJavaPackage;
import org.python.core.PyJavaType;
import org.python.core.PyList;
import org.python.core.PyModule;
import org.python.core.PyNone;
import org.python.core.PyObject;
import org.python.core.PyObjectDerived;
import org.python.core.PyString;
import org.python.core.PySystemState;
import org.python.core.PyTuple;
import org.python.jsr223.PyScriptEngine;
import org.python.util.PythonInterpreter;

public class PythonScript extends BaseScript {

	/**
	 * Single lock held by eval and setupSystemState and handed out by getLockingObjects; eval
	 * changes JVM-wide state such as PySystemState.prefix, Options.respectJavaAccessibility and
	 * user.dir, so script runs must not overlap.
	 */
	private static final Object LOCKING_OBJECT = Py.class;

	public static String ENGINE_PYTHON = "python";
	/**
	 * eval matches this against a ScriptException message, so a message containing "SystemExit: 3"
	 * becomes a SpecificScriptException with exit code 3.
	 */
	public static final Pattern SYSTEM_EXIT_PATTERN = Pattern.compile("\\bSystemExit: (\\d+)\\b");
	private static final boolean DEBUG = false;

	// engines are looked up through this bundle's loader, which holds the embedded Jython
	private static ScriptEngineManager scriptEngineManager = new ScriptEngineManager(PythonScript.class.getClassLoader());
	/**
	 * Installed as the class loader of each prepared system state; eval points it at the running
	 * engine's MultiBundleClassLoader only for the run and then puts back the previous delegate.
	 */
	private static SwappableClassLoader swappableClassLoader = new SwappableClassLoader();
	private static PySystemState globalEngineSys;
	/**
	 * One importer shared by all engines: setupSystemState appends it to path_hooks, and eval
	 * calls setup on it before each run.
	 */
	private static PythonStudioAPIImporter studioAPIImporter; 
	/**
	 * Keyed by identity so each PySystemState object is prepared once, whatever its equals does;
	 * only touched under LOCKING_OBJECT.
	 */
	private static IdentityHashMap<PySystemState, Boolean> sysStateSet = new IdentityHashMap<PySystemState, Boolean>();
	
	// cache of generated wrapper classes, keyed by wrapped class and its
	// class loader
	private static Map<Pair<Class<?>, ClassLoader>, Class<?>> classWrappers;

	/**
	 * Decorates the Jython engine with its configuration and bundle class loader, and keeps the
	 * registry listener so disposeEngine and finalize can remove it.
	 */
	private final class PythonScriptEngine extends
			WrappedScriptEngine {

		private final IScriptEngineConfiguration config;
		/**
		 * Grows over the engine's life: the context bundle at creation, the bundle of each script
		 * module provider, and bundles passed to addContextBundle.
		 */
		private final MultiBundleClassLoader classLoader;
		private PySystemState sysState;
		private IScriptModuleRegistryListener moduleLoaderListener;

		private PythonScriptEngine(ScriptEngine wrapped,
				IScriptEngineConfiguration config,
				MultiBundleClassLoader classLoader) {
			super(wrapped);
			this.config = config;
			this.classLoader = classLoader;

			// The listener covers modules whose providers load later; the loop below covers
			// modules already known when the engine is built.
			moduleLoaderListener = new IScriptModuleRegistryListener() {
				@Override
				public void loadedProvider(String moduleName, IScriptModuleProvider provider) {
					registerModuleClassPath(moduleName);
				}};
			ScriptModule.registry().addListener(moduleLoaderListener);
			for (String moduleName : ScriptModule.registry().getScriptModuleNames()) {
				registerModuleClassPath(moduleName);
			}
			
			try {
				// Reads the private "interp" field of PyScriptEngine by reflection; if any step
				// fails, the engine falls back to the shared global system state.
				Field interp = PyScriptEngine.class.getDeclaredField("interp");
				interp.setAccessible(true);
				PythonInterpreter interpreter = (PythonInterpreter) interp
						.get((PyScriptEngine) wrapped);
				// use the interpreter's own system state (sys) when executing
				// the script rather than the global one shared with other
				// scripts
				this.sysState = interpreter.getSystemState();
			} catch (Exception e) {
				Activator.reporter.logError(
						"failed to override system state for script", e);
				this.sysState = globalEngineSys;
			}
			// Safe to repeat for the fallback state, since setupSystemState skips states already
			// in sysStateSet.
			setupSystemState(this.sysState);
		}

		/**
		 * Modules whose provider cannot be looked up, or that name no bundle id, are skipped
		 * without error.
		 */
		private void registerModuleClassPath(String moduleName) {
			IScriptModuleProvider provider;
			try {
				provider = ScriptModule.registry().getScriptModuleProvider(moduleName);
			} catch (CoreException e) {return;}
			if (provider == null) {return;}
			String bundleId = provider.getProvidingBundleId();
			if (bundleId != null) classLoader.registerClassLoader(Platform.getBundle(bundleId));
		}
		
		@Override
		protected void finalize() throws Throwable {
			ScriptModule.registry().removeListener(moduleLoaderListener);
			super.finalize();
		}
		
		@Override
		public Object eval(Reader reader, Bindings bindings)
				throws ScriptException {
			// The whole run, including setup and restore, stays inside this lock because the class
			// loader delegate, prefix and accessibility option are global and a second concurrent
			// eval would overwrite them.
			synchronized (LOCKING_OBJECT) {
			
			// ensure that the main module is given the appropriate name to
			// indicate the script being run is itself the "main" module,
			// that is, the current or executing module
			if (get("__name__") == null || "__builtin__".equals(get("__name__")))
				put("__name__", "__main__");

			// ensure "current" script path is set properly; it serves to set
			// __file__ variables but ends up elsewhere as well...
			String scriptFile = (String) getContext().getAttribute(ScriptEngine.FILENAME);
			// note explicitly-set scriptFilePath trumps filename javax
			// attribute
			IPath scriptFilePath = this.config.getScriptFilePath();
			// A configured script path wins over the FILENAME attribute and is written back in
			// engine scope, so the Jython engine and __file__ see the same name.
			if (scriptFilePath != null) {
				scriptFile = scriptFilePath.toOSString();
				getContext().setAttribute(ScriptEngine.FILENAME, scriptFile,
						ScriptContext.ENGINE_SCOPE);
			}
			// __file__ is only filled when unset, so a value the caller bound is kept; it stays
			// null if no file name is known.
			if (get("__file__") == null) {
				put("__file__", get(ScriptEngine.FILENAME));
			}

			// setup the class loader used by Jython for what we need (this
			// affects loading purely Java or Jython classes)
			sysState.setClassLoader(swappableClassLoader);
			// save old path list for when we can restore the system state
			PyList origPath = new PyList((PyObject) sysState.path);
			// Copies of path and argv are taken before anything is changed, because the finally
			// block refills the live lists from these copies.
			PyList origArgv = new PyList((PyObject) sysState.argv);
			// prefix is static on PySystemState, so this saved value is global rather than per
			// engine.
			PyObject origSysPrefix = PySystemState.prefix;

			// derivePathList keeps only entries that exist on disk, so this is the old path as
			// directories.
			List<File> oldPath = derivePathList(origPath);
			// Order of the new path: the script's directory, then user library paths, then
			// original entries minus pydev ones; a script /w/a.py with library /libs and original
			// [/jy/Lib] gives [/w, /libs, /jy/Lib].
			List<String> newPathList = new ArrayList<String>();
			if (scriptFile != null) {
				IPath scriptPath = new Path(scriptFile).removeLastSegments(1);
				newPathList.add(scriptPath.toOSString());
			}
			for (IPath path : this.config.getUserLibraryPaths()) {
				newPathList.add(path.toOSString());
			}
			for (Object orig : origPath) {
				String origP = orig.toString();
				// filter out pydev script paths
				if (origP.contains("org.python.pydev")) continue;
				newPathList.add(origP);
			}
			// Pseudo-entries such as "__pyclasspath__/Lib/" do not exist as directories, so they
			// drop out here and never count as a match in resetJython.
			List<File> newPath = derivePathList(newPathList);
			
			// Runs before the script so that modules loaded from a directory that no longer has
			// the same place on the path are evicted and re-imported.
			resetJython(oldPath, newPath);
			
			// save old cwd info so it can be restored after script execution
			String envCwd = System.getProperty("user.dir"); // may be stale
			// Saved so the finally block can switch the script's cwd and user.dir back.
			String currCwd = sysState.getCurrentWorkingDir();
			IPath workingDir = this.config.getWorkingDirectory();
			// The current delegate is saved so a run leaves the swappable loader as it found it.
			ClassLoader origCL = swappableClassLoader.getClassLoader();
			IScriptMonitor scriptMonitor = createScriptMonitor(
					getContext(), this.config.getScriptMonitors());
			// Jython option that is global; it is forced true for the run and reset in the finally
			// block.
			boolean wasRespectingAccessibility = Options.respectJavaAccessibility;
			try {
				Options.respectJavaAccessibility = true;
				// The monitor is told of the end on a normal return and on a ScriptException.
				scriptMonitor.scriptStarted(PythonScript.this, this);
				// add script path
				sysState.path.clear();
				sysState.path.addAll(newPathList);
				// The API object is created once per engine and bound, wrapped, under "api"; later
				// runs reuse it.
				ISLSScriptAPI api = (ISLSScriptAPI) get("api");
				if (api == null) {
					api = ScriptModule.createScriptAPI(
							new ScriptEngineContext(PythonScript.this,
									this.config, this));
					put("api", PythonScript.this.wrapObject(api));
				}
				// Called on every run so the shared importer refers to the script and engine now
				// running.
				studioAPIImporter.setup(PythonScript.this, this);
				// set argv[0] to script path or other meaningful identifier
				sysState.argv.clear();
				// argv[0] is the script path, or "<script>" when no file is known.
				sysState.argv.add(scriptFile != null ? scriptFile : "<script>");
				String[] args = this.config.getScriptArguments();
				if (args != null) {
					// Jython's engine makes sys.argv again from FILENAME, when set, followed by this
					// attribute, so with no file the attribute starts with "<script>".
					List<String> engineArgv = new ArrayList<String>(Arrays.asList(args));
					// With args ["a","b"] and no file, the engine attribute becomes
					// ["<script>","a","b"], matching sys.argv built just below.
					if (scriptFile == null) {
						engineArgv.add(0, "<script>");
					}
					getContext().setAttribute("javax.script.argv", engineArgv.toArray(new String[0]),
							ScriptContext.ENGINE_SCOPE);
					for (String arg : args) {
						sysState.argv.add(arg);
					}
				}
				// switch the script's cwd and the JVM's user.dir property
				if (workingDir != null) {
					// Both Jython's cwd and the JVM property change, so relative files opened from
					// Python or Java resolve the same way.
					sysState.setCurrentWorkingDir(workingDir.toOSString());
					System.setProperty("user.dir", workingDir.toOSString());
				}
				// abusing prefix for now (jython uses prefix/Lib to hold
				// library Python files...)
				if (sysState.prefix == null
						|| sysState.prefix instanceof PyNone) {
					// Only an unset prefix is replaced; the finally block restores the original
					// static value.
					sysState.prefix = new PyString("/usr");
				}
				// Switched last, just before the script runs, so classes Jython loads during the
				// run come from this engine's bundles.
				swappableClassLoader.setClassLoader(this.classLoader);
				Object result = super.eval(reader, bindings);
				scriptMonitor.scriptFinished(result, null);
				return result;
			} catch (ScriptException e) {
				// Only Python-level failures are checked for SystemExit; such an exit is reported
				// to the monitor as a normal finish and rethrown with the parsed code.
				if (e.getCause() instanceof PyException) {
					Matcher m = SYSTEM_EXIT_PATTERN.matcher(e.getMessage());
					if (m.find()) {
						scriptMonitor.scriptFinished(null, null);
						throw new SpecificScriptException(
								SpecificScriptException.Code.SYSTEM_EXIT, Integer.parseInt(m.group(1)), e);
					}
				}
				scriptMonitor.scriptFinished(null, e);
				throw e;
			} finally {
				// Restores each setting saved above whatever the outcome; cwd and user.dir are
				// only switched back when a working directory was set and the old cwd was known.
				Options.respectJavaAccessibility = wasRespectingAccessibility;
				// restore original cwd
				if (workingDir != null && currCwd != null) {
					sysState.setCurrentWorkingDir(currCwd);
					System.setProperty("user.dir", envCwd);
				}
				// restore original path
				sysState.path.clear();
				// Path and argv are refilled in place from the copies, since other code may hold
				// the live list objects.
				sysState.path.addAll(origPath);
				sysState.argv.clear();
				sysState.argv.addAll(origArgv);
				// Written back through the static field, undoing the "/usr" placeholder set during
				// the run.
				PySystemState.prefix = origSysPrefix;
				// restore class loader
				swappableClassLoader.setClassLoader(origCL);
			}
			}
		}

	}

	static {
		// Runs once when the class loads and requires the Activator context; the Jython cache
		// directory goes under this bundle's state location.
		IPath stateLoc = Platform.getStateLocation(Activator.getContext().getBundle());
		System.setProperty("python.cachedir", stateLoc.append("cachedir").toOSString());
		// every new system state (each engine makes one) finds the Python library, site included,
		// inside the bundled Jython JAR
		System.setProperty("python.path", JythonUtils.getJythonJarPath().append("Lib").toOSString());
		
		// Must exist before setupSystemState runs, which appends it to path_hooks.
		studioAPIImporter = new PythonStudioAPIImporter();
		
		// global system state, used as fallback when an engine's own
		// system state cannot be obtained
		globalEngineSys = new PySystemState();
		setupSystemState(globalEngineSys);
		// The prepared global state becomes Jython's default, which is the state whose modules
		// resolveJython's module purge works on.
		Py.setSystemState(globalEngineSys);
		
		// Plain HashMap; wrapClass and findMostDerivedWrappedClass guard it by synchronizing on
		// the map itself.
		classWrappers = new HashMap<Pair<Class<?>,ClassLoader>, Class<?>>();
	}

	/**
	 * Appends the bundled Lib directory, "__pyclasspath__/Lib/", "__studioclasspath__" and the
	 * importer hook, once per system state.
	 */
	private static void setupSystemState(PySystemState sysState) {
		synchronized (LOCKING_OBJECT) {
		if (!sysStateSet.containsKey(sysState)) {
			sysState.setClassLoader(swappableClassLoader);
			// Without an Activator context the bundled Lib entry is skipped; an IOException is
			// logged and the other entries are still added.
			try {
				// add the Python library held in the bundled Jython JAR
				if (Activator.getContext() != null) {
				String path = BundleUtils.getBundleContentPath(Activator.getContext().getBundle(),
						new Path(JythonUtils.JYTHON_JAR), null).append("Lib").toOSString();
				sysState.path.add(path);
				}
			} catch (IOException e) {
				Activator.reporter.logError("Failed to add Lib path to Jython", e);
			}
			// workaround for appropriate sys.path settings
			sysState.path.add("__pyclasspath__/Lib/");
			
			// Python calls each path_hooks entry with path entries, so this marker entry gives the
			// importer a place to claim imports.
			sysState.path.add("__studioclasspath__");
			sysState.path_hooks.append(studioAPIImporter);
			sysStateSet.put(sysState, true);
		}
		}
	}

	/**
	 * Hashes by the held object's identity; equals is true only when passed that very object.
	 */
	static class IdentityObject {
		Object o;

		public IdentityObject(Object obj) {
			o = obj;
		}

		@Override
		public int hashCode() {
			return System.identityHashCode(o);
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == o) {
				return true;
			}
			return false;
		}
	}

	public PythonScript() {
		super();
	}

	public PythonScript(MDescriptor descriptor) {
		super(descriptor);
	}

	/**
	 * A fresh default configuration on each call; createEngine uses it when given null.
	 */
	@Override
	public IScriptEngineConfiguration createConfiguration() {
		return new BaseScriptEngineConfiguration();
	}
	
	@Override
	public ScriptEngine createEngine(IScriptEngineConfiguration configuration) throws CoreException {
		// The manager returns null when no engine named "python" is visible to this bundle's class
		// loader.
		ScriptEngine engine = scriptEngineManager.getEngineByName(ENGINE_PYTHON);
		if (engine == null) {
			throw Activator.reporter.newCoreException("support for script engine '" + ENGINE_PYTHON + "' is not installed");
		}

		if (configuration == null) configuration = createConfiguration();
		
		// using script context bundle could be subject to malicious behavior or
		// errors; however, it at least gives us some context bundle to use in
		// lieu of anything simpler: PythonScript.class.getClassLoader();
		Bundle contextBundle = configuration.getContextBundle();
		// Without a context bundle in the configuration, this plugin's own bundle is used.
		if (contextBundle == null) {
			contextBundle = Activator.getContext().getBundle();
		}
		// The parent is this bundle's loader, so Jython and plugin classes stay visible; the
		// context bundle is searched in addition.
		MultiBundleClassLoader classLoader = new MultiBundleClassLoader(PythonScript.class.getClassLoader());
		classLoader.registerClassLoader(contextBundle);
		return new PythonScriptEngine(engine, configuration, classLoader);
	}

	/**
	 * Two passes: drop Java packages and types from the default builtins, then evict modules from
	 * sys.modules whose location changed between the old and new path. Any exception is printed
	 * and ignored, so eval still runs.
	 */
	protected void resetJython(List<File> oldPath, List<File> newPath) {
		// towards getting the behavior in the JVM that we want, delete cached
		// Jython entires for any Java packages directly
		try {
			// The nested holder class is found by simple name and its static "builtins" field read
			// by reflection; if no such class exists, this pass does nothing.
			for (Class<?> klass : PySystemState.class.getDeclaredClasses()) {
				if (klass.getSimpleName().equals("DefaultBuiltinsHolder")) {
					Field field = klass.getDeclaredField("builtins");
					field.setAccessible(true);
					PyObject obj = (PyObject) field.get(null); // static
					// Keys are gathered first and deleted afterwards so the dictionary is not
					// changed while it is being iterated.
					List<PyObject> items = new ArrayList<PyObject>();
					for (PyObject iter = obj.__iter__(); ;) {
						PyObject item = iter.__iternext__();
						if (item == null) break;
						PyObject value = obj.__finditem__(item);
						if (value instanceof PyJavaPackage || value instanceof PyJavaType) {
							items.add(item);
						}
					}
					for (PyObject item : items) {
						obj.__delitem__(item);
					}
					break;
				}
			}
			// we cannot blow away entire modules as some contain class setup
			// for wrapped Java classes and deleting/re-invoking the setup is
			// painful and accidentally disruptive?
			List<PyObject> items = new ArrayList<PyObject>();
			// Works on the modules of Jython's default system state, which is the global state set
			// up in the static block.
			for (PyObject iter = Py.getSystemState().modules.__iter__(); ;) {
				PyObject key = iter.__iternext__();
				if (key == null) break;
				// The "Studio" module is evicted on every run.
				if (key.toString().equals("Studio")) {
					items.add(key);
					continue;
				}
				PyObject mod = Py.getSystemState().modules.__finditem__(key.toString());
				// Only Python modules with a __file__ are candidates; modules without one are
				// kept.
				if (mod != null && mod.getDict() != null && mod instanceof PyModule) {
					PyObject filenameO = ((PyModule) mod).__dict__.__finditem__("__file__");
					if (filenameO != null) {
						// keep the module only if it still resolves to the
						// same path entry under the new path list
						String modPath = ((PyModule) mod).__dict__.__finditem__("__name__").toString().replace('.', '/');
						String filename = filenameO.toString();
						// For module a.b.c with __file__ /p/a/b/c.py, findOnPath climbs three
						// parents to /p; the module is kept only if /p is on both the old and new
						// path.
						File oldDir = findOnPath(oldPath, modPath, filename);
						File newDir = findOnPath(newPath, modPath, filename);
						if (oldDir != null && newDir != null && oldDir.equals(newDir)) continue;
						items.add(key);
					}
				}
			}
			for (PyObject item : items) {
				Py.getSystemState().modules.__delitem__(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps existing directories in their original order; entries are turned into files by
	 * toString.
	 */
	public List<File> derivePathList(List<?> origPath) {
		List<File> files = new ArrayList<File>(origPath.size());
		for (Object obj : origPath.toArray()) {
			File dir = new File(obj.toString());
			if (!dir.exists()) continue;
			files.add(dir);
		}
		return files;
	}

	/**
	 * Climbs one parent per module name segment from the file, then compares with path entries
	 * using File.equals, so the strings must match without canonicalising.
	 */
	private File findOnPath(List<File> path, String modPath, String filename) {
		File file = new File(filename);
		IPath modP = new Path(modPath);
		for (int i = 0; i < modP.segmentCount(); ++i) {
			file = file.getParentFile();
		}
		for (File dir : path) {
			if (file.equals(dir)) return dir;
		}
		return null;
	}
	
	/**
	 * Null and Python objects pass through; if no wrapper class can be generated for the runtime
	 * class, the Java object is returned unchanged. A LinkageError while wrapping is logged and
	 * rethrown.
	 */
	@Override
	public Object wrapObject(Object obj) {
		if (obj == null || obj instanceof PyObject) return obj;
		
		Class<?> wrappedClass = wrapClass(obj.getClass());
		if (wrappedClass == null) return obj;
		
		try {
			obj = wrapPyObject(obj);
		} catch (LinkageError t) {
			Activator.reporter.logError("failed to wrap " + wrappedClass, t);
			throw t;
		}
		
		return obj;
	}

	/**
	 * Each element is wrapped recursively, so nested arrays become nested tuples.
	 */
	private PyObject wrapArray(Object[] arr) {
		List<PyObject> pyobjs = new ArrayList<PyObject>(arr.length);
		for (Object obj : arr) {
			pyobjs.add(Py.java2py(wrapObject(obj)));
		}
		return new PyTuple(pyobjs.toArray(new PyObject[pyobjs.size()]));
	}

	private Object[] unwrapArray(PyTuple tuple) {
		Object[] pyarr = tuple.getArray();
		Object[] arr = new Object[pyarr.length];
		for (int i = 0; i < pyarr.length; ++i) {
			arr[i] = unwrapObject(pyarr[i]);
		}
		return arr;
	}

	/**
	 * Any Collection, including a Set, becomes a Python list in its iteration order.
	 */
	private PyObject wrapList(Collection<?> list) {
		List<PyObject> pyobjs = new ArrayList<PyObject>(list.size());
		for (Object obj : list) {
			pyobjs.add(Py.java2py(wrapObject(obj)));
		}
		return new PyList(pyobjs.toArray(new PyObject[pyobjs.size()]));
	}
	
	private List<?> unwrapList(Collection<?> list) {
		List<Object> javaobjs = new ArrayList<Object>(list.size());
		for (Object obj : list) {
			javaobjs.add(unwrapObject(obj));
		}
		return javaobjs;
	}
	
	/**
	 * The LinkedHashMap keeps the source map's iteration order while the dictionary is built.
	 */
	private PyObject wrapMap(Map<?, ?> map) {
		Map<PyObject, PyObject> pyMap = new LinkedHashMap<PyObject, PyObject>(map.size());
		for (Map.Entry<?, ?> ent : map.entrySet()) {
			PyObject key = Py.java2py(wrapObject(ent.getKey()));
			PyObject value = Py.java2py(wrapObject(ent.getValue()));
			pyMap.put(key, value);
		}
		return new PyDictionary(pyMap);
	}
	
	private Map<?, ?> unwrapMap(Map<PyObject, PyObject> pymap) {
		Map<Object, Object> map = new LinkedHashMap<Object, Object>(pymap.size());
		for (Map.Entry<PyObject, PyObject> ent : pymap.entrySet()) {
			Object key = unwrapObject(ent.getKey());
			Object value = unwrapObject(ent.getValue());
			map.put(key, value);
		}
		return map;
	}
	
	/**
	 * Containers are checked before wrapper classes, so a collection becomes a Python list even if
	 * a wrapper class exists for its type.
	 */
	private PyObject wrapPyObject(Object obj) {
		// obj is not a PyObject
		
		if (obj instanceof Object[]) {
			obj = wrapArray((Object[]) obj);
		} else if (obj instanceof Collection) {
			obj = wrapList((Collection<?>) obj);
		} else if (obj instanceof Map) {
			obj = wrapMap((Map<?, ?>) obj);
		} else if (obj instanceof PyObjectDerived && ((PyObjectDerived) obj).isSequenceType()) {
			obj = wrapObject(unwrapObject(obj));
		} else if (obj != null) {
			// other objects are wrapped by the generated wrapper class of the
			// most derived wrapped class they are an instance of
			Class<?> wrappedClass = findMostDerivedWrappedClass(obj.getClass());
			if (wrappedClass != null && wrappedClass != PyObject.class) {
				try {
					// Generated wrappers must have a (PythonScript, Object) constructor; a failure
					// here is logged and turned into an IllegalStateException.
					return (PyObject) wrappedClass.getConstructor(PythonScript.class, Object.class).newInstance(this, obj);
				} catch (Exception e) {
					Activator.reporter.logError(
							"internal error: failed to wrap object "
									+ obj + " with " + wrappedClass);
					throw new IllegalStateException(e);
				}
			}
		}
		// Objects with no wrapper class fall back to Jython's default Java-to-Python conversion.
		return Py.java2py(obj);
	}

	/**
	 * Among cached classes from the same loader that are supertypes of klass, picks the most
	 * derived; with List and ArrayList cached, an ArrayList maps to ArrayList's wrapper. Returns
	 * null when nothing matches or the match is cached as a failure.
	 */
	private static Class<?> findMostDerivedWrappedClass(Class<?> klass) {
		Class<?> cand = null; 
		if (klass == null) {
			return null;
		}
		ClassLoader loader = klass.getClassLoader();
		synchronized (classWrappers) {
			for (Map.Entry<Pair<Class<?>, ClassLoader>, Class<?>> ent : classWrappers.entrySet()) {
				Class<?> candClass = ent.getKey().first;
				if (ObjectUtils.equals(loader, ent.getKey().second) && candClass.isAssignableFrom(klass)) {
					// Replaces the candidate only when the new class is a subtype of it.
					if (cand == null || cand.isAssignableFrom(candClass)) {
						cand = candClass;
						loader = ent.getKey().second;
					}
				}
			}

			return classWrappers.get(new Pair<Class<?>, ClassLoader>(cand, loader));
		}
	}

	/**
	 * Wrappers give back their Java object; tuples, lists and dictionaries become Object arrays,
	 * lists and maps with elements unwrapped recursively; other Python objects go through
	 * Py.tojava, and non-Python values pass through.
	 */
	@Override
	public Object unwrapObject(Object scriptObj) {
		if (scriptObj instanceof PyObject) {
			if (scriptObj instanceof PyObjectWrapper) {
				scriptObj = ((PyObjectWrapper) scriptObj).getWrapped();
			} else if (scriptObj instanceof PyTuple) {
				scriptObj = unwrapArray((PyTuple) scriptObj);
			} else if (scriptObj instanceof PyList) {
				scriptObj = unwrapList((PyList) scriptObj);
			} else if (scriptObj instanceof PyDictionary) {
				scriptObj = unwrapMap(((PyDictionary) scriptObj).getMap());
			} else {
				scriptObj = Py.tojava((PyObject) scriptObj, Object.class);
			}
		}
		return scriptObj;
	}

	/**
	 * Returns a callable Python object that invokes the found method on obj; keywords are ignored
	 * and the result is wrapped.
	 */
	@Override
	public Object wrapFunction(final Object obj, Class<?> klass, String name, Class<?> ... argTypes) throws ScriptException {
		final Method method = ClassUtils.findDeclaredMethod(klass, name, argTypes);
		if (method == null) {
			throw new ScriptException("could not find method " + name
					+ " in " + klass + ", superclasses, or interfaces");
		}
		method.setAccessible(true);
		return new PyObject() {
			private static final long serialVersionUID = 7335627065700338500L;
			@Override
			public org.python.core.PyObject __call__(PyObject[] args,
					String[] keywords) {
				try {
					// The Python arguments are passed as they are, one per parameter, without
					// unwrapping; checked exceptions from reflection are rethrown as
					// RuntimeException.
					Object res = method.invoke(obj, (Object[]) args);
					return (PyObject) PythonScript.this.wrapObject(res);
				} catch (RuntimeException t) {
					throw t;
				} catch (Throwable t) {
					throw new RuntimeException(t);
				}
			}
		};
	}

	@Override
	public Object invokeFunction(Object func, Object... args)
			throws ScriptException {
		if (!(func instanceof PyObject)) {
			throw new ScriptException("cannot invoke " + func + " as function");
		}
		// Each argument is wrapped before the call; the Python result is returned without
		// unwrapping.
		PyObject[] pyArgs = new PyObject[args.length];
		for (int i = 0; i < pyArgs.length; ++i) {
			pyArgs[i] = (PyObject) wrapObject(args[i]);
		}
		return ((PyObject) func).__call__(pyArgs);
	}

	@Override
	public String formatException(Throwable t) {
		if (t instanceof ScriptException &&
				t.getCause() instanceof PyException) {
			// A ScriptException caused by a Python error is replaced by that error so the dump
			// shows the Python traceback.
			t = t.getCause();
		}
		
		// The cause's text serves as the header to spot repeats; with no cause it stays empty and
		// that rule is skipped.
		String throwableHeader = "";
		if (t.getCause()!=null) throwableHeader = t.getCause().toString();
		
		List<String> considered = new ArrayList<String>();
		
		if (t instanceof SpecificScriptException &&
				((SpecificScriptException) t).getCode() == SpecificScriptException.Code.SYSTEM_EXIT) {
			// A SystemExit produces no error text.
			return null;
		}
		
		String exceptionDump = ExceptionUtils.exceptionToString(t);
		
		considered.addAll(Arrays.asList(exceptionDump.split("\r?\n")));
		
		List<String> statusInfo = new ArrayList<String>();
		dumpStatus(statusInfo, t);
		
		// Example: lines [traceback, frame, header, "", "Caused by: X"] set lastBlank to 3 at the
		// blank line and trimFrom to 3 at "Caused by:", so the last two lines are dropped.
		int lastBlank = -1;
		int trimFrom = -1;
		int prevThrowableHeaderIdx = -1;
		for (int idx = 0; idx < considered.size(); idx++) {
			String line = considered.get(idx);
			if (line.startsWith("Caused by: ")) {
				trimFrom = lastBlank >= 0 ? lastBlank : idx;
				break;
			}
			else if (!throwableHeader.isEmpty() && line.contains(throwableHeader)) {
				// A second occurrence of the header cuts from the line just before it; the first
				// occurrence is replaced by the bare header text.
				if (prevThrowableHeaderIdx>=0) {
					// We have a duplicate throwable header... so chop here
					trimFrom = idx-1;
					break;
				}
				prevThrowableHeaderIdx = idx;
				considered.set(idx, throwableHeader); // Replace
			}
			else if (line.trim().isEmpty()) lastBlank = idx;
		}

		// A cut at index 0 is not applied, so the output is never emptied; when text is cut, the
		// full throwable is logged and status lines are appended.
		if (trimFrom > 0) {
			Activator.reporter.logError("Python script hit Java exception (truncated in script output)", t);
			considered.subList(trimFrom, considered.size()).clear();
			considered.addAll(statusInfo);
		}
		
		return TextUtils.catenateStrings(considered, "\n");
	}

	/**
	 * Walks the cause chain from the outermost throwable, adding the simplified status lines of
	 * each CoreException in that order.
	 */
	private void dumpStatus(List<String> considered, Throwable t) {
		if (t == null) return;
		if (t instanceof CoreException) {
			CoreException ce = (CoreException)t;
			IStatus status = Activator.reporter.simplifyStatus(ce.getStatus());
			dumpStatus(considered, status);
		}
		dumpStatus(considered, t.getCause());
	}

	private void dumpStatus(List<String> considered, IStatus status) {
		String statusStr = StatusUtils.statusToString(status);
		String[] lines = statusStr.split("\r?\n");
		considered.addAll(Arrays.asList(lines));
	}

	public Class<?> wrapClass(Class<?> javaClass) {
		if (javaClass == null)
			return null;

		// Lookups and inserts happen under the map's lock so each (class, loader) pair is
		// generated at most once.
		synchronized (classWrappers) {
			ClassLoader loader = javaClass.getClassLoader();

			 // Check if we have the wrapping already
			Pair<Class<?>, ClassLoader> key = new Pair<>(javaClass, loader);
			Class<?> wrapped = null;
			if (!classWrappers.containsKey(key)) {
				PyObjectClassWrapperFactory wrapperFactory = PyObjectClassWrapperFactory.getInstanceFor(loader);
				try {
					wrapped = wrapperFactory.wrap(javaClass);
				} catch (Exception e) {
					Activator.reporter.logError("cannot wrap class " + javaClass, e);
				}
				// Stored even when null, so a class that fails to wrap is logged once and then
				// left as a plain Java object by wrapObject.
				classWrappers.put(key, wrapped);
			}
			else
			{
				wrapped = classWrappers.get(key);
			}
			return wrapped;
		}
	}

	@Override
	public void addContextBundle(ScriptEngineContext context, Bundle bundle) throws UnsupportedOperationException {
		// A null bundle is ignored; otherwise the bundle is added to the running engine's loader
		// and used by later class loads in that engine.
		if (bundle == null) return;
		if (!(context.getScript() instanceof PythonScript) || !(context.getEngine() instanceof PythonScriptEngine)) {
			throw new UnsupportedOperationException("unexpected script context");
		}
		((PythonScriptEngine) context.getEngine()).classLoader.
				registerClassLoader(bundle);
	}

	@Override
	public void disposeEngine(ScriptEngine engine) {
		// Disposes the API, removes the module listener and clears both binding scopes.
		ISLSScriptAPI api = (ISLSScriptAPI) engine.get("api");
		if (api != null) {
			api.dispose();
		}
		if (engine instanceof PythonScriptEngine) {
			ScriptModule.registry().removeListener(((PythonScriptEngine) engine).moduleLoaderListener);
		}
		// Engines from a ScriptEngineManager share its global bindings, so clearing GLOBAL_SCOPE
		// empties them for all engines from the shared manager.
		engine.getBindings(ScriptContext.ENGINE_SCOPE).clear();
		engine.getBindings(ScriptContext.GLOBAL_SCOPE).clear();
	}

	@Override
	public ISLSScriptAPI.Exception wrapCheckedException(Throwable t) {
		return new PythonScriptException(t);
	}

	@Override
	public ISLSScriptAPI.Exception wrapObjectAsCheckedException(Object obj) {
		return new PythonScriptException((PyObject)wrapObject(obj));
	}

	/**
	 * Lets callers take the same lock that eval holds so their work does not overlap a script run.
	 */
	@Override
	public Object[] getLockingObjects() {
		return new Object[] {LOCKING_OBJECT};
	}
		
}
