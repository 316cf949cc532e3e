// Stand-in for com.ember.workbench.kit_db.api.KitDb: the board database, read from kitdb.properties in this
// bundle. Lines "board.<board><variant>rev<revision>=<kit>[,<kit>...]" name the kits a board revision
// belongs to (e.g. board.BRD1234ArevA01); lines "module.<MCU board id>[.<variant>[.<revision>]]=<part>"
// name the module part mounted on a board.
package com.ember.workbench.kit_db.api;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

public class KitDb {

	private static KitDb instance;

	private final Properties db = new Properties();

	private KitDb() {
		try (InputStream in = KitDb.class.getResourceAsStream("/kitdb.properties")) { //$NON-NLS-1$
			if (in != null) {
				db.load(in);
			}
		} catch (IOException e) {
			// an unreadable database is an empty one
		}
	}

	public static synchronized KitDb instance() {
		if (instance == null) {
			instance = new KitDb();
		}
		return instance;
	}

	private static List<String> split(String kits) {
		List<String> result = new ArrayList<String>();
		if (kits != null) {
			for (String k : kits.split(",")) { //$NON-NLS-1$
				if (!k.trim().isEmpty()) {
					result.add(k.trim());
				}
			}
		}
		return result;
	}

	/** Kits of one board revision, e.g. "BRD1234ArevA01"; empty when the board is not known. */
	public List<String> getBoardVarientRevKits(String boardVariantRev) {
		return split(db.getProperty("board." + boardVariantRev)); //$NON-NLS-1$
	}

	/** Kits of every revision of a board variant (or of one revision when rev is given). */
	public List<String> getBoardKits(String boardId, String variant, String rev) {
		String prefix = "board." + boardId + (variant != null ? variant : "") + "rev" + (rev != null ? rev : ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		List<String> result = new ArrayList<String>();
		for (String key : new TreeSet<String>(db.stringPropertyNames())) {
			if (key.startsWith(prefix)) {
				for (String kit : split(db.getProperty(key))) {
					if (!result.contains(kit)) {
						result.add(kit);
					}
				}
			}
		}
		return result;
	}

	/** The module part on the board with that MCU board id, or null. */
	public String getModuleOnBoard(String boardId, String variant, String rev) {
		for (String key : Arrays.asList("module." + boardId + '.' + variant + '.' + rev, //$NON-NLS-1$
				"module." + boardId + '.' + variant, "module." + boardId)) { //$NON-NLS-1$ //$NON-NLS-2$
			String part = db.getProperty(key);
			if (part != null) {
				return part;
			}
		}
		return null;
	}
}
