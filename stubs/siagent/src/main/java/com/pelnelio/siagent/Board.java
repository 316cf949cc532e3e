/*
 * Stand-in for the native device agent: one simulated board, a kit with an MCU behind a J-Link debug adapter on
 * USB or TCP/IP, as its board.<name>.* entries of the settings file describe it. Its flash keeps what is
 * written in <state dir>/<name>.flash (erased bytes are 0xFF), its locks, protected flash pages and adapter
 * options in <state dir>/<name>.state, so they outlast the agent like a real board's and every agent process
 * sees one board: they are written at once and read again before each use. RAM lives while the agent runs.
 */
package com.pelnelio.siagent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.tcf.protocol.JSON;

final class Board {

    /** A memory region: flash (the board's flash array) or RAM. */
    static final class Region {
        final String name;
        final long base;
        final byte[] data;
        final boolean isFlash;

        Region(String name, long base, byte[] data, boolean isFlash) {
            this.name = name;
            this.base = base;
            this.data = data;
            this.isFlash = isFlash;
        }

        boolean contains(long addr) {
            return addr >= base && addr < base + data.length;
        }
    }

    final String key;
    final Map<String, String> definition;
    final String transport;
    final String serial;
    final String mcu;
    final boolean arm;
    final int pageSize;
    final String connectionId;
    final String adapterId;
    final String kitId;
    final String mcuId;
    final String portId;
    final String rcId;
    final byte[] flash;
    final List<Region> regions = new ArrayList<>();
    final BitSet protectedPages = new BitSet();
    boolean debugLock;
    boolean userDataLock;
    final Map<String, Object> options = new LinkedHashMap<>();
    /** The client connected to the MCU through DebugAdapter connect, or null. */
    Channel owner;
    volatile boolean cancelFlash;

    private final List<Map<String, Object>> contexts = new ArrayList<>();
    private final File flashFile;
    private final File stateFile;

    Board(String key, Map<String, String> def, File stateDir) throws IOException {
        this.key = key;
        this.definition = def;
        transport = get("transport", "usb");
        serial = get("adapterSerial", null);
        mcu = get("mcu", null);
        String family = get("family", "ARM");
        arm = family.equals("ARM");
        int flashSize = Integer.decode(get("flashSize", null));
        pageSize = Integer.decode(get("flashPageSize", "1024"));
        int ramSize = Integer.decode(get("ramSize", "8192"));
        String address = get("address", "127.0.0.1");
        String serialPort = def.get("serialPort");
        if (!transport.equals("usb") && !transport.equals("tcpip"))
            throw new IllegalArgumentException("transport must be usb or tcpip: " + transport);

        // The IDs the IDE gives the same contexts when it writes them (DeviceToTCFConverter).
        connectionId = transport.equals("usb") ? "usb." + serial : "tcpip." + address.replace('.', '_');
        adapterId = connectionId + "." + (connectionId.contains(serial) ? "adapter" : serial);
        kitId = adapterId + ".kit";
        mcuId = kitId + ".mcu";
        portId = serialPort != null ? connectionId + ".vcom" : null;
        rcId = "rc." + serial;

        Map<String, Object> c = context(connectionId, transport, "Connectivity");
        c.put("Vendor", "Segger");
        c.put("Services", serialPort != null ? Arrays.asList("DebugAdapter", "Serial") : Arrays.asList("DebugAdapter"));
        if (transport.equals("usb")) {
            c.put("Name", "J-Link " + serial);
            c.put("VID", "1366");
            c.put("PID", "1015");
            c.put("Manufacturer", "SEGGER");
            c.put("Product", "J-Link");
            c.put("SerialNumber", serial);
            c.put("Release", 0x100);
            c.put("Local", true);
        } else {
            c.put("Name", get("hostName", address));
            c.put("HostName", get("hostName", address));
            c.put("Address", address);
            c.put("Local", false);
        }
        c = context(adapterId, connectionId, "DebugAdapter");
        c.put("Type", "J-Link");
        c.put("Name", get("adapterName", "J-Link"));
        c.put("SerialNumber", serial);
        c = context(kitId, adapterId, "DeviceSupport");
        c.put("Type", "kit");
        c.put("Name", get("kit", null));
        c.put("Family", family);
        c.put("BoardID", Integer.decode(get("boardId", "0")));
        if (def.get("boardName") != null)
            c.put("BoardName", def.get("boardName"));
        c.put("Indeterminate", false);
        c.put("Connected", false);
        c.put("Locked", false);
        c = context(mcuId, kitId, "DeviceSupport");
        c.put("Type", "MCU");
        c.put("Name", mcu);
        c.put("Family", family);
        c.put("Indeterminate", false);
        c.put("TargetInterface", get("targetInterface", arm ? "swd" : "c2"));
        c.put("FlashSize", flashSize);
        c.put("SRAMSize", ramSize);
        c.put("Connected", false);
        if (portId != null) {
            c = context(portId, connectionId, "Serial");
            c.put("Name", new File(serialPort).getName());
            c.put("OSID", serialPort);
            c.put("SerialNumber", serial);
            c.put("isCp210x", false);
            c.put("Devices", adapterId);
        }

        flash = new byte[flashSize];
        regions.add(new Region("CODE", 0, flash, true));
        if (arm) {
            regions.add(new Region("RAM", 0x20000000L, new byte[ramSize], false));
        } else {
            regions.add(new Region("RAM", 0, new byte[256], false));
            regions.add(new Region("XRAM", 0, new byte[ramSize], false));
            regions.add(new Region("SFR", 0x80, new byte[128], false));
        }
        options.put("jLinkSpeed", "auto");
        options.put("addressingMode", "serial");
        options.put("connectMethod", "normal");
        if (transport.equals("tcpip")) {
            options.put("dhcp", false);
            options.put("ipaddress", address);
            options.put("subnetmask", "255.255.255.0");
            options.put("gateway", get("gateway", "0.0.0.0"));
            options.put("dnsserver", get("dnsServer", "0.0.0.0"));
        }

        stateDir.mkdirs();
        flashFile = new File(stateDir, key + ".flash");
        stateFile = new File(stateDir, key + ".state");
        load();
        context(mcuId).put("Locked", debugLock);
    }

    /** Reads the flash and the state again from the board's files, which every agent process shares. */
    void load() throws IOException {
        Arrays.fill(flash, (byte) 0xff);
        if (flashFile.isFile()) {
            try (RandomAccessFile f = new RandomAccessFile(flashFile, "r")) {
                f.getChannel().lock(0, Long.MAX_VALUE, true);
                if (f.length() == flash.length)
                    f.readFully(flash);
            }
        }
        if (stateFile.isFile()) {
            Properties p = new Properties();
            try (FileInputStream in = new FileInputStream(stateFile)) {
                in.getChannel().lock(0, Long.MAX_VALUE, true);
                p.load(in);
            }
            debugLock = Boolean.parseBoolean(p.getProperty("debugAccess"));
            userDataLock = Boolean.parseBoolean(p.getProperty("userData"));
            protectedPages.clear();
            for (String page : p.getProperty("protectedPages", "").split(","))
                if (!page.isEmpty())
                    protectedPages.set(Integer.parseInt(page));
            for (String name : p.stringPropertyNames())
                if (name.startsWith("option."))
                    options.put(name.substring(7),
                            JSON.parseSequence((p.getProperty(name) + "\0").getBytes(StandardCharsets.UTF_8))[0]);
        }
    }

    private String get(String name, String defaultValue) {
        String value = definition.get(name);
        if (value == null && defaultValue == null)
            throw new IllegalArgumentException("board." + key + "." + name + " is not set");
        return value != null ? value : defaultValue;
    }

    private Map<String, Object> context(String id, String parentId, String service) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("ID", id);
        c.put("ParentID", parentId);
        c.put("Service", service);
        contexts.add(c);
        return c;
    }

    /** The context with this ID as the board describes it. */
    Map<String, Object> context(String id) {
        for (Map<String, Object> c : contexts)
            if (c.get("ID").equals(id))
                return c;
        return null;
    }

    /** Connection, adapter, kit, MCU and serial port contexts, parents first. */
    List<Map<String, Object>> contexts() {
        return contexts;
    }

    /** The regions of a memory context: the MCU's own space (all of ARM's, 8051 CODE) or one region. */
    List<Region> space(String memoryId) {
        if (memoryId.equals(mcuId))
            return arm ? regions : regions.subList(0, 1);
        for (Region r : regions)
            if (memoryId.equals(rcId + "." + r.name))
                return List.of(r);
        return null;
    }

    Map<String, Object> memoryContext(String memoryId) {
        List<Region> space = space(memoryId);
        Region last = space.get(space.size() - 1);
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("ID", memoryId);
        c.put("ParentID", memoryId.equals(mcuId) ? kitId : rcId);
        c.put("Name", memoryId.equals(mcuId) ? mcu : space.get(0).name);
        c.put("BigEndian", !arm);
        c.put("AddressSize", arm ? 4 : 2);
        c.put("StartBound", space.get(0).base);
        c.put("EndBound", last.base + last.data.length - 1);
        return c;
    }

    List<String> registerNames() {
        return arm ? Arrays.asList("R0", "R1", "R2", "R3", "SP", "LR", "PC", "xPSR")
                : Arrays.asList("ACC", "B", "PSW", "SP", "DPTR", "PC");
    }

    boolean isProtected(int page) {
        return protectedPages.get(page);
    }

    /** Writes flash bytes [from, to) to the flash file. */
    void saveFlash(int from, int to) throws IOException {
        try (RandomAccessFile f = new RandomAccessFile(flashFile, "rw")) {
            f.getChannel().lock();
            if (f.length() != flash.length) {
                f.setLength(0);
                f.write(flash);
            } else {
                f.seek(from);
                f.write(flash, from, to - from);
            }
        }
    }

    void saveState() throws IOException {
        Properties p = new Properties();
        p.setProperty("debugAccess", Boolean.toString(debugLock));
        p.setProperty("userData", Boolean.toString(userDataLock));
        p.setProperty("protectedPages", protectedPages.stream().collect(StringBuilder::new,
                (b, i) -> b.append(b.length() > 0 ? "," : "").append(i), StringBuilder::append).toString());
        for (Map.Entry<String, Object> e : options.entrySet()) {
            byte[] json = JSON.toJSONSequence(new Object[] { e.getValue() });
            p.setProperty("option." + e.getKey(), new String(json, 0, json.length - 1, StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        p.store(out, "Stand-in for the native device agent: state of board " + key);
        try (RandomAccessFile f = new RandomAccessFile(stateFile, "rw")) {
            f.getChannel().lock();
            f.setLength(0);
            f.write(out.toByteArray());
        }
    }

    /** Erases every flash page that is not protected (all of them with all=true) and saves the flash. */
    void erase(boolean all) throws IOException {
        for (int page = 0; page * pageSize < flash.length; page++)
            if (all || !isProtected(page))
                Arrays.fill(flash, page * pageSize, Math.min(flash.length, (page + 1) * pageSize), (byte) 0xff);
        saveFlash(0, flash.length);
    }

    static byte[] readFile(String path) throws IOException {
        return Files.readAllBytes(new File(path).toPath());
    }
}
