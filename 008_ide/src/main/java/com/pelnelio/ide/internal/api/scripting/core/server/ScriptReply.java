package com.pelnelio.ide.internal.api.scripting.core.server;

import java.util.Map;

/**
 * A reply of the script server: the token of the command it answers and its arguments.
 */
public class ScriptReply
{
    private String token;
    private Map<String, Object> args;

    /**
     * @param token the token of the command replied to; null for a command that could not be parsed
     * @param args the reply arguments
     */
    public ScriptReply(String token, Map<String, Object> args)
    {
        this.token = token;
        this.args = args;
    }

    public String getToken()
    {
        return this.token;
    }

    public Map<String, Object> getArgs()
    {
        return this.args;
    }

    @Override
    public String toString()
    {
        return this.token + " " + this.args;
    }
}
