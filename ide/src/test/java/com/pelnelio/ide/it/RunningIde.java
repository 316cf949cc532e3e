package com.pelnelio.ide.it;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;
import java.util.stream.Collectors;

/**
 * A copy of the assembled IDE (target/ide, copied once per run to target/ide-run, so that the assembly stays as
 * it was made) started on a fresh workspace under target/ on the X display in
 * DISPLAY (e.g. Xvfb :99), its console log in the file beside the workspace; close() stops it.
 */
public class RunningIde implements AutoCloseable {
	public static final Path INSTALL = copyOfAssembly();

	public final Path workspace;
	public final Path logFile;
	private final Process process;

	private static Path copyOfAssembly() {
		Path assembly = Paths.get(System.getProperty("ide.install", "target/ide")).toAbsolutePath();
		Path copy = assembly.resolveSibling("ide-run");
		try {
			if (new ProcessBuilder("rm", "-rf", copy.toString()).inheritIO().start().waitFor() != 0
					|| new ProcessBuilder("cp", "-a", assembly.toString(), copy.toString()).inheritIO().start().waitFor() != 0)
				throw new IllegalStateException("could not copy " + assembly + " to " + copy);
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
		return copy;
	}

	/** Starts the IDE; args go to Eclipse after the workspace. */
	public RunningIde(String... args) throws IOException {
		this(Map.of(), args);
	}

	/** Starts the IDE with these environment variables added; args go to Eclipse after the workspace. */
	public RunningIde(Map<String, String> environment, String... args) throws IOException {
		String display = System.getenv("DISPLAY");
		if (display == null || display.isEmpty())
			throw new IllegalStateException("DISPLAY is not set: run Xvfb :99 & and export DISPLAY=:99");
		Files.createDirectories(Paths.get("target"));
		workspace = Files.createTempDirectory(Paths.get("target").toAbsolutePath(), "ws");
		logFile = Paths.get(workspace + ".log");
		List<String> cmd = new ArrayList<>(List.of("bash", INSTALL.resolve("start.sh").toString(), workspace.toString()));
		cmd.addAll(Arrays.asList(args));
		ProcessBuilder builder = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(logFile.toFile());
		builder.environment().putAll(environment);
		process = builder.start();
	}

	/** Waits until the workbench window, titled after the workspace folder, is on the display. */
	public void awaitWorkbench(int seconds) throws IOException, InterruptedException {
		String title = "\"" + workspace.getFileName();
		for (long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds); System.nanoTime() < end; Thread.sleep(500)) {
			if (!process.isAlive())
				throw new IllegalStateException("the IDE ended with " + process.exitValue() + ":\n" + log());
			Process windows = new ProcessBuilder("xwininfo", "-root", "-children").redirectErrorStream(true).start();
			if (new String(windows.getInputStream().readAllBytes()).contains(title))
				return;
		}
		throw new IllegalStateException("no workbench window after " + seconds + " s:\n" + log());
	}

	public String log() throws IOException {
		return Files.readString(logFile);
	}

	/** The symbolic names of the project's and stubs' bundles (the jars the assembly took from the reactor). */
	public static List<String> ourBundles() throws IOException {
		List<String> names = new ArrayList<>();
		try (DirectoryStream<Path> jars = Files.newDirectoryStream(INSTALL.resolveSibling("ours"), "*.jar")) {
			for (Path jar : jars)
				try (JarFile file = new JarFile(jar.toFile())) {
					String name = file.getManifest().getMainAttributes().getValue("Bundle-SymbolicName");
					if (name != null) // the device-agent stand-in is a program, not a bundle
						names.add(name.split(";")[0].trim());
				}
		} catch (NoSuchFileException none) {
			// no project bundle in the assembly yet
		}
		return names;
	}

	/** The error entries of the log that name one of our bundles or com.pelnelio classes. */
	public List<String> errorsOfOurs() throws IOException {
		List<String> ours = ourBundles();
		ours.add("com.pelnelio");
		List<String> found = new ArrayList<>();
		for (String entry : log().split("(?m)^(?=!ENTRY )"))
			if (entry.matches("(?s)!ENTRY \\S+ 4 .*") && ours.stream().anyMatch(entry::contains))
				found.add(entry);
		return found;
	}

	/** Waits up to that long for the IDE to end; true if it did. */
	public boolean awaitExit(int seconds) throws InterruptedException {
		return process.waitFor(seconds, TimeUnit.SECONDS);
	}

	@Override
	public void close() throws InterruptedException {
		List<ProcessHandle> launched = process.descendants().collect(Collectors.toList());
		process.destroy();
		if (!process.waitFor(30, TimeUnit.SECONDS))
			process.destroyForcibly().waitFor();
		launched.forEach(ProcessHandle::destroy); // the device agent the IDE launched outlives it
	}
}
