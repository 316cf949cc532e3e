/*
 * Stand-in for the native device agent: its device tree. The transports usb, tcpip and serial (children of
 * "root"), and under them the contexts of the boards listed in the settings file, each context carrying the
 * name of the service it belongs to ("Service"). Clients may add contexts and change properties; every change
 * goes to all clients as a contextAdded, contextChanged or contextRemoved event of that service. The settings
 * file is read again when it changes, so editing it plugs boards in and out.
 * Settings: boards=<name>,...; board.<name>.<key>=<value> (keys: see siagent-boards.properties). Board state
 * goes to $SIAGENT_STATE, else the folder stateDir names, else <tmp>/siagent-<user>/boards.
 */
package com.pelnelio.siagent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

final class Boards {

    /** Board properties that only the agent sets. */
    private static final Set<String> AGENT_OWNED = new HashSet<>(Arrays.asList("Connected", "Locked"));

    final File file;
    final Map<String, Board> boards = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> contexts = new LinkedHashMap<>();
    private final SiAgent agent;
    private long stamp = -1;

    Boards(SiAgent agent, File file) throws IOException {
        this.agent = agent;
        this.file = file;
        String[][] transports = { { "usb", "USB" }, { "tcpip", "TCP/IP" }, { "serial", "Serial" } };
        for (String[] t : transports) {
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("ID", t[0]);
            c.put("ParentID", "root");
            c.put("Service", "Connectivity");
            c.put("Name", t[1]);
            c.put("Type", t[0]);
            contexts.put(t[0], c);
        }
        reloadIfChanged();
    }

    void reloadIfChanged() throws IOException {
        long s = file.lastModified() * 31 + file.length();
        if (s == stamp)
            return;
        stamp = s;
        Properties p = new Properties();
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                p.load(in);
            }
        }
        String env = System.getenv("SIAGENT_STATE");
        File stateDir = env != null && !env.isEmpty() ? new File(env)
                : new File(p.getProperty("stateDir", new File(SiAgent.RUN_DIR, "boards").getPath()));
        Map<String, Map<String, String>> defs = new LinkedHashMap<>();
        for (String name : p.getProperty("boards", "").trim().split("[,\\s]+")) {
            if (name.isEmpty())
                continue;
            Map<String, String> def = new LinkedHashMap<>();
            for (String k : p.stringPropertyNames())
                if (k.startsWith("board." + name + "."))
                    def.put(k.substring(name.length() + 7), p.getProperty(k).trim());
            defs.put(name, def);
        }
        for (Board b : new ArrayList<>(boards.values())) {
            if (!b.definition.equals(defs.get(b.key))) {
                agent.services.unplugged(b);
                boards.remove(b.key);
                remove(b.connectionId);
                SiAgent.log("board " + b.key + " unplugged");
            }
        }
        for (Map.Entry<String, Map<String, String>> e : defs.entrySet()) {
            if (boards.containsKey(e.getKey()))
                continue;
            try {
                Board b = new Board(e.getKey(), e.getValue(), stateDir);
                boards.put(b.key, b);
                for (Map<String, Object> c : b.contexts())
                    put(c, false);
                SiAgent.log("board " + b.key + " plugged in: " + b.mcu + " on " + b.connectionId);
            } catch (RuntimeException | IOException x) {
                System.err.println("siagent: board " + e.getKey() + " in " + file + " is left out: " + x);
            }
        }
    }

    Map<String, Object> get(String id) {
        return contexts.get(id);
    }

    private Board owner(String id) {
        for (Board b : boards.values())
            if (b.context(id) != null)
                return b;
        return null;
    }

    /** Adds the context or merges its properties into the one with its ID (nulls are left out). */
    void put(Map<String, Object> props, boolean fromClient) {
        String id = (String) props.get("ID");
        Map<String, Object> c = contexts.get(id);
        boolean added = c == null;
        if (added) {
            c = new LinkedHashMap<>();
            contexts.put(id, c);
        }
        boolean boardOwned = fromClient && owner(id) != null;
        boolean changed = added;
        for (Map.Entry<String, Object> e : props.entrySet()) {
            if (e.getValue() == null || boardOwned && AGENT_OWNED.contains(e.getKey()))
                continue;
            changed |= !Objects.equals(c.put(e.getKey(), e.getValue()), e.getValue());
        }
        if (changed)
            agent.broadcast((String) c.get("Service"), added ? "contextAdded" : "contextChanged", List.of(c));
    }

    /**
     * Probes the boards again, as an agent does on a forced refresh: each board context in the subtree of the
     * context gets back what the board says, but for what the agent keeps or the client chose (TargetInterface).
     */
    void redetect(String id) {
        for (Map<String, Object> c : subtree(id)) {
            Board b = owner((String) c.get("ID"));
            if (b != null) {
                Map<String, Object> found = new LinkedHashMap<>(b.context((String) c.get("ID")));
                found.keySet().removeAll(AGENT_OWNED);
                found.remove("TargetInterface");
                put(found, false);
            }
        }
    }

    /** Sets one property of a context and tells the clients. */
    void set(String id, String key, Object value) {
        Map<String, Object> c = contexts.get(id);
        if (c != null && !Objects.equals(c.put(key, value), value))
            agent.broadcast((String) c.get("Service"), "contextChanged", List.of(c));
    }

    /** Removes the context and everything below it. */
    void remove(String id) {
        Set<String> gone = new HashSet<>();
        gone.add(id);
        for (boolean more = true; more;) {
            more = false;
            for (Map<String, Object> c : contexts.values())
                if (gone.contains(c.get("ParentID")) && gone.add((String) c.get("ID")))
                    more = true;
        }
        Map<String, List<String>> byService = new LinkedHashMap<>();
        for (String g : gone) {
            Map<String, Object> c = contexts.remove(g);
            if (c != null)
                byService.computeIfAbsent((String) c.get("Service"), k -> new ArrayList<>()).add(g);
        }
        for (Map.Entry<String, List<String>> e : byService.entrySet())
            agent.broadcast(e.getKey(), "contextRemoved", e.getValue());
    }

    /** IDs of the children of a context in one service; null stands for "root". */
    List<String> children(String service, String parentId) {
        String parent = parentId == null || parentId.isEmpty() ? "root" : parentId;
        List<String> ids = new ArrayList<>();
        for (Map<String, Object> c : contexts.values())
            if (parent.equals(c.get("ParentID")) && service.equals(c.get("Service")))
                ids.add((String) c.get("ID"));
        return ids;
    }

    /** The context and everything below it, parents first. */
    List<Map<String, Object>> subtree(String id) {
        List<Map<String, Object>> list = new ArrayList<>();
        list.add(contexts.get(id));
        for (int i = 0; i < list.size(); i++)
            for (Map<String, Object> c : contexts.values())
                if (list.get(i).get("ID").equals(c.get("ParentID")))
                    list.add(c);
        return list;
    }

    Board byMcu(String id) {
        for (Board b : boards.values())
            if (b.mcuId.equals(id))
                return b;
        return null;
    }

    Board byAdapter(String id) {
        for (Board b : boards.values())
            if (b.adapterId.equals(id))
                return b;
        return null;
    }

    Board byRunControl(String id) {
        for (Board b : boards.values())
            if (b.rcId.equals(id) && b.owner != null)
                return b;
        return null;
    }

    Board byMemory(String id) {
        for (Board b : boards.values())
            if (b.space(id) != null && (id.equals(b.mcuId) || b.owner != null))
                return b;
        return null;
    }
}
