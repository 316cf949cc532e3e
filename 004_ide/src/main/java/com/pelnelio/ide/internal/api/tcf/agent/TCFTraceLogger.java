/*
 * Writes a text log of TCF channel traffic to siagent_traffic.txt. The log goes in the directory
 * named by the SIAGENT_TRAFFIC_LOG environment variable or, when that variable is unset, the
 * folder of the agent executable. started() opens one writer shared by every instance under a
 * class lock, and registers the logger as a trace listener only once that writer exists.
 * onMessageSent and onMessageReceived then format each message behind a channel id and session
 * label. A restricted outgoing command records its token so that the payload of the matching
 * incoming message is masked as "...". Writes are flushed at most every ten seconds unless forced
 * on stop, death or channel close.
 */
package com.pelnelio.ide.internal.api.tcf.agent;

import com.ember.workbench.util.Time;
import com.pelnelio.ide.internal.api.core.DevModeUtils;
import com.pelnelio.ide.internal.api.core.DevUtils;
import com.pelnelio.ide.internal.tcf.agent.Activator;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.tcf.core.AbstractChannel;
import org.eclipse.tcf.protocol.IChannel;

public class TCFTraceLogger implements AbstractChannel.TraceListener, IDeviceAgentChannelListener {
    /**
     * Cap on payload bytes printed per message; longer payloads end with "...".
     */
    protected static final int MAX_DATA         = 1000;
    /**
     * Minimum number of milliseconds between unforced flushes in ensureFlushed.
     */
    protected static final int FLUSH_INTERVAL   = 10000;
    private static final String ENV_TRAFFIC_LOG = "SIAGENT_TRAFFIC_LOG";

    /**
     * Set in started() under the class lock. Once non-null it is reused by every logger; while it
     * is null, each started() call tries to open it again.
     */
    private static Writer tcfLogWriter = null;

    /**
     * Taken from the static counter before the constructor body increments it, so the first logger
     * gets 0, the second 1, and so on.
     */
    private int channelId = channelCount;
    private String sessionLabel;
    protected static int channelCount = 0;

    // Token of the last restricted request sent; the data of its response is not logged
    private int lastRestrictedRequest;
    /**
     * Maps a service name to the command names whose payloads are masked; filled in the
     * constructor.
     */
    private Map<String, Set<String>> restrictedCommands;

    /**
     * Per instance, although the writer it gates is shared, so each logger flushes on its own
     * ten-second schedule.
     */
    protected long lastFlushTime;

    /**
     * An unset variable (null) enables logging and only an empty value disables it; any other
     * value is used as the log directory.
     */
    private static boolean isEnabled(String log_env) {
        if (log_env != null) {
            if (log_env.isEmpty())
                return false;
        }
        return true;
    }

    @SuppressWarnings("unused")
    public static boolean isEnabled() {
        return isEnabled(System.getenv(ENV_TRAFFIC_LOG));
    }

    /**
     * Returns null when logging is disabled or when the executable path could not be resolved.
     * With the variable unset, an executable at a/b/siagent gives the directory a/b.
     */
    public static IPath getTCFLogPath() {
        String log_env = System.getenv(ENV_TRAFFIC_LOG);
        if (!isEnabled(log_env)) {
            return null;
        }

        IPath path = null;
        if (log_env == null) {
            try {
                IPath executable = SiAgentLauncher.INSTANCE.createProcessLauncher().getLaunchParameters().getExecutable();
                path = executable.removeLastSegments(1);
            } catch (CoreException e) {
                // The error is logged and null is returned, so started() registers no listener.
                Activator.reporter.logError("Error creating siagent traffic log path", e);
            }
        } else {
            path = new Path(log_env);
        }
        return path;
    }

    /**
     * Opens the file as UTF-8 through FileOutputStream, which replaces any existing contents.
     * Returns null after logging if the file cannot be opened.
     */
    private static Writer openWriter(IPath path) {
        Writer writer = null;
        try {
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path.toOSString()), "utf-8")); //$NON-NLS-1$
        } catch (UnsupportedEncodingException e) {
            Activator.reporter.logException(e);
        } catch (FileNotFoundException e) {
            Activator.reporter.logError("Could not open agent traffic file", e);
        }

        return writer;
    }

    /**
     * The channel id is already assigned by the field initializer; the body sets up the fixed
     * services and commands whose payloads are hidden from the log.
     */
    @SuppressWarnings("AccessStaticViaInstance")
    public TCFTraceLogger(String sessionLabel) {
        channelCount++;
        this.sessionLabel = sessionLabel;
        // -1 means no restricted request has been sent yet.
        this.lastRestrictedRequest = -1;
        this.lastFlushTime = System.currentTimeMillis();

        restrictedCommands = new HashMap<String, Set<String>>();

        addRestrictedCommands("EnergyProfiler", //$NON-NLS-1$
                "getAEMCapabilities", "getAEMHistoricalData", "getAEMCurrentData", "getAEMNewData", "getAEMCounter",  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
                "AEM_getSamples", "AEM_getRawSamples", "AEM_getNewSamples"); //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$

        addRestrictedCommands("Memory", "get", "set"); //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$
        addRestrictedCommands("FileSystem", "read", "write"); //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$
    }

    /**
     * Replaces any set already registered for the same service rather than merging with it.
     */
    protected void addRestrictedCommands(String service, String... commands) {
        restrictedCommands.put(service, new HashSet<String>(Arrays.asList(commands)));
    }

    /**
     * Services that are not in the map always yield false.
     */
    protected boolean isRestricted(String service, String command) {
        if (!restrictedCommands.containsKey(service))
            return false;


        return restrictedCommands.get(service).contains(command);
    }

    @Override
    public void started(IChannel channel, ICompletion completion) {
        // Every path, including the early returns, reaches the finally block, so the completion is
        // decremented once per call.
        try {
            if (channel == null || DevModeUtils.isJUnitRunning())
                return;

            if (channel instanceof AbstractChannel) {
                        IPath path = getTCFLogPath();
                        if (path != null) {
                            // The class lock makes concurrent channel starts open the shared
                            // writer only once.
                            synchronized (TCFTraceLogger.class) {
                                if (tcfLogWriter == null) {
                                    if (DevUtils.isPlatformPDELaunch()) {
                                        System.err.println("*** TCF logs are at: " + path.toOSString());
                                    }
                                    tcfLogWriter = openWriter(path.append("siagent_traffic.txt"));
                                }

                                // Opening failed, so return without registering. The message
                                // callbacks write without checking for null and rely on being
                                // reached only when a writer exists.
                                if (tcfLogWriter == null) {
                                    return;
                                }
                            }
                            ((AbstractChannel) channel).addTraceListener(this);
                        }
            }
        } finally {
            completion.decrement();
        }
    }

    @Override
    public void stopping(ICompletion completion) {
        // Nothing is released here; the completion is only decremented.
        completion.decrement();
    }

    @Override
    public void stopped() {
        // Forces a flush regardless of the ten-second interval.
        ensureFlushed(true);
    }

    @Override
    public void died(IChannel channel, Throwable error) {
        ensureFlushed(true);
    }

    /**
     * Does nothing without a writer. An unforced call flushes only once FLUSH_INTERVAL has passed:
     * with the last flush at t=0, a message at 4000 ms is skipped, and one at 12000 ms flushes and
     * resets the clock.
     */
    protected void ensureFlushed(boolean force) {
        if (tcfLogWriter == null)
            return;

        long curTime = System.currentTimeMillis();
        if ((curTime - lastFlushTime) < FLUSH_INTERVAL && !force)
            return;

        try {
            tcfLogWriter.flush();
            lastFlushTime = System.currentTimeMillis();
        } catch (IOException e) {
            Activator.reporter.logError("Could not write to traffic log", e);  //$NON-NLS-1$
        }
    }

    @Override
    public void onMessageReceived(char type, String token, String service, String name, byte[] data) {
        if (name != null && name.contains("HeartBeat")) // Ignore heart beats
            return;

        if (token == null && (type == 'R' || type == 'C')) // Ignore results and commands without a token
            return;

        // Flushes lines buffered earlier if the interval has passed, before this one is added.
        ensureFlushed(false);
        StringBuffer bf = createIdPrependedStringBuffer();

        try {
            // Each line reads: channel id, session label, timestamp, "Inp:", type, then the
            // optional token, service, name and payload, separated by spaces.
            bf.append(timestamp() + " Inp: ");  //$NON-NLS-1$
            bf.append(type);
            if (token != null) {
                bf.append(' ');
                bf.append(token);
            }

            if (service != null) {
                bf.append(' ');
                bf.append(service);
            }

            if (name != null) {
                bf.append(' ');
                bf.append(name);
            }

            // The payload is masked if this message is itself a restricted command, or if its
            // token matches the last restricted request sent, which covers the response to that
            // request. Token-less messages are never masked.
            boolean restricted = false;
            if (token != null) {
                // Tokens are parsed as decimal integers so they can be compared with the int
                // stored by onMessageSent.
                int requestToken = Integer.parseInt(token);
                restricted = (isRestricted(service, name) || requestToken ==  lastRestrictedRequest);
            }

            bufferData(data, bf, restricted);
            tcfLogWriter.write(bf.toString());
        } catch (UnsupportedEncodingException e) {
            Activator.reporter.logException(e);
        } catch (IOException e) {
            Activator.reporter.logError("Could not write to traffic log", e);  //$NON-NLS-1$
        }
    }

    /**
     * Appends the payload as space-separated UTF-8 segments split at zero bytes, reading at most
     * MAX_DATA bytes, then a newline. For example, the bytes 'a',0,'b',0 give " a b\n".
     */
    public void bufferData(byte[] data, StringBuffer bf, boolean restricted) throws UnsupportedEncodingException {
        if (data != null && !restricted) {
            // Output stops at byte 1000, even inside a segment. For example, 1500 bytes with no
            // zero print the first 1000, then "...".
            for (int i = 0; i < (data.length < MAX_DATA ? data.length : MAX_DATA);) {
                int j = i;
                while (j < (data.length < MAX_DATA ? data.length : MAX_DATA) && data[j] != 0)
                    j++;

                bf.append(' ');
                bf.append(new String(data, i, j - i, "UTF8"));  //$NON-NLS-1$
                // Steps over the zero that ended the segment. The j < data.length check covers a
                // segment that ran to the end of the data.
                if (j < data.length && data[j] == 0)
                    j++;

                i = j;
            }
            if (data.length > MAX_DATA)
                bf.append("...");  //$NON-NLS-1$
        } else if (restricted) {
            bf.append("...");  //$NON-NLS-1$
        }
        bf.append('\n');
    }

    /**
     * Every log line starts with this prefix, which tells which logger, and so which channel,
     * wrote it.
     */
    private StringBuffer createIdPrependedStringBuffer() {
        StringBuffer bf = new StringBuffer();
        bf.append(channelId);
        bf.append(' ');
        bf.append(sessionLabel);
        bf.append(' ');
        return bf;
    }

    private String timestamp() {
        return "Time(ms): " + Time.formatMillisecondDayTime(System.currentTimeMillis());
    }

    @Override
    public void onMessageSent(char type, String token, String service, String name, byte[] data) {
        if (name != null && name.contains("HeartBeat")) // Ignore heart beats
            return;

        if (token == null && (type == 'R' || type == 'C')) // Ignore results and commands without a token
            return;

        ensureFlushed(false);
        StringBuffer bf = createIdPrependedStringBuffer();

        try {
            // Same line layout as received messages, marked "Out:" instead of "Inp:".
            bf.append(timestamp() + " Out: ");  //$NON-NLS-1$
            bf.append(type);
            if (token != null) {
                bf.append(' ');
                bf.append(token);
            }

            if (service != null) {
                bf.append(' ');
                bf.append(service);
            }

            if (name != null) {
                bf.append(' ');
                bf.append(name);
            }

            // Outgoing payloads are never masked; only the data of the response to a restricted
            // request is hidden.
            bufferData(data, bf, false);

            // Records the token of a restricted command so onMessageReceived can mask its
            // response. Only the latest one is kept, so a second restricted request replaces the
            // first.
            if (token != null) {
                int requestToken = Integer.parseInt(token);
                if (isRestricted(service, name))
                    lastRestrictedRequest = requestToken;
            }

            tcfLogWriter.write(bf.toString());
        } catch (UnsupportedEncodingException e) {
            Activator.reporter.logException(e);
        } catch (IOException e) {
            Activator.reporter.logError("Could not write to traffic log", e); //$NON-NLS-1$
        }
    }

    @Override
    public void onChannelClosed(Throwable error) {
        String msg = "";  //$NON-NLS-1$
        if (error == null) {
            msg = "Channel closed";  //$NON-NLS-1$
        } else {
            msg = "Channel closed with error: " + error;  //$NON-NLS-1$
        }

        // Writes the prefix, a line break, then a banner line with the channel id and close
        // reason. It flushes at once instead of waiting for the interval.
        StringBuffer bf = createIdPrependedStringBuffer();
        bf.append("\n"); //$NON-NLS-1$
        bf.append(this.channelId);
        bf.append(" <================= " + msg +" =================>\n");  //$NON-NLS-1$  //$NON-NLS-2$
        try {
            tcfLogWriter.write(bf.toString());
            tcfLogWriter.flush();
        } catch (IOException e) {
            Activator.reporter.logError("Could not write to traffic log", e); //$NON-NLS-1$
        }
    }
}
