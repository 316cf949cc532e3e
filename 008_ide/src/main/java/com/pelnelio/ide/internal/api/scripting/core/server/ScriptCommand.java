package com.pelnelio.ide.internal.api.scripting.core.server;

import java.util.Collections;
import java.util.Map;

/**
 * One command of the script server line protocol: "&lt;token&gt; &lt;command&gt; &lt;JSON arguments&gt;".
 */
public class ScriptCommand
{
    private String fullText;
    private String token;
    private String command;
    private Map<String, Object> args;

    /**
     * @param fullText the text the command was read from, kept for error reports
     * @param token the client's token, echoed in the reply
     * @param command the command name
     * @param args the arguments, or null for none
     */
    public ScriptCommand(String fullText, String token, String command, Map<String, Object> args)
    {
        this.fullText = fullText;
        this.token = token;
        this.command = command;
        this.args = (args != null) ? args : Collections.<String, Object>emptyMap();
    }

    public ScriptCommand(String token, String command, Map<String, Object> args)
    {
        this(null, token, command, args);
    }

    public String getFullText()
    {
        return this.fullText;
    }

    public String getToken()
    {
        return this.token;
    }

    public String getCommand()
    {
        return this.command;
    }

    public Map<String, Object> getArgs()
    {
        return this.args;
    }

    @Override
    public String toString()
    {
        return (this.fullText != null) ? this.fullText : this.token + ' ' + this.command + ' ' + this.args;
    }
}
