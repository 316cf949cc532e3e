/*
 * Names the commands, plus the keys of the JSON argument and reply maps, that ScriptClient and the
 * script server exchange.
 */
package com.pelnelio.ide.internal.api.scripting.core.server;

public class ScriptServerConstants
{
   // Server -> Client
   public static final String BROADCAST_KEY_PORT = "port";
   /**
    * BROADCAST_KEY_PORT holds the same "port" key that ScriptServerUtils.detectScriptServer puts
    * in its result map and ScriptClient.connect reads.
    */
   public static final String BROADCAST_KEY_INSTALL_PATH = "installPath";

   // Client -> Server common to all requests
   public static final String COMMAND_DISCONNECT = "disconnect";

   // Client -> Server
   public static final String COMMAND_REGISTER_CLIENT = "registerClient";
   public static final String COMMAND_FIND_CLIENT = "findClient";

   public static final String COMMAND_RUN_SCRIPT = "runScript";

   public static final String REPLY_ARG_EXCEPTION = "exception";
   public static final String EXCEPTION_ARG_COMMAND = "command";
   public static final String EXCEPTION_ARG_MESSAGE = "message";
   public static final String EXCEPTION_ARG_STACK_TRACE = "stackTrace";

   // Client -> Server COMMAND_REGISTER_CLIENT arguments
   public static final String REGISTER_CLIENT_ARG_ID = "id";

   // Client -> Server COMMAND_FIND_CLIENT arguments
   public static final String FIND_CLIENT_ARG_ID = "id";

   /**
    * The findClient request uses "id", the same key string as registerClient, and this key is read
    * from its reply.
    */
   public static final String FIND_CLIENT_REPLY_REGISTERED = "registered";

   // Client -> Server COMMAND_RUN_SCRIPT arguments 
   public static final String RUNSCRIPT_ARG_SCRIPT_PATH = "scriptPath";
   public static final String RUNSCRIPT_ARG_SCRIPT_TEXT = "scriptText";
   public static final String RUNSCRIPT_ARG_LANGUAGE = "language";
   public static final String RUNSCRIPT_ARG_ARGUMENTS = "arguments";
   public static final String RUNSCRIPT_ARG_CWD = "cwd";
   public static final String RUNSCRIPT_ARG_LIB_PATHS = "libPaths";
   public static final String RUNSCRIPT_ARG_SYNC = "sync";
   public static final String RUNSCRIPT_ARG_SET_VARIABLES = "setVariables";
   /**
    * Same string as RUNSCRIPT_REPLY_RETURN_VARIABLES, so a runScript request and its reply use one
    * key.
    */
   public static final String RUNSCRIPT_ARG_RETURN_VARIABLES = "returnVariables";

   // Client -> Server COMMAND_RUN_SCRIPT reply data
   public static final String RUNSCRIPT_REPLY_RETURN_VARIABLES = "returnVariables";
}
