/*
 * Stand-in for the native device agent: the commands of its services that the IDE sends, with the replies its
 * proxies read. Every reply starts with the error report (null on success: an object {Code, Time, Format}),
 * except Memory get [data, error, ranges] and Streams read [data, error, lost size, end of stream].
 *   Connectivity, Serial, DebugAdapter, DeviceSupport (context services): getContext [id] -> [e, ctx];
 *     getChildren [parent] -> [e, ids]; refresh [id, force]; startListeningChildren [parent, rate, recursive];
 *     stopListeningChildren [id]; addContext [parent, id, props] -> [e, id]; addOrChangeContext [props]
 *   DebugAdapter: connect [mcu, options]: the MCU and kit become Connected and RunControl contextAdded
 *     [[{ID: "rc.<adapter serial>", ...}]] goes to the client; disconnect [mcu]; getConfigOptions [adapter]
 *     -> [e, options]; getConfigOptionType [adapter, option] -> [e, type name or {value: label}];
 *     setConfigOptions [adapter, options]
 *   DeviceSupport: getSupportedResetTypes [mcu] -> [e, {type: label}]; reset [mcu, type]
 *   Serial: openPort [port, options] -> [e, input stream, output stream]; closePort [port]. The port is a
 *     loopback: what is written to its output stream is read from its input stream.
 *   Streams: subscribe/unsubscribe [type]; read [stream, size]; write [stream, size, data]; connect and
 *     disconnect [stream]
 *   Detection: readDeviceTree [] -> [e, contexts]; writeDeviceTree [sendEvents, reset, contexts];
 *     refreshDeviceTree [id, depth, force, forceSendEvents]: reads the settings file again if it changed,
 *     drops what clients wrote below the context that no board has (unless it is "Sticky") and with force
 *     probes the boards below it again
 *   RunControl: getChildren [parent], getContext [id], resume [id, mode, count]
 *   Registers: getChildren [rc], getContext [id]
 *   Memory: getChildren [rc], getContext [id], get [id, addr, word size, size, mode],
 *     set [id, addr, word size, size, mode, data]. Memory context IDs: the MCU's (its whole address space)
 *     and <rc>.CODE, <rc>.RAM (8051 also <rc>.XRAM, <rc>.SFR). CODE is the flash.
 *   FlashSupport: getSupportedFlashOptions [mcu]; getFlashOptionType [mcu, option]; erase [mcu];
 *     getSupportedLockTypes [mcu]; lock/unlock [mcu, type]; isProtectRangeSupported [mcu] -> [e, true,
 *     page size]; protectRange/unprotectRange [mcu, addr, length]; flash [mcu, file, options] with progress
 *     [percent, step] until done; cancelFlash [mcu]
 *   CapabilityQuery: queryHasCapability [id] -> [e, boolean]; queryCapability [id, props] -> [e, boolean]
 *     ("deviceInUse": whether the MCU with props.ID is connected)
 *   StatusService: event error [report] to the client whose connected board is unplugged.
 * Memory, flash and lock commands need the MCU to be connected; a debug-locked MCU cannot be read or written
 * until unlock debugAccess, which erases it.
 */
package com.pelnelio.siagent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.tcf.protocol.JSON;

/**
 * Dispatches agent service commands kept in a map keyed by service and command name. command()
 * parses the JSON arguments, runs the handler while holding the agent's lock, and turns a thrown
 * error into a report placed at that command's error slot, in a reply sized for that command.
 * Handlers share the board tree and the open-port map. DebugAdapter connect records the client as
 * a board's owner; memory reads and writes, reset, lock and flash check for that owner, and
 * closing a channel or unplugging a board clears it. The flash handler returns null and replies
 * from its own daemon thread, retaking the lock for each page.
 */
final class Services {

    static final String[] NAMES = { "Locator", "Detection", "Connectivity", "Serial", "DebugAdapter",
            "DeviceSupport", "RunControl", "Memory", "Registers", "FlashSupport", "StatusService", "Streams",
            "CapabilityQuery" };

    /** TCF error codes. */
    private static final int ERR_OTHER = 1, ERR_BUSY = 4, ERR_INV_CONTEXT = 5, ERR_INV_ADDRESS = 6,
            ERR_BAD_FORMAT = 8;
    /** Byte status of failed memory ranges. */
    private static final int BYTE_INVALID = 2, BYTE_CANNOT_READ = 4, BYTE_CANNOT_WRITE = 8;

    static final class AgentError extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        AgentError(int code, String message) {
            super(message);
            this.code = code;
        }

        Map<String, Object> report() {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("Code", code);
            r.put("Time", System.currentTimeMillis());
            r.put("Format", getMessage());
            return r;
        }
    }

    private interface Handler {
        /** @return the reply, or null when the handler replies later. */
        Object[] run(Channel channel, String token, Object[] a) throws Exception;
    }

    private static final class Command {
        final int size;
        final int errorAt;
        final Handler handler;

        Command(int size, int errorAt, Handler handler) {
            this.size = size;
            this.errorAt = errorAt;
            this.handler = handler;
        }
    }

    /** A serial port opened by a client, as a loopback. */
    private static final class Port {
        final Channel owner;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();

        Port(Channel owner) {
            this.owner = owner;
        }
    }

    private final SiAgent agent;
    private final Boards tree;
    private final Map<String, Command> commands = new HashMap<>();
    private final Map<String, Port> ports = new HashMap<>();

    Services(SiAgent agent) {
        this.agent = agent;
        this.tree = agent.boards;
        for (String s : new String[] { "Connectivity", "Serial", "DebugAdapter", "DeviceSupport" })
            contextCommands(s);
        debugAdapter();
        deviceSupport();
        serialAndStreams();
        detection();
        runControl();
        memory();
        flashSupport();
        on("CapabilityQuery", "queryHasCapability", 2, (c, t, a) -> ok("deviceInUse".equals(a[0])));
        on("CapabilityQuery", "queryCapability", 2, (c, t, a) -> {
            Object id = map(a[1]).get("ID");
            Board b = tree.byMcu((String) id);
            return ok("deviceInUse".equals(a[0]) && (id == null || b != null && b.owner != null));
        });
    }

    private void on(String service, String command, int size, Handler h) {
        commands.put(service + " " + command, new Command(size, 0, h));
    }

    void command(Channel channel, String token, String service, String name, byte[] data) {
        Command cmd = commands.get(service + " " + name);
        if (cmd == null) {
            SiAgent.log(service + " " + name + ": not recognized");
            channel.notRecognized(token);
            return;
        }
        Object[] reply;
        try {
            Object[] args = JSON.parseSequence(data);
            if (SiAgent.logging()) {
                String text = Arrays.deepToString(args);
                SiAgent.log(service + " " + name + " " + (text.length() > 300 ? text.substring(0, 300) + "..." : text));
            }
            synchronized (agent) {
                reply = cmd.handler.run(channel, token, args);
            }
        } catch (Exception e) {
            AgentError error = e instanceof AgentError ? (AgentError) e
                    : new AgentError(ERR_BAD_FORMAT, "Invalid arguments for " + service + " " + name + ": " + e);
            SiAgent.log(service + " " + name + " failed: " + error.getMessage());
            reply = new Object[cmd.size];
            reply[cmd.errorAt] = error.report();
            if (service.equals("Streams") && name.equals("read")) {
                reply[2] = 0;
                reply[3] = true;
            } else if (service.equals("Memory") && name.equals("get")) {
                reply[0] = new byte[0];
            }
        }
        if (reply != null)
            channel.reply(token, reply);
    }

    // ---- context services --------------------------------------------------------------------------

    private void contextCommands(String service) {
        on(service, "getContext", 2, (c, t, a) -> ok(context(service, (String) a[0])));
        on(service, "getChildren", 2, (c, t, a) -> ok(tree.children(service, (String) a[0])));
        on(service, "refresh", 1, (c, t, a) -> {
            context(service, (String) a[0]);
            tree.reloadIfChanged();
            return ok();
        });
        on(service, "startListeningChildren", 1, (c, t, a) -> ok());
        on(service, "stopListeningChildren", 1, (c, t, a) -> ok());
        on(service, "addContext", 2, (c, t, a) -> {
            Map<String, Object> props = new LinkedHashMap<>(map(a[2]));
            props.put("ID", a[1]);
            props.put("ParentID", a[0]);
            props.put("Service", service);
            tree.put(props, true);
            return ok(a[1]);
        });
        on(service, "addOrChangeContext", 1, (c, t, a) -> {
            Map<String, Object> props = new LinkedHashMap<>(map(a[0]));
            if (props.get("ID") == null)
                throw new AgentError(ERR_INV_CONTEXT, "The context has no ID");
            props.put("Service", service);
            tree.put(props, true);
            return ok();
        });
    }

    private Map<String, Object> context(String service, String id) throws AgentError {
        Map<String, Object> c = tree.get(id);
        if (c == null || !service.equals(c.get("Service")))
            throw new AgentError(ERR_INV_CONTEXT, "No " + service + " context " + id);
        return c;
    }

    // ---- DebugAdapter --------------------------------------------------------------------------------

    private void debugAdapter() {
        on("DebugAdapter", "connect", 1, (c, t, a) -> {
            Board b = mcu(a[0]);
            if (b.owner != null && b.owner != c)
                throw new AgentError(ERR_BUSY, "Device " + b.mcu + " is busy: it is in use by another client");
            b.owner = c;
            tree.set(b.kitId, "Connected", true);
            tree.set(b.mcuId, "Connected", true);
            c.event("RunControl", "contextAdded", new Object[] { List.of(runControlContext(b)) });
            SiAgent.log("connected " + b.mcu + " (" + b.rcId + ")");
            return ok();
        });
        on("DebugAdapter", "disconnect", 1, (c, t, a) -> {
            Board b = mcu(a[0]);
            if (b.owner != null)
                disconnect(b);
            return ok();
        });
        on("DebugAdapter", "getConfigOptions", 2, (c, t, a) -> ok(adapter(a[0]).options));
        on("DebugAdapter", "getConfigOptionType", 2, (c, t, a) -> {
            Board b = adapter(a[0]);
            Map<String, String> values = new LinkedHashMap<>();
            switch ((String) a[1]) {
            case "jLinkSpeed":
                values.put("baseFreq", "12000000");
                values.put("minDiv", "4");
                values.put("adaptive", "false");
                return ok(values);
            case "addressingMode":
                values.put("serial", "Serial number|Address the adapter by its serial number");
                for (int i = 0; i < 4; i++)
                    values.put("usb" + i, "USB " + i + "|Address the adapter as USB device " + i);
                return ok(values);
            case "connectMethod":
                values.put("normal", "Normal|Reset and halt the device when connecting");
                values.put("attach", "Attach|Connect to the running device without a reset");
                return ok(values);
            default:
                Object value = b.options.get(a[1]);
                if (value == null)
                    throw new AgentError(ERR_OTHER, "Unknown option " + a[1]);
                return ok(value instanceof Boolean ? "boolean" : "string");
            }
        });
        on("DebugAdapter", "setConfigOptions", 1, (c, t, a) -> {
            Board b = adapter(a[0]);
            for (String option : map(a[1]).keySet())
                if (!b.options.containsKey(option))
                    throw new AgentError(ERR_OTHER, "Unknown option " + option);
            b.options.putAll(map(a[1]));
            b.saveState();
            return ok();
        });
    }

    private Map<String, Object> runControlContext(Board b) {
        Map<String, Object> rc = new LinkedHashMap<>();
        rc.put("ID", b.rcId);
        rc.put("Name", b.mcu);
        rc.put("HasState", true);
        rc.put("CanSuspend", true);
        rc.put("CanResume", 1);
        return rc;
    }

    private void disconnect(Board b) {
        Channel owner = b.owner;
        b.owner = null;
        tree.set(b.kitId, "Connected", false);
        tree.set(b.mcuId, "Connected", false);
        owner.event("RunControl", "contextRemoved", new Object[] { List.of(b.rcId) });
        SiAgent.log("disconnected " + b.mcu);
    }

    void channelClosed(Channel channel) {
        for (Board b : tree.boards.values())
            if (b.owner == channel)
                disconnect(b);
        ports.values().removeIf(p -> p.owner == channel);
    }

    /** A board goes away: its client is told, and loses the connection. */
    void unplugged(Board b) {
        if (b.owner != null) {
            b.owner.event("StatusService", "error",
                    new Object[] { new AgentError(ERR_OTHER, "Lost the connection to " + b.mcu + ": "
                            + b.connectionId + " was unplugged").report() });
            disconnect(b);
        }
        if (b.portId != null)
            ports.remove(b.portId);
    }

    // ---- DeviceSupport -------------------------------------------------------------------------------

    private void deviceSupport() {
        on("DeviceSupport", "getSupportedResetTypes", 2, (c, t, a) -> {
            mcu(a[0]);
            return ok(resetTypes());
        });
        on("DeviceSupport", "reset", 1, (c, t, a) -> {
            connected(a[0]);
            if (!resetTypes().containsKey(a[1]))
                throw new AgentError(ERR_OTHER, "Unknown reset type " + a[1]);
            return ok();
        });
    }

    private static Map<String, String> resetTypes() {
        Map<String, String> types = new LinkedHashMap<>();
        types.put("default", "Default|Reset with the adapter's default method");
        types.put("hardware", "Hardware|Pull the reset pin");
        types.put("software", "Software|Request a system reset from the core");
        return types;
    }

    // ---- Serial and Streams --------------------------------------------------------------------------

    private void serialAndStreams() {
        on("Serial", "openPort", 3, (c, t, a) -> {
            context("Serial", (String) a[0]);
            if (ports.containsKey(a[0]))
                throw new AgentError(ERR_BUSY, "Port " + a[0] + " is already open");
            ports.put((String) a[0], new Port(c));
            return ok(a[0] + ".in", a[0] + ".out");
        });
        on("Serial", "closePort", 1, (c, t, a) -> {
            if (ports.remove(a[0]) == null)
                throw new AgentError(ERR_INV_CONTEXT, "Port " + a[0] + " is not open");
            return ok();
        });
        on("Streams", "subscribe", 1, (c, t, a) -> ok());
        on("Streams", "unsubscribe", 1, (c, t, a) -> ok());
        on("Streams", "connect", 1, (c, t, a) -> {
            stream((String) a[0]);
            return ok();
        });
        on("Streams", "disconnect", 1, (c, t, a) -> {
            stream((String) a[0]);
            return ok();
        });
        Command read = new Command(4, 1, (c, t, a) -> {
            Port p = stream((String) a[0]);
            byte[] all = p.data.toByteArray();
            int n = Math.min(all.length, ((Number) a[1]).intValue());
            p.data.reset();
            p.data.write(all, n, all.length - n);
            return new Object[] { Arrays.copyOf(all, n), null, 0, false };
        });
        commands.put("Streams read", read);
        on("Streams", "write", 1, (c, t, a) -> {
            Port p = stream((String) a[0]);
            byte[] data = JSON.toByteArray(a[2]);
            p.data.write(data, 0, Math.min(data.length, ((Number) a[1]).intValue()));
            return ok();
        });
    }

    private Port stream(String id) throws AgentError {
        Port p = id == null ? null : ports.get(id.replaceAll("\\.(in|out)$", ""));
        if (p == null)
            throw new AgentError(ERR_INV_CONTEXT, "No stream " + id);
        return p;
    }

    // ---- Detection -----------------------------------------------------------------------------------

    private void detection() {
        on("Detection", "readDeviceTree", 2, (c, t, a) -> ok(new ArrayList<>(tree.contexts.values())));
        on("Detection", "writeDeviceTree", 1, (c, t, a) -> {
            Collection<?> written = (Collection<?>) a[2];
            if (Boolean.TRUE.equals(a[1])) {
                // reset: drop what clients wrote before; the boards stay
                List<String> ids = new ArrayList<>(tree.contexts.keySet());
                for (Object o : written)
                    ids.remove(map(o).get("ID"));
                for (String id : ids)
                    if (tree.get(id) != null && !isBoardOrTransport(id))
                        tree.remove(id);
            }
            for (Object o : written)
                if (map(o).get("ID") != null && map(o).get("Service") != null)
                    tree.put(map(o), true);
            return ok();
        });
        on("Detection", "refreshDeviceTree", 1, (c, t, a) -> {
            if (tree.get((String) a[0]) == null && !"root".equals(a[0]))
                throw new AgentError(ERR_INV_CONTEXT, "No context " + a[0]);
            tree.reloadIfChanged();
            if (tree.get((String) a[0]) == null)
                return ok();
            // what clients wrote below it and no board has is not there (unless marked Sticky)
            for (Map<String, Object> ctx : tree.subtree((String) a[0])) {
                String id = (String) ctx.get("ID");
                if (tree.get(id) != null && !isBoardOrTransport(id) && !Boolean.TRUE.equals(ctx.get("Sticky")))
                    tree.remove(id);
            }
            if (Boolean.TRUE.equals(a[2]))
                tree.redetect((String) a[0]);
            if (Boolean.TRUE.equals(a[3]))
                for (Map<String, Object> ctx : tree.subtree((String) a[0]))
                    agent.broadcast((String) ctx.get("Service"), "contextChanged", List.of(ctx));
            return ok();
        });
    }

    private boolean isBoardOrTransport(String id) {
        if ("root".equals(tree.get(id).get("ParentID")))
            return true;
        for (Board b : tree.boards.values())
            if (b.context(id) != null)
                return true;
        return false;
    }

    // ---- RunControl and Registers --------------------------------------------------------------------

    private void runControl() {
        on("RunControl", "getChildren", 2, (c, t, a) -> {
            List<String> ids = new ArrayList<>();
            if (a[0] == null || "root".equals(a[0]) || "".equals(a[0]))
                for (Board b : tree.boards.values())
                    if (b.owner != null)
                        ids.add(b.rcId);
            return ok(ids);
        });
        on("RunControl", "getContext", 2, (c, t, a) -> ok(runControlContext(runControl(a[0]))));
        on("RunControl", "resume", 1, (c, t, a) -> {
            Board b = runControl(a[0]);
            b.owner.event("RunControl", "contextResumed", new Object[] { b.rcId });
            return ok();
        });
        on("Registers", "getChildren", 2, (c, t, a) -> {
            Board b = runControl(a[0]);
            List<String> ids = new ArrayList<>();
            for (String r : b.registerNames())
                ids.add(b.rcId + ".r." + r);
            return ok(ids);
        });
        on("Registers", "getContext", 2, (c, t, a) -> {
            String id = (String) a[0];
            int at = id == null ? -1 : id.indexOf(".r.");
            Board b = runControl(at < 0 ? null : id.substring(0, at));
            String name = id.substring(at + 3);
            if (!b.registerNames().contains(name))
                throw new AgentError(ERR_INV_CONTEXT, "No register " + id);
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("ID", id);
            r.put("ParentID", b.rcId);
            r.put("Name", name);
            r.put("Size", b.arm ? 4 : name.equals("PC") || name.equals("DPTR") ? 2 : 1);
            r.put("Readable", true);
            r.put("Writeable", true);
            return ok(r);
        });
    }

    private Board runControl(Object id) throws AgentError {
        Board b = tree.byRunControl((String) id);
        if (b == null)
            throw new AgentError(ERR_INV_CONTEXT, "No run control context " + id);
        return b;
    }

    // ---- Memory --------------------------------------------------------------------------------------

    private void memory() {
        on("Memory", "getChildren", 2, (c, t, a) -> {
            List<String> ids = new ArrayList<>();
            Board b = tree.byRunControl((String) a[0]);
            if (b != null)
                for (Board.Region r : b.regions)
                    ids.add(b.rcId + "." + r.name);
            return ok(ids);
        });
        on("Memory", "getContext", 2, (c, t, a) -> ok(memoryBoard(a[0]).memoryContext((String) a[0])));
        commands.put("Memory get", new Command(3, 1, (c, t, a) -> {
            Board b = memoryBoard(a[0]);
            long addr = ((Number) a[1]).longValue();
            byte[] data = new byte[((Number) a[3]).intValue()];
            if (b.owner == null || b.debugLock) {
                AgentError e = b.owner == null ? notConnected(b)
                        : new AgentError(ERR_OTHER, "Device " + b.mcu + " is locked against debug access");
                return new Object[] { data, e.report(), List.of(range(addr, data.length, BYTE_CANNOT_READ)) };
            }
            List<Map<String, Object>> bad = new ArrayList<>();
            for (int i = 0; i < data.length; i++) {
                Board.Region r = region(b, a[0], addr + i);
                if (r != null)
                    data[i] = r.data[(int) (addr + i - r.base)];
                else
                    addRange(bad, addr + i, BYTE_INVALID);
            }
            if (bad.isEmpty())
                return new Object[] { data, null, null };
            return new Object[] { data, new AgentError(ERR_INV_ADDRESS, "Invalid address " + hex(addr)).report(), bad };
        }));
        commands.put("Memory set", new Command(2, 0, (c, t, a) -> {
            Board b = memoryBoard(a[0]);
            long addr = ((Number) a[1]).longValue();
            byte[] data = JSON.toByteArray(a[5]);
            int size = Math.min(data.length, ((Number) a[3]).intValue());
            if (b.owner == null)
                throw notConnected(b);
            if (b.debugLock)
                throw new AgentError(ERR_OTHER, "Device " + b.mcu + " is locked against debug access");
            List<Map<String, Object>> bad = new ArrayList<>();
            int low = Integer.MAX_VALUE, high = -1;
            for (int i = 0; i < size; i++) {
                long at = addr + i;
                Board.Region r = region(b, a[0], at);
                if (r == null) {
                    addRange(bad, at, BYTE_INVALID);
                } else if (r.isFlash && b.isProtected((int) (at - r.base) / b.pageSize)) {
                    addRange(bad, at, BYTE_CANNOT_WRITE);
                } else {
                    r.data[(int) (at - r.base)] = data[i];
                    if (r.isFlash) {
                        low = Math.min(low, (int) (at - r.base));
                        high = Math.max(high, (int) (at - r.base));
                    }
                }
            }
            if (high >= 0)
                b.saveFlash(low, high + 1);
            if (bad.isEmpty())
                return new Object[] { null, null };
            return new Object[] { new AgentError(ERR_INV_ADDRESS, "Cannot write at " + hex(addr)).report(), bad };
        }));
    }

    private Board memoryBoard(Object id) throws AgentError, IOException {
        Board b = tree.byMemory((String) id);
        if (b == null)
            throw new AgentError(ERR_INV_CONTEXT, "No memory context " + id);
        b.load();
        return b;
    }

    private static Board.Region region(Board b, Object memoryId, long addr) {
        for (Board.Region r : b.space((String) memoryId))
            if (r.contains(addr))
                return r;
        return null;
    }

    private static Map<String, Object> range(long addr, int size, int status) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("addr", addr);
        r.put("size", size);
        r.put("stat", status);
        return r;
    }

    /** Adds one byte to the failed ranges, joining it to the last range when it follows on. */
    private static void addRange(List<Map<String, Object>> ranges, long addr, int status) {
        if (!ranges.isEmpty()) {
            Map<String, Object> last = ranges.get(ranges.size() - 1);
            long end = (Long) last.get("addr") + (Integer) last.get("size");
            if (end == addr && last.get("stat").equals(status)) {
                last.put("size", (Integer) last.get("size") + 1);
                return;
            }
        }
        ranges.add(range(addr, 1, status));
    }

    // ---- FlashSupport --------------------------------------------------------------------------------

    private void flashSupport() {
        on("FlashSupport", "getSupportedFlashOptions", 2, (c, t, a) -> {
            mcu(a[0]);
            return ok(List.of("eraseMode", "smartDownload", "fileType", "baseAddress"));
        });
        on("FlashSupport", "getFlashOptionType", 2, (c, t, a) -> {
            mcu(a[0]);
            Map<String, String> values = new LinkedHashMap<>();
            switch ((String) a[1]) {
            case "eraseMode":
                values.put("full", "Full Erase|Erase entire flash contents");
                values.put("page", "Page Erase|Erase each page prior to flashing");
                values.put("merge", "Merge Content|Preserve page content when the entire page will not be flashed");
                return ok(values);
            case "fileType":
                values.put("hex", "Intel HEX|Intel HEX file");
                values.put("bin", "Binary|Raw binary file, written at the base address");
                return ok(values);
            case "smartDownload":
                return ok("boolean");
            case "baseAddress":
                return ok("long");
            default:
                throw new AgentError(ERR_OTHER, "Unknown flash option " + a[1]);
            }
        });
        on("FlashSupport", "getSupportedLockTypes", 2, (c, t, a) -> {
            mcu(a[0]);
            return ok(List.of("debugAccess", "flash", "userData"));
        });
        on("FlashSupport", "isProtectRangeSupported", 3, (c, t, a) -> ok(true, mcu(a[0]).pageSize));
        on("FlashSupport", "erase", 1, (c, t, a) -> {
            Board b = connected(a[0]);
            if (b.debugLock)
                deviceErase(b);
            else
                b.erase(false);
            return ok();
        });
        on("FlashSupport", "lock", 1, (c, t, a) -> {
            Board b = connected(a[0]);
            switch (lockType(a[1])) {
            case "debugAccess":
                b.debugLock = true;
                tree.set(b.mcuId, "Locked", true);
                break;
            case "flash":
                b.protectedPages.set(0, pages(b));
                break;
            default:
                b.userDataLock = true;
            }
            b.saveState();
            return ok();
        });
        on("FlashSupport", "unlock", 1, (c, t, a) -> {
            Board b = connected(a[0]);
            switch (lockType(a[1])) {
            case "debugAccess":
                deviceErase(b);
                break;
            case "flash":
                b.protectedPages.clear();
                break;
            default:
                b.userDataLock = false;
            }
            b.saveState();
            return ok();
        });
        on("FlashSupport", "protectRange", 1, (c, t, a) -> {
            Board b = connected(a[0]);
            b.protectedPages.set(firstPage(b, a[1], a[2]), lastPage(b, a[1], a[2]) + 1);
            b.saveState();
            return ok();
        });
        on("FlashSupport", "unprotectRange", 1, (c, t, a) -> {
            Board b = connected(a[0]);
            b.protectedPages.clear(firstPage(b, a[1], a[2]), lastPage(b, a[1], a[2]) + 1);
            b.saveState();
            return ok();
        });
        on("FlashSupport", "cancelFlash", 1, (c, t, a) -> {
            mcu(a[0]).cancelFlash = true;
            return ok();
        });
        on("FlashSupport", "flash", 1, (c, t, a) -> {
            Board b = connected(a[0]);
            if (b.debugLock)
                throw new AgentError(ERR_OTHER, "Device " + b.mcu + " is locked against debug access");
            Map<String, Object> options = a[2] != null ? map(a[2]) : Map.of();
            byte[] image = new byte[b.flash.length];
            BitSet present = new BitSet();
            readImage((String) a[1], options, image, present);
            b.cancelFlash = false;
            Thread job = new Thread(() -> flash(c, t, b, image, present, options), "siagent flash " + b.mcu);
            job.setDaemon(true);
            job.start();
            return null;
        });
    }

    private static String lockType(Object type) throws AgentError {
        if (!List.of("debugAccess", "flash", "userData").contains(type))
            throw new AgentError(ERR_OTHER, "Unknown lock type " + type);
        return (String) type;
    }

    private static int pages(Board b) {
        return (b.flash.length + b.pageSize - 1) / b.pageSize;
    }

    private static int firstPage(Board b, Object addr, Object length) throws AgentError {
        long start = ((Number) addr).longValue();
        long end = start + ((Number) length).longValue();
        if (start < 0 || end > b.flash.length || end <= start)
            throw new AgentError(ERR_INV_ADDRESS, "Range " + hex(start) + "-" + hex(end) + " is not in the flash");
        return (int) (start / b.pageSize);
    }

    private static int lastPage(Board b, Object addr, Object length) {
        return (int) ((((Number) addr).longValue() + ((Number) length).longValue() - 1) / b.pageSize);
    }

    /** Debug unlock: erases the whole flash and clears every lock and protection. */
    private void deviceErase(Board b) throws IOException {
        b.protectedPages.clear();
        b.debugLock = false;
        b.userDataLock = false;
        b.erase(true);
        b.saveState();
        tree.set(b.mcuId, "Locked", false);
    }

    /** Reads an Intel HEX or binary file into the image, marking the bytes it holds. */
    private static void readImage(String path, Map<String, Object> options, byte[] image, BitSet present)
            throws AgentError {
        byte[] file;
        try {
            file = Board.readFile(path);
        } catch (IOException e) {
            throw new AgentError(ERR_OTHER, "Cannot read " + path + ": " + e.getMessage());
        }
        Object type = options.get("fileType");
        boolean hex = type != null ? "hex".equals(type) : !path.toLowerCase().endsWith(".bin");
        if (!hex) {
            Object base = options.get("baseAddress");
            put(image, present, base != null ? ((Number) base).longValue() : 0, file, path);
            return;
        }
        long upper = 0;
        int lineNo = 0;
        for (String line : new String(file, StandardCharsets.US_ASCII).split("\r?\n")) {
            lineNo++;
            line = line.trim();
            if (line.isEmpty())
                continue;
            byte[] rec;
            try {
                if (line.charAt(0) != ':' || line.length() % 2 == 0)
                    throw new NumberFormatException();
                rec = new byte[(line.length() - 1) / 2];
                for (int i = 0; i < rec.length; i++)
                    rec[i] = (byte) Integer.parseInt(line.substring(1 + 2 * i, 3 + 2 * i), 16);
            } catch (NumberFormatException e) {
                throw new AgentError(ERR_BAD_FORMAT, path + " line " + lineNo + " is not an Intel HEX record");
            }
            int sum = 0;
            for (byte x : rec)
                sum += x;
            int len = rec[0] & 0xff;
            if (rec.length != len + 5 || (sum & 0xff) != 0)
                throw new AgentError(ERR_BAD_FORMAT, path + " line " + lineNo + ": bad record length or checksum");
            int offset = ((rec[1] & 0xff) << 8) | (rec[2] & 0xff);
            int value = len >= 2 ? ((rec[4] & 0xff) << 8) | (rec[5] & 0xff) : 0;
            switch (rec[3]) {
            case 0:
                put(image, present, upper + offset, Arrays.copyOfRange(rec, 4, 4 + len), path);
                break;
            case 1:
                return;
            case 2:
                upper = (long) value << 4;
                break;
            case 4:
                upper = (long) value << 16;
                break;
            default:
                break; // start addresses
            }
        }
    }

    private static void put(byte[] image, BitSet present, long addr, byte[] data, String path) throws AgentError {
        if (addr < 0 || addr + data.length > image.length)
            throw new AgentError(ERR_INV_ADDRESS, path + " has data at " + hex(addr) + "-" + hex(addr + data.length)
                    + ", outside the flash (" + image.length + " bytes)");
        System.arraycopy(data, 0, image, (int) addr, data.length);
        present.set((int) addr, (int) addr + data.length);
    }

    /**
     * Programs the image page by page on its own thread, with progress to the client. eraseMode full erases
     * the unprotected flash first, page (the default) erases each page it writes, merge keeps the bytes of a
     * written page that the image does not hold. smartDownload (skip pages that already hold the data) leaves
     * the same flash behind, so it needs no work here.
     */
    private void flash(Channel c, String token, Board b, byte[] image, BitSet present, Map<String, Object> options) {
        Object[] reply;
        try {
            String mode = options.get("eraseMode") != null ? (String) options.get("eraseMode") : "page";
            int pages = pages(b);
            List<Integer> touched = new ArrayList<>();
            synchronized (agent) {
                for (int page = 0; page < pages; page++) {
                    int from = page * b.pageSize, next = present.nextSetBit(from);
                    if (next < 0 || next >= from + b.pageSize)
                        continue;
                    if (b.isProtected(page))
                        throw new AgentError(ERR_OTHER, "Flash page at " + hex(from) + " is write protected");
                    touched.add(page);
                }
                if (mode.equals("full")) {
                    c.progress(token, new Object[] { 0, "Erasing" });
                    b.erase(false);
                }
            }
            for (int i = 0; i < touched.size(); i++) {
                synchronized (agent) {
                    if (b.cancelFlash)
                        throw new AgentError(ERR_OTHER, "Flashing " + b.mcu + " was cancelled");
                    if (b.owner == null)
                        throw new AgentError(ERR_OTHER, "Lost the connection to " + b.mcu);
                    int from = touched.get(i) * b.pageSize, to = Math.min(b.flash.length, from + b.pageSize);
                    for (int at = from; at < to; at++)
                        if (present.get(at))
                            b.flash[at] = image[at];
                        else if (mode.equals("page"))
                            b.flash[at] = (byte) 0xff;
                    b.saveFlash(from, to);
                    c.progress(token, new Object[] { (i + 1) * 100 / touched.size(), "Programming" });
                }
            }
            SiAgent.log("flashed " + present.cardinality() + " bytes into " + b.mcu);
            reply = ok();
        } catch (AgentError e) {
            reply = new Object[] { e.report() };
        } catch (Exception e) {
            reply = new Object[] { new AgentError(ERR_OTHER, "Flashing " + b.mcu + " failed: " + e).report() };
        }
        c.reply(token, reply);
    }

    // ---- helpers -------------------------------------------------------------------------------------

    private Board mcu(Object id) throws AgentError, IOException {
        Board b = tree.byMcu((String) id);
        if (b == null)
            throw new AgentError(ERR_INV_CONTEXT, "No device " + id + " is attached");
        b.load();
        tree.set(b.mcuId, "Locked", b.debugLock);
        return b;
    }

    private Board connected(Object id) throws AgentError, IOException {
        Board b = mcu(id);
        if (b.owner == null)
            throw notConnected(b);
        return b;
    }

    private static AgentError notConnected(Board b) {
        return new AgentError(ERR_OTHER, "Device " + b.mcu + " is not connected");
    }

    private Board adapter(Object id) throws AgentError {
        Board b = tree.byAdapter((String) id);
        if (b == null)
            throw new AgentError(ERR_INV_CONTEXT, "No debug adapter " + id);
        return b;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return o != null ? (Map<String, Object>) o : Map.of();
    }

    private static Object[] ok(Object... results) {
        Object[] reply = new Object[results.length + 1];
        System.arraycopy(results, 0, reply, 1, results.length);
        return reply;
    }

    private static String hex(long value) {
        return "0x" + Long.toHexString(value);
    }
}
