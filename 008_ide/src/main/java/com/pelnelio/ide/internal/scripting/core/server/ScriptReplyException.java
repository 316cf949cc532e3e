package com.pelnelio.ide.internal.scripting.core.server;

import com.pelnelio.ide.internal.api.scripting.core.server.ScriptReply;

import java.util.Map;

/**
 * An exception-based class carrying the ScriptReply structured error to be pushed back to the originator.
 *
 */
public class ScriptReplyException extends Exception
{
	/**
	 * Fixed so the serialized form stays stable; change it only if the fields change incompatibly.
	 */
	private static final long serialVersionUID = -2768160008870667436L;

	/**
	 * Reply to be sent back to the command originator
	 */
	private ScriptReply reply;
	
	/**
	 * Construct with a reply already defined
	 * @param reply the reply to carry
	 */
	public ScriptReplyException(ScriptReply reply)
	{
		// The reply must not be null. Its toString() becomes the exception message.
		super(reply.toString());
		this.reply = reply;
	}

	/**
	 * Construct a ScriptReplyException with a reply section code and reply argument mapping to synthesize
	 * a ScriptReply suitable for pushing back to the originator.
	 * @param code the reply code
	 * @param args the reply arguments
	 */
	public ScriptReplyException(String code, Map<String, Object> args)
	{
		// Builds the reply from a code and arguments; the reply's toString() then supplies the
		// message.
		this(new ScriptReply(code,args));
	}
	
	/**
	 * Return ScriptReply object to be pushed to originator of the command
	 * @return the carried reply
	 */
	public ScriptReply getReply()
	{
		// The same reply instance given at construction.
		return this.reply;
	}
}
