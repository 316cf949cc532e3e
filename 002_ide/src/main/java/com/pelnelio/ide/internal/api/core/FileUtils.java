package com.pelnelio.ide.internal.api.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

/**
 * File helpers. A null charset name means the platform default charset.
 */
public class FileUtils {

	private FileUtils() {
	}

	/**
	 * Files to put in a zip under one folder: each file is stored as name/&lt;path relative to
	 * root&gt;.
	 */
	public static class FileGroup {
		private final File root;
		private final String name;
		private final List<File> files = new ArrayList<File>();

		public FileGroup(File root, String name) {
			this.root = root;
			this.name = name;
		}

		public void addFile(File file) {
			if (file != null && !files.contains(file)) {
				files.add(file);
			}
		}

		/**
		 * Adds the given files (a null array adds nothing); folders among them are added with
		 * their contents when recursive, else skipped.
		 */
		public void addFiles(boolean recursive, File[] toAdd) {
			if (toAdd == null) {
				return;
			}
			for (File file : toAdd) {
				if (file.isDirectory()) {
					if (recursive) {
						addFiles(true, file.listFiles());
					}
				} else {
					addFile(file);
				}
			}
		}

		/**
		 * Adds the files in the root folder (and its subfolders when recursive).
		 */
		public void addAllFiles(boolean recursive) {
			addFiles(recursive, root.listFiles());
		}

		private String getEntryName(File file) {
			String rootPath = root.getAbsolutePath();
			String path = file.getAbsolutePath();
			String rel;
			if (path.startsWith(rootPath + File.separator)) {
				rel = path.substring(rootPath.length() + 1);
			} else {
				rel = file.getName();
			}
			return name + "/" + rel.replace(File.separatorChar, '/');
		}
	}

	private static Charset charset(String charsetName) {
		return charsetName != null ? Charset.forName(charsetName) : Charset.defaultCharset();
	}

	public static char[] readFileContents(File file, String charsetName) throws IOException {
		return readInputStreamContentsAndClose(new FileInputStream(file), charsetName);
	}

	public static char[] readInputStreamContentsAndClose(InputStream is, String charsetName) throws IOException {
		try (Reader reader = new InputStreamReader(is, charset(charsetName))) {
			StringBuilder sb = new StringBuilder();
			char[] buf = new char[8192];
			int n;
			while ((n = reader.read(buf)) > 0) {
				sb.append(buf, 0, n);
			}
			char[] result = new char[sb.length()];
			sb.getChars(0, sb.length(), result, 0);
			return result;
		}
	}

	public static void writeFileContents(File file, char[] contents, String charsetName) throws IOException {
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), charset(charsetName))) {
			writer.write(contents);
		}
	}

	/**
	 * Copies the stream into the file and closes the stream.
	 */
	public static void copyFile(InputStream input, File dest) throws IOException {
		try (InputStream is = input; OutputStream os = new FileOutputStream(dest)) {
			is.transferTo(os);
		}
	}

	public static void copyFile(File source, File dest) throws IOException {
		copyFile(new FileInputStream(source), dest);
	}

	public static IPath createPath(String osPath) {
		return Path.fromOSString(osPath);
	}

	/**
	 * The platform configuration area as a local path.
	 */
	public static IPath getConfigurationLocation() {
		URL url = Platform.getConfigurationLocation().getURL();
		try {
			url = FileLocator.toFileURL(url);
		} catch (IOException e) {
			// a location URL is a file URL already
		}
		return new Path(new File(url.getFile()).getAbsolutePath());
	}

	/**
	 * Deletes the file, or the folder with everything in it.
	 */
	public static void delTree(File file) {
		File[] kids = file.isDirectory() ? file.listFiles() : null;
		if (kids != null) {
			for (File kid : kids) {
				delTree(kid);
			}
		}
		file.delete();
	}

	/**
	 * Writes a zip file at the path holding the files of every group.
	 */
	public static void zipFiles(String zipPath, List<FileGroup> groups) throws IOException {
		Set<String> entries = new HashSet<String>();
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipPath))) {
			for (FileGroup group : groups) {
				for (File file : group.files) {
					if (!file.isFile()) {
						continue;
					}
					String entryName = group.getEntryName(file);
					if (!entries.add(entryName)) {
						continue;
					}
					zos.putNextEntry(new ZipEntry(entryName));
					try (InputStream is = new FileInputStream(file)) {
						is.transferTo(zos);
					}
					zos.closeEntry();
				}
			}
		}
	}
}
