/*
 * Stand-in for the native device agent (siagent) that the IDE launches from <install>/common/tcf: a small TCF
 * agent on this machine for the simulated boards described in siagent-boards.properties.
 *   siagent [-logfile <file>]        serves TCF on a free loopback port, prints "Format=1" and
 *                                    "PID=<pid> Port=<port> Path=<path>", and runs until it is killed
 *   siagent -list                    prints "Format=1" and one such line per running agent
 *   siagent -kill:<port>, -killall   ends the running agent on that port, or every running agent
 * Running agents are recorded in <tmp>/siagent-<user>/agents, so that -list and -kill find them.
 * The board settings file is $SIAGENT_BOARDS, else siagent-boards.properties beside the launcher script.
 */
package com.pelnelio.siagent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SiAgent {

    static final File RUN_DIR = new File(System.getProperty("java.io.tmpdir"),
            "siagent-" + System.getProperty("user.name"));
    private static final File AGENTS_DIR = new File(RUN_DIR, "agents");
    private static final Pattern ENTRY = Pattern.compile("PID=(\\d+)\\s+Port=(\\d+)\\s+Path=(.+)");

    private static PrintStream logFile;

    final Boards boards;
    final Services services;
    private final List<Channel> channels = new CopyOnWriteArrayList<>();

    private SiAgent(File settings) throws IOException {
        boards = new Boards(this, settings);
        services = new Services(this);
    }

    public static void main(String[] args) throws Exception {
        String mode = null;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-logfile") && i + 1 < args.length)
                logFile = new PrintStream(new FileOutputStream(args[++i], true), true);
            else
                mode = args[i];
        }
        if ("-list".equals(mode)) {
            System.out.println("Format=1");
            for (String[] a : runningAgents())
                System.out.println(a[2]);
        } else if ("-killall".equals(mode)) {
            kill(-1);
        } else if (mode != null && mode.startsWith("-kill:")) {
            System.exit(kill(Integer.parseInt(mode.substring(6))) ? 0 : 1);
        } else if (mode == null) {
            String path = System.getProperty("siagent.path", new File("siagent").getAbsolutePath());
            String env = System.getenv("SIAGENT_BOARDS");
            File settings = env != null && !env.isEmpty() ? new File(env)
                    : new File(new File(path).getAbsoluteFile().getParentFile(), "siagent-boards.properties");
            new SiAgent(settings).serve(path);
        } else {
            System.err.println("siagent: unknown option " + mode);
            System.exit(2);
        }
    }

    /** @return {pid, port, entry line} of each agent that is still running; stale entries are removed. */
    private static List<String[]> runningAgents() throws IOException {
        List<String[]> agents = new ArrayList<>();
        File[] files = AGENTS_DIR.listFiles();
        if (files == null)
            return agents;
        for (File f : files) {
            Matcher m = ENTRY.matcher(Files.readString(f.toPath()).trim());
            Optional<ProcessHandle> p = m.matches() ? ProcessHandle.of(Long.parseLong(m.group(1))) : Optional.empty();
            if (p.isPresent() && p.get().isAlive()
                    && p.get().info().commandLine().map(c -> c.contains("siagent")).orElse(true))
                agents.add(new String[] { m.group(1), m.group(2), m.group() });
            else
                f.delete();
        }
        return agents;
    }

    /** Ends the agent listening on the port (every agent for -1); @return whether one was found. */
    private static boolean kill(int port) throws Exception {
        boolean found = false;
        for (String[] a : runningAgents()) {
            if (port >= 0 && port != Integer.parseInt(a[1]))
                continue;
            found = true;
            Optional<ProcessHandle> p = ProcessHandle.of(Long.parseLong(a[0]));
            if (p.isPresent() && p.get().destroy()) {
                try {
                    p.get().onExit().get(5, TimeUnit.SECONDS);
                } catch (Exception e) {
                    p.get().destroyForcibly();
                }
            }
        }
        return found;
    }

    private void serve(String path) throws IOException {
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        String entry = "PID=" + ProcessHandle.current().pid() + " Port=" + server.getLocalPort() + " Path=" + path;
        AGENTS_DIR.mkdirs();
        File entryFile = new File(AGENTS_DIR, Long.toString(ProcessHandle.current().pid()));
        Files.writeString(entryFile.toPath(), entry + "\n");
        Runtime.getRuntime().addShutdownHook(new Thread(entryFile::delete));
        System.out.println("Format=1");
        System.out.println(entry);
        System.out.flush();
        log("started: " + entry + ", boards from " + boards.file);

        // Boards plugged in or out by editing the settings file show up within a second.
        Thread ticker = new Thread(() -> {
            while (true) {
                try {
                    Thread.sleep(1000);
                    synchronized (this) {
                        boards.reloadIfChanged();
                    }
                } catch (Exception e) {
                    log("reloading " + boards.file + " failed: " + e);
                }
            }
        }, "siagent boards");
        ticker.setDaemon(true);
        ticker.start();

        while (true) {
            Socket socket = server.accept();
            socket.setTcpNoDelay(true);
            Channel channel = new Channel(this, socket);
            channels.add(channel);
            new Thread(channel, "siagent channel " + channel.name).start();
        }
    }

    /** Sends an event to every client. */
    void broadcast(String service, String name, Object... args) {
        for (Channel c : channels)
            c.event(service, name, args);
    }

    synchronized void channelClosed(Channel channel) {
        channels.remove(channel);
        services.channelClosed(channel);
        log("channel " + channel.name + " closed");
    }

    static boolean logging() {
        return logFile != null;
    }

    static void log(String text) {
        if (logFile != null)
            logFile.println(LocalTime.now() + " " + text);
    }
}
