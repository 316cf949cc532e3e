package com.pelnelio.ide.internal.scripting.core.server;

import com.pelnelio.ide.internal.api.core.ExceptionUtils;
import com.pelnelio.ide.internal.api.core.InternalJSON;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.scripting.core.IScript;
import com.pelnelio.ide.internal.api.scripting.core.IScriptEngineConfiguration;
import com.pelnelio.ide.internal.api.scripting.core.Script;
import com.pelnelio.ide.internal.api.scripting.core.server.ScriptCommand;
import com.pelnelio.ide.internal.api.scripting.core.server.ScriptReply;
import com.pelnelio.ide.internal.scripting.core.Activator;
import com.pelnelio.ide.scripting.core.scripting.annotations.NoScript;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.script.ScriptEngine;
import javax.script.ScriptException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;

/**
 * Socket server that accepts commands from script clients and runs scripts on their behalf.
 */
@NoScript
public class ScriptServer {

	/** default port number for the script server */
	public static int DEFAULT_PORT = 57500;

	/** default port number for the broadcast socket */
	public static int DEFAULT_BROADCAST_PORT = 57599;

	/** time allowed for a command to be fully received before an error reply is sent to the client */
	protected static final long COMMAND_TIMEOUT = 5000; // 5 seconds

	/** Sender name for broadcasts */
	public static final String BROADCAST_SENDER = "Studio";

	/** Executes the main select() loop in a separate thread */
	private ScriptServerThread listenerThread;
	private ServerSocketChannel serverSocketChannel;

	private Thread broadcastThread;
	
	private ExecutorService threadPool;
	
	/**
	 * @param port port number on which to connect to Studio
	 * @throws IOException
	 */
	public ScriptServer(int port) throws IOException {
		
		// you have to get a ServerSocketChannel differently from a ServerSocket
		// (can't just configure a given ServerSocket to use an associated non-blocking ServerSocketChannel)
		serverSocketChannel = ServerSocketChannel.open();
		Activator.registerSocket(serverSocketChannel);

		// listen in non-blocking mode
		serverSocketChannel.configureBlocking(false);
		serverSocketChannel.socket().bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		
		threadPool = Executors.newFixedThreadPool(3);

		listenerThread = new ScriptServerThread(this, serverSocketChannel, port);
		listenerThread.setDaemon(true);
		listenerThread.start();
	}
	
	public void dispose() {
		threadPool.shutdown();
		if (broadcastThread != null) {
			broadcastThread.interrupt();
			try {
				broadcastThread.join(500);
			} catch (InterruptedException e) {
			}
			broadcastThread = null;
		}
		if (listenerThread != null) {
			listenerThread.interrupt();
			try {
				listenerThread.join(5000);
			} catch (InterruptedException e) {
			}
			listenerThread = null;
		}
		// immediately stop all script threads
		threadPool.shutdownNow();
	}

	// -----------------------------------------------------------------------

	/**
	 * Returns true if the server's socket is closed
	 * @return
	 */
	public boolean isClosed() {
		if (serverSocketChannel == null || serverSocketChannel.socket().isClosed())
			return true;
		return false;
	}

	// -----------------------------------------------------------------------

	public int getPort() {
		return serverSocketChannel.socket().getLocalPort();
	}

	// -----------------------------------------------------------------------

	/**
	 * @param command command for which the exception occurred, or null otherwise
	 * @param message human readable message, or null to use exception message
	 * @param cause exception, or null
	 * @return an "exception" element for a reply, with key/value pairs:
	 * message, stackTrace, command
	 */
	public static Map<String, Object> createException(ScriptCommand command, String message, Throwable cause) {
		Map<String, Object> exc = new HashMap<String, Object>(1);
		exc.put("message", (message != null) ? message : cause.getMessage());
		if (command != null)
			exc.put("command", command.getFullText());
		if (cause != null)
			exc.put("stackTrace", ExceptionUtils.exceptionToString(cause));
		return exc;
	}

	/**
	 * Creates a reply containing an error in an "exception" element
	 * @param command
	 * @param message optional supplemental message that will be placed in the exception
	 * @return
	 */
	public static ScriptReply createErrorReply(ScriptCommand command, String message) {
		Map<String, Object> err = new HashMap<String, Object>(1);
		Map<String, Object> exc = createException(command, (message != null) ? message : "<unknown error>", null);
		err.put("exception", exc);
		return new ScriptReply((command != null) ? command.getToken() : null, err);
	}

	/**
	 * Creates a reply containing an error in an "exception" element
	 * @param command
	 * @param message optional supplemental message that will be placed in the exception
	 * @param cause
	 * @return
	 */
	public static ScriptReply createErrorReply(ScriptCommand command, String message, Throwable cause) {
		Map<String, Object> err = new HashMap<String, Object>(1);
		Map<String, Object> exc = createException(command, message, cause);
		err.put("exception", exc);
		return new ScriptReply(command.getToken(), err);
	}

	/**
	 * Executes one command. Called by the scripting server in a simple sequential loop, so each command
	 * should return as fast as possible unless a background thread is started.  
	 * @param info
	 * @param command
	 * @return a reply, or null if no reply is to be sent, or throws ScriptReplyException with a reply object
	 * if a reply is to be sent
	 */
	public ScriptReply executeCommand(ScriptClientInfo info, ScriptCommand command) throws ScriptReplyException, IOException {
		if ("disconnect".equals(command.getCommand())) {
			throw new OperationCanceledException();
		} else if ("registerClient".equals(command.getCommand())) {
			try {
				doRegisterClientCommand(info, command);
				return null;
			} catch (ScriptReplyException e) {
				return e.getReply();
			}
		} else if ("findClient".equals(command.getCommand())) {
			try {
				doFindClientCommand(info, command);
				return null;
			} catch (ScriptReplyException e) {
				return e.getReply();
			}
		} else if ("runScript".equals(command.getCommand())) {
			try {
				doRunScriptCommand(info, command);
				return null;
			} catch (ScriptReplyException e) {
				return e.getReply();
			}
		} else {
			// return an immediate error for an unsupported command
			return createErrorReply(command, "unsupported command");
		}
	}

	// -----------------------------------------------------------------------
	// Client Commands
	// -----------------------------------------------------------------------
	
	/**
	 * Reads a client command from the given client.
	 * On success, the command is removed from the client info's buffer.
	 * Do not call this unless you are pretty sure a complete command will be read!
	 * ASCII BS characters are preprocessed. 
	 * @param info
	 * @return a command, or null to keep reading later
	 * @throws IOException on read error
	 */
	public static ScriptCommand readCommand(ScriptClientInfo info) throws IOException {
		ByteBuffer buffer = info.commandBuffer;
		StringBuilder full = new StringBuilder(); // full text of the command, including token and name
		String token = null;
		String command = null;
		String args = null;
		StringBuilder sb = new StringBuilder(); // temporary string builder
	
		info.lastCommandReceived = System.currentTimeMillis();
		int pos = buffer.position();
		buffer.flip();
		
		// the bytes up to a newline or NUL are decoded together, so a multibyte character stays whole
		int end = 0;
		while (end < buffer.limit() && buffer.get(end) != '\n' && buffer.get(end) != 0)
			end++;
		if (end == buffer.limit()) {
			buffer.position(pos);
			buffer.limit(buffer.capacity());
			return null;
		}
		byte[] bytes = new byte[end];
		buffer.get(bytes);
		buffer.get(); // the newline or NUL
		String text = new String(bytes);

		// process the text, handling backspaces
		for (int i = 0; i < text.length(); i++) {
			int ch = text.charAt(i);
			if (ch == '\b') {
				// delete a character just read
				if (full.length() > 0)
					full.setLength(full.length()-1);
				if (sb.length() > 0)
					sb.setLength(sb.length()-1);
				continue;
			}
			full.append((char)ch);
			if (ch == ' ') {
				if (token == null) {
					token = sb.toString();
					sb.setLength(0);
				} else if (command == null) {
					command = sb.toString();
					sb.setLength(0);
				} else
					sb.append((char)ch);
			} else {
				sb.append((char)ch);
			}
		}
		// signal that we have a complete command
		info.lastCommandReceived = 0;

		// check each piece of the command
		if (command == null) {
			command = sb.toString().trim();
			args = "";
		} else
			args = sb.toString().trim();
		
		if (!info.commandBuffer.hasRemaining())
			info.commandBuffer.clear();
		else
			info.commandBuffer.compact();
		
		if (token == null && args.length() == 0)
			return null; // ignore empty command

		// parse the args
		Object object = null;
		if (args.length() > 0) {
			InternalJSON json = new InternalJSON(null);
			object = json.parseOne(args);
		}
		if (object == null)
			object = Collections.emptyMap();
		else if (!(object instanceof Map)) {
			throw new IOException("invalid packet syntax: expected <token> <name> {<args>}, got "+full);
		}

		// return the new command
		return new ScriptCommand(full.toString(), token, command, (Map<String,Object>)object);
	}
	
	/**
	 * Writes a reply to the client info's reply buffer
	 * @param replyBuffer
	 * @param reply
	 * @throws IOException
	 */
	public static void writeReply(ByteBuffer replyBuffer, ScriptReply reply) throws IOException {
		// error replies for unparsable commands have no token
		String token = reply.getToken();
		replyBuffer.put((token != null ? token : "").getBytes());
		replyBuffer.put((byte)' ');
		InternalJSON json = new InternalJSON(null);
		String args = json.toJSON(reply.getArgs());
		replyBuffer.put(args.getBytes());
		replyBuffer.put((byte)0);
	}
	
	// -----------------------------------------------------------------------
	
	private void doRegisterClientCommand(ScriptClientInfo info, ScriptCommand command) throws ScriptReplyException, IOException {
		Map<String, Object> args = command.getArgs();
		String id = (String)args.get("id");
		if (id == null) {
			throw new ScriptReplyException(createErrorReply(command, "no 'id' provided"));
		}
		
		listenerThread.registerClient(id, info);
		
		writeReply(info.replyBuffer, new ScriptReply(command.getToken(), Collections.<String,Object>emptyMap()));
	}

	private void doFindClientCommand(ScriptClientInfo info, ScriptCommand command) throws ScriptReplyException, IOException {
		Map<String, Object> args = command.getArgs();
		String id = (String)args.get("id");
		if (id == null) {
			throw new ScriptReplyException(createErrorReply(command, "no 'id' provided"));
		}
		
		ScriptClientInfo exist = listenerThread.findClient(id);
		writeReply(info.replyBuffer, new ScriptReply(command.getToken(),
				Collections.singletonMap("registered", exist != null)));
	}
	
	/**
	 * Runs a script on the server
	 * @param info
	 * @param command
	 * @throws ScriptReplyException on error
	 */
	private void doRunScriptCommand(ScriptClientInfo info, ScriptCommand command) throws ScriptReplyException {
		Map<String, Object> args = command.getArgs();
		IScript script = null;

		String scriptPathStr = (String)args.get("scriptPath");
		IPath scriptPath = null;
		String scriptText = null;
		String scriptLanguage = (String)args.get("language");
		scriptText = (String)args.get("scriptText");
		try {
			if (!TextUtils.isEmpty(scriptPathStr)) {
				scriptPath = new Path(scriptPathStr);
			} else if (!TextUtils.isEmpty(scriptText)) {
				if (TextUtils.isEmpty(scriptLanguage))
					throw new ScriptReplyException(createErrorReply(command, "'scriptText' supplied but no 'language'"));
			} else {
				throw new ScriptReplyException(createErrorReply(command, "neither 'scriptPath' nor 'scriptText' provided"));
			}
	
			script = Script.registry().getScriptByPathOrLanguage(scriptPath, scriptLanguage);
			
		} catch (CoreException e) {
			throw new ScriptReplyException(createErrorReply(command, null, e));
		}

		IScriptEngineConfiguration config = script.createConfiguration();
		config.setScriptFilePath(scriptPath);

		String[] scriptArgStrs = convertObjectToStringList(command, args, "arguments");
		if (scriptArgStrs != null)
			config.setScriptArguments(scriptArgStrs);

		String[] libPathStrs = convertObjectToStringList(command, args, "libPaths");
		if (libPathStrs != null) {
			IPath[] libPaths = new IPath[libPathStrs.length];
			for (int i = 0; i < libPaths.length; i++) {
				libPaths[i] = new Path(libPathStrs[i]);
			}
			config.setUserLibraryPaths(libPaths);
		}
		
		String cwdStr = (String)args.get("cwd");
		if (!TextUtils.isEmpty(cwdStr))
			config.setWorkingDirectory(new Path(cwdStr));
		
		Map<String, Object> setVariables = convertObjectToStringToObjectMap(command, args, "setVariables");
		String[] returnVariables = convertObjectToStringList(command, args, "returnVariables");
		
		// whether running asynchronously
		boolean sync = true; // default
		Object syncObj = args.get("sync");
		if (syncObj != null)
			sync = Boolean.valueOf(syncObj.toString());
		
		ScriptEngine engine = null;
		try {
			engine = script.createEngine(config);
		} catch (CoreException e) {
			throw new ScriptReplyException(createErrorReply(command, null, e));
		}
		
		invokeScript(info, command, script, engine, sync, scriptPath, scriptText, setVariables, returnVariables);
		
	}

	/**
	 * Executes the script, either on the calling thread or on the thread pool
	 * @param info
	 * @param command
	 * @param script
	 * @param engine
	 * @param scriptPath if not null, the scriptPath is wrapped in a reader for evaluation; else scriptText is evaluated.  
	 * @param scriptText
	 * @param setVariables
	 * @param returnVariables
	 * @throws ScriptReplyException
	 */
	private void invokeScript(final ScriptClientInfo info, final ScriptCommand command, final IScript script, final ScriptEngine engine,
			boolean sync, IPath scriptPath, final String scriptText, Map<String, Object> setVariables, final String[] returnVariables) throws ScriptReplyException {
		if (setVariables != null) {
			// set each variable in the engine
			for (Map.Entry<String, Object> ent : setVariables.entrySet()) {
				engine.put(ent.getKey(), script.wrapObject(ent.getValue()));
			}
		}

		Reader reader = null;
		if (scriptPath != null) {
			try {
				reader = new FileReader(scriptPath.toFile());
			} catch (FileNotFoundException e) {
				throw new ScriptReplyException(createErrorReply(command, null, e));
			}
		}
		
		if (sync) {
			// just run it synchronously: this blocks the server until the script finishes
			doInvokeScript(info, command, script, engine, scriptText, returnVariables, reader);
		} else {
			// translate the command info and script info into a runnable
			final Reader asyncReader = reader;
			Runnable runnable = new Runnable() { public void run() {
				doInvokeScript(info, command, script, engine, scriptText, returnVariables, asyncReader);
			}};

			// queue up the command to run asynchronously
			threadPool.submit(runnable);
		}
	}
	
	/**
	 * Executes the script and queues a reply for the client.
	 * This should be the only place that the engine is evaluated unless the engine is being shared
	 * between different commands.
	 */
	protected void doInvokeScript(ScriptClientInfo info, ScriptCommand command, IScript script, ScriptEngine engine,
			String scriptText, String[] returnVariables, Reader reader) {
		Map<String, Object> replyArgs = new HashMap<String, Object>();
		Map<String, Object> retVars = new HashMap<String, Object>();
		replyArgs.put("returnVariables", retVars);
		
		try {
			// run the script
			if (reader != null)
				engine.eval(reader);
			else
				engine.eval(scriptText);
			
			// grab return variables (note: any failure here will keep the reply from being sent)
			gatherReplyArgs(script, engine, returnVariables, retVars);
			
		} catch (ScriptException e) {
			gatherReplyArgs(script, engine, returnVariables, retVars);
			replyArgs.put("exception", createException(command, null, e));
		} catch (Throwable cause) {
			// note: expected exceptions should mostly be ScriptException wrapping - only pojo-related things should show here
			gatherReplyArgs(script, engine, returnVariables, retVars);
			replyArgs.put("exception", createException(command, "script threw an abnormal exception", cause));
		} finally {
			// help clean up the resources used for the backing script process
			script.disposeEngine(engine);
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}

		// queue up a reply
		ScriptReply reply = new ScriptReply(command.getToken(), replyArgs);
		try {
			writeReply(info.replyBuffer, reply);
		} catch (IOException e) {
			Activator.reporter.logError("reply failed: " + reply, e);
		}
	}
	
	private void gatherReplyArgs(IScript script, ScriptEngine engine, String[] returnVariables, Map<String, Object> replyArgs) {
		if (returnVariables == null)
			return;
		for (String retVar : returnVariables) {
			replyArgs.put(retVar, script.unwrapObject(engine.get(retVar)));
		}		
	}

	/**
	 * @param command this is here for error reporting
	 * @param args arguments to this command
	 * @param argKey key within args that contains a List (of any type, objects will be toString()-ed)
	 * @return
	 * @throws ScriptReplyException
	 */
	private String[] convertObjectToStringList(ScriptCommand command, Map<String, Object> args, String argKey) throws ScriptReplyException {
		try {
			Collection<?> coll = (Collection<?>)args.get(argKey);
			if (coll == null)
				return null;
			String[] strs = new String[coll.size()];
			int idx = 0;
			for (Object obj : coll) {
				strs[idx++] = obj.toString(); // shouldn't have to throw an exception if it fails, toString() always returns something
			}
			return strs;
		} catch (NullPointerException e) {
			throw new ScriptReplyException(createErrorReply(command, "'"+argKey+"' contains a null value"));
		} catch (ClassCastException e) {
			throw new ScriptReplyException(createErrorReply(command, "'"+argKey+"' is not a list or does not contain strings", e));
		}
	}

	/**
	 * @param command this is here for error reporting
	 * @param args arguments to this command
	 * @param argKey key within args that contains a map with String keys and values that are converted by the engine
	 * @return a map of String names to engine-defined objects
	 * @throws ScriptReplyException
	 */
	private Map<String, Object> convertObjectToStringToObjectMap(ScriptCommand command, Map<String, Object> args, String argKey) throws ScriptReplyException {
		try {
			Map<String, Object> map = (Map<String,Object>)args.get(argKey);
			if (map == null)
				return null;
			map.keySet().toArray(new String[map.size()]); // ArrayStoreException if any keys are not Strings
			return map;
		} catch (ArrayStoreException e) {
			throw new ScriptReplyException(createErrorReply(command, "'"+argKey+"' has a non-string variable", e));
		} catch (NullPointerException e) {
			throw new ScriptReplyException(createErrorReply(command, "'"+argKey+"' contains a null value"));
		} catch (ClassCastException e) {
			throw new ScriptReplyException(createErrorReply(command, "'"+argKey+"' is not a map", e));
		}
	}

	
	/**
	 * @return user IDs of "registered" clients - note that the list may change at any time asynchronously
	 */
	public Collection<String> getRegisteredClients() {
		return listenerThread.getRegisteredClients();

	}
}
