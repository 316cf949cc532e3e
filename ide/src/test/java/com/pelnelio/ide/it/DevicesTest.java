/*
 * Integration tests for device discovery. One IDE is started for the class with environment
 * variables that send the siagent's temporary files, boards file and traffic logs to a folder of
 * this class. The tests look at the agent processes from outside, through siagent -list and
 * ProcessHandle, and at the IDE's view of devices from inside, through Python scripts sent over a
 * ScriptSession. PRELUDE's boards(n) polls the detection manager, and many scripts call it first
 * so they start only once the boards are seen. DIALOGS adds helpers that open and work device
 * dialogs on the UI thread; because all tests share the IDE, the test that edits the boards file
 * restores it in a finally block.
 */
package com.pelnelio.ide.it;

import static com.pelnelio.ide.it.ScriptSession.exception;
import static com.pelnelio.ide.it.ScriptSession.python;
import static com.pelnelio.ide.it.ScriptSession.returnVariables;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The devices of the running IDE: the device agent stand-in (<install>/common/tcf/siagent) that the IDE launches,
 * reached through the agent script module, the detection and the device manager, with the simulated boards of a
 * settings file written here. The agent's records and board files go to a folder of this test, so the agents of
 * other IDEs on this machine are not taken for the IDE's.
 */
public class DevicesTest {
	/**
	 * The agent executable inside the installation the IDE runs from; its sibling
	 * siagent-boards.properties is copied as this class's boards file.
	 */
	private static final Path AGENT = RunningIde.INSTALL.resolve("common/tcf/siagent");
	/**
	 * Matches one line of siagent -list output; for example 'PID=4242 Port=1534
	 * Path=/opt/x/siagent' yields 4242, 1534 and the path, because .+ runs to the end of the line.
	 */
	private static final Pattern AGENT_LINE = Pattern.compile("PID=(\\d+)\\s+Port=(\\d+)\\s+Path=(.+)");
	/** script lines: boards(n) waits (up to a minute) until the IDE has detected n boards and returns them */
	private static final String PRELUDE = python(
			"import time",
			"from com.pelnelio.ide.internal.api.tcf.agent.detection import IDetectionManager",
			"def boards(n=3):",
			"    end = time.time() + 60",
			"    while len(IDetectionManager.INSTANCE.getCurrentDevices()) != n and time.time() < end:",
			"        time.sleep(0.5)",
			"    return IDetectionManager.INSTANCE.getCurrentDevices()");

	/** script lines: the dialogs of a device's context menu (015), opened and worked from the UI thread */
	private static final String DIALOGS = ScriptSession.UI + """
			from org.eclipse.swt.widgets import Button, Label
			import Studio
			Studio.core.addContextBundle('com.pelnelio.ide.tcf.ui')
			from com.pelnelio.ide.internal.api.tcf.ui import NetworkAddressEditor
			from com.pelnelio.ide.internal.api.tcf.ui.config import AdapterConfigurationDialog, SelectTargetDialog
			def shells(title):
			    return ui(lambda: [s for s in display.getShells() if s.isVisible() and s.getText().startswith(title)])
			def labels(s):
			    return ui(lambda: ' '.join([l.getText() for l in walk(s, []) if isinstance(l, Label)]))
			def button(s, text):
			    return ui(lambda: [b for b in walk(s, []) if isinstance(b, Button) and b.getText() == text][0])
			def press(s, text):
			    b = button(s, text)
			    later(lambda: b.notifyListeners(SWT.Selection, Event()))
			def until(cond, secs):
			    end = time.time() + secs
			    while not cond() and time.time() < end:
			        time.sleep(0.5)
			    return cond()
			def device(serial):
			    return [d for d in boards() if d.getDebugAdapter().getProperty('SerialNumber') == serial][0]
			def openDialog(kind, serial):
			    dev = device(serial)
			    main = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell()
			    later(lambda: kind(main, dev).open())
			""";

	private static RunningIde ide;
	private static int port;
	/**
	 * The copied boards file, named to the agent through SIAGENT_BOARDS;
	 * connectingToAnUnpluggedBoardFailsWithTheCodesMessage rewrites it and puts the original text
	 * back.
	 */
	private static Path boardsFile;
	/**
	 * agents() passes the same variables to siagent -list, so the listing covers the agents of
	 * this class's folder.
	 */
	private static Map<String, String> environment;
	private ScriptSession session;

	@BeforeClass
	public static void startIdeWithItsOwnAgentFolder() throws Exception {
		// Under target in the working directory rather than the system temporary directory.
		Path dir = Files.createTempDirectory(Paths.get("target").toAbsolutePath(), "devices");
		// A copy, so the unplugged test can edit it without touching the installation's file.
		boardsFile = Files.copy(AGENT.resolveSibling("siagent-boards.properties"), dir.resolve("boards.properties"));
		// SIAGENT_JAVA_OPTS sets the agent JVM's java.io.tmpdir to the folder, SIAGENT_BOARDS
		// names the boards file and SIAGENT_TRAFFIC_LOG the log folder.
		environment = Map.of("SIAGENT_JAVA_OPTS", "-Djava.io.tmpdir=" + dir, "SIAGENT_BOARDS", boardsFile.toString(),
				"SIAGENT_TRAFFIC_LOG", dir.toString());
		ide = new RunningIde(environment);
		ide.awaitWorkbench(180);
		port = ScriptSession.serverPort(ide);
	}

	@AfterClass
	public static void stopIde() throws Exception {
		if (ide != null)
			ide.close();
	}

	@Before
	public void connect() throws IOException {
		session = new ScriptSession(port);
	}

	@After
	public void disconnect() throws IOException {
		session.close();
	}

	/**
	 * Prepends PRELUDE, so every script run through here can call boards().
	 */
	private Map<String, Object> run(String token, String script, String... returnVariables) throws IOException {
		return returnVariables(session.runScript(token, PRELUDE + script, returnVariables));
	}

	/** The running agents of this test's folder as the agent's -list names them: {pid, port, path} each. */
	private static List<String[]> agents() throws IOException, InterruptedException {
		// stderr is merged into stdout, so a single read drains both streams and the process
		// cannot stall on a full error pipe.
		ProcessBuilder list = new ProcessBuilder(AGENT.toString(), "-list").redirectErrorStream(true);
		list.environment().putAll(environment);
		Process p = list.start();
		// readAllBytes returns only when the process closes its output, so the waitFor after it
		// does not wait long; the bytes are decoded with the platform's default charset.
		String out = new String(p.getInputStream().readAllBytes());
		p.waitFor();
		List<String[]> agents = new ArrayList<>();
		// find() scans the whole output, so lines that do not match are skipped; each match
		// becomes {pid, port, path} with the path trimmed, and no match gives an empty list.
		for (Matcher m = AGENT_LINE.matcher(out); m.find();)
			agents.add(new String[] { m.group(1), m.group(2), m.group(3).trim() });
		return agents;
	}

	/** Waits (up to a minute) until agents run and none has one of those pids; returns them. */
	private static List<String[]> awaitAgentsOtherThan(List<String> pids) throws IOException, InterruptedException {
		// Polls every 500 ms for up to 60 s; Thread.sleep is the loop's update step, so the first
		// listing is taken at once.
		for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(500)) {
			List<String[]> agents = agents();
			// An empty listing never counts, so the wait also covers the time before the IDE has
			// launched any agent; with an empty pids list, the first non-empty listing is
			// returned.
			if (!agents.isEmpty() && agents.stream().noneMatch(a -> pids.contains(a[0])))
				return agents;
		}
		// The IDE log is appended to the failure to show what the IDE reported.
		throw new AssertionError("no agent other than " + pids + " running\n" + ide.log());
	}

	/** The command line of the process that started the agent. */
	private static String launcherOf(String[] agent) {
		// Finds the agent's parent process and its command line; the result is empty when the pid
		// is gone, the parent is unknown or the OS does not report the command line, and the
		// contains checks then fail.
		return ProcessHandle.of(Long.parseLong(agent[0])).flatMap(ProcessHandle::parent)
				.flatMap(p -> p.info().commandLine()).orElse("");
	}

	@Test
	public void theIdeLaunchesTheAgentOfItsInstall() throws Exception {
		for (String[] agent : awaitAgentsOtherThan(List.of())) {
			assertEquals(AGENT.toString(), agent[2]);
			// Each agent must be the installation's siagent, started by a process whose command
			// line holds -data with this IDE's workspace.
			assertTrue(launcherOf(agent), launcherOf(agent).contains("-data " + ide.workspace));
		}
	}

	@Test
	public void aScriptSessionListsTheServicesAndTheBoardsOfEachDebugAdapter() throws IOException {
		// Maps each debug adapter's serial number to the sorted 'Type name' of its devices;
		// s.close() in finally releases the agent session even if a fetch raises.
		Map<String, Object> vars = run("list", python(
				"boards()",
				"s = api.getModule('agent').connect()",
				"try:",
				"    services = sorted(s.getServiceNames())",
				"    adapters = {}",
				"    for a in s.fetchConnectedDebugAdapters():",
				"        adapters[a.getProperty('SerialNumber')] = sorted(d.getProperty('Type') + ' ' + d.getName() for d in s.fetchConnectedDevices(a))",
				"finally:",
				"    s.close()"),
				"services", "adapters");
		// The complete sorted service list, so a service added to or removed from the agent
		// changes this expectation.
		assertEquals(List.of("CapabilityQuery", "Connectivity", "DebugAdapter", "Detection", "DeviceSupport", "FlashSupport",
				"Locator", "Memory", "Registers", "RunControl", "Serial", "StatusService", "Streams"), vars.get("services"));
		// Three adapters keyed by serial number, each with one MCU and one kit.
		assertEquals(Map.of(
				"440012345", List.of("MCU EFM32GG990F1024", "kit EFM32 Giant Gecko Starter Kit"),
				"440054321", List.of("MCU EFM8BB10F8G-A-QFN20", "kit EFM8BB1 Busy Bee Starter Kit"),
				"440067890", List.of("MCU EFM32PG1B200F256GM48", "kit EFM32 Pearl Gecko PG1 Starter Kit")), vars.get("adapters"));
	}

	@Test
	public void detectDevicePartsAndKitNamesThePartAndKitOfEachMcu() throws IOException {
		// fetchConnectedDevices(None) lists devices of every adapter; only MCUs are passed to
		// detectDevicePartsAndKit, whose result unpacks into a list of parts and a kit.
		Map<String, Object> vars = run("detect", python(
				"boards()",
				"s = api.getModule('agent').connect()",
				"try:",
				"    found = {}",
				"    for d in s.fetchConnectedDevices(None):",
				"        if d.getProperty('Type') == 'MCU':",
				"            parts, kit = list(s.detectDevicePartsAndKit(d))",
				"            found[d.getName()] = [p.getId() for p in parts] + [kit.getId()]",
				"finally:",
				"    s.close()"),
				"found");
		// Each MCU name maps to its part ids followed by its kit id; here every MCU has exactly
		// one part.
		assertEquals(Map.of(
				"EFM32GG990F1024", List.of("com.pelnelio.mcu.si32.efm32.efm32gg.efm32gg990f1024", "com.pelnelio.kit.si32.efm32.efm32gg.stk3700"),
				"EFM8BB10F8G-A-QFN20", List.of("com.pelnelio.mcu.si8051.efm8bb1.efm8bb10f8g", "com.pelnelio.kit.si8051.efm8bb1_slstk2020a"),
				"EFM32PG1B200F256GM48", List.of("com.pelnelio.mcu.si32.efm32.efm32pg1b.efm32pg1b200f256gm48",
						"com.pelnelio.kit.si32.efm32.efm32pg.slstk3401a")), vars.get("found"));
	}

	@Test
	public void aWirelessBoardUnknownToTheKitDbGetsTheKitOfItsMcu() throws IOException {
		// addContextBundle comes before the import so the si32 part bundle's classes can be
		// imported; Board is a Python subclass of IDeviceMemento that supplies fixed kit, board
		// and MCU values.
		Map<String, Object> vars = run("wirelessKit", python(
				"import Studio",
				"Studio.core.addContextBundle('com.pelnelio.ide.si32.part')",
				"from com.pelnelio.ide.internal.api.tcf.core import IDeviceMemento",
				"from com.pelnelio.ide.internal.si32.part import WirelessDeviceKitDetector",
				"class Board(IDeviceMemento):   # a radio board revision the kit db does not list",
				"    def getKitName(self): return 'Wireless Starter Kit'",
				"    def getKitFamily(self): return 'ARM'",
				"    def getBoardId(self): return 0x4001",
				"    def getMcuBoardName(self): return 'BRD4999A Rev. A00'",
				"    def getMCUName(self): return 'EFR32MG12P433F1024GL125'",
				"kit = WirelessDeviceKitDetector().getKitInfoFromDeviceSelector(Board())"),
				"kit");
		// The kit the detector must return for that memento, although the board revision is not
		// listed.
		assertEquals("com.pelnelio.kit.si32.wireless.wstk.brd4161a", vars.get("kit"));
	}

	@Test
	public void theKitsPagesSelectConnectedDialogReportsTheKitOfABoardOnce() throws IOException {
		// Kit selection on, no auto-enabling, and AVAILABLE required for both kit and part; the
		// board is the adapter with serial 440012345.
		Map<String, Object> vars = run("kitStatus", python( // the params of the Kits page's Select Connected button
				"from com.pelnelio.ide.internal.api.tcf.agent import DeviceDetectionParams, DeviceValidationResults",
				"level = DeviceDetectionParams.InstallationLevel.AVAILABLE",
				"params = DeviceDetectionParams.create().selectKit(True).autoEnableSelected(False)"
						+ ".requireKitInstallLevel(level).requirePartInstallLevel(level)",
				"board = [d for d in boards() if d.getDebugAdapter().getProperty('SerialNumber') == '440012345'][0]",
				"message = DeviceValidationResults(params, board).getStatus().getMessage()"),
				"message");
		// The status message names the board's kit as installed, once.
		assertEquals("Support for EFM32GG Starter Kit is installed", vars.get("message"));
	}

	@Test
	public void theDeviceManagerHoldsTheBoardsTheUsbAndTcpipLocatorsFound() throws IOException {
		// Keeps only locator infos in the com.pelnelio.studio.tcf.adapters domain; each becomes
		// 'id locatorClass label', and the list is sorted.
		Map<String, Object> vars = run("manager", python(
				"boards()",
				"from com.pelnelio.foundation.device import DeviceManager",
				"found = sorted(i.id().id() + ' ' + i.locator().getClass().getSimpleName() + ' ' + d.label()",
				"    for d in DeviceManager.instance().devices() for i in d.locatorInfos()",
				"    if i.id().domain().id() == 'com.pelnelio.studio.tcf.adapters')"),
				"found");
		assertEquals(List.of(
				"tcpip.127_0_0_1.440067890 TCFDeviceLocatorTcpip EFM32 Pearl Gecko PG1 Starter Kit (127.0.0.1)",
				"usb.440012345.adapter TCFDeviceLocatorUSB EFM32 Giant Gecko Starter Kit (ID:440012345)",
				"usb.440054321.adapter TCFDeviceLocatorUSB EFM8BB1 Busy Bee Starter Kit (ID:440054321)"), vars.get("found"));
	}

	@Test
	public void aStoppedAgentIsNoticedAndAnotherIsLaunched() throws Exception {
		List<String> stopped = new ArrayList<>();
		for (String[] agent : awaitAgentsOtherThan(List.of())) {
			stopped.add(agent[0]);
			// destroy asks each agent to terminate without waiting; its pid is recorded first so
			// the next wait can skip it.
			ProcessHandle.of(Long.parseLong(agent[0])).ifPresent(ProcessHandle::destroy);
		}
		List<String> ports = new ArrayList<>();
		// Waits for a listing in which no stopped pid appears; each new agent must again have been
		// launched by this IDE.
		for (String[] agent : awaitAgentsOtherThan(stopped)) {
			assertTrue(launcherOf(agent), launcherOf(agent).contains("-data " + ide.workspace));
			ports.add(agent[1]);
		}
		// Sorted to compare with the sorted ports the script reads.
		Collections.sort(ports);
		// The list's toString is like [1534, 1535]; the replaceAll quotes each number, giving
		// ['1534', '1535'], a Python list of strings to compare with the peers' Port attributes.
		Map<String, Object> vars = run("again", python( // the IDE's agents: the stopped ones gone, the new ones known
				"from com.pelnelio.ide.internal.tcf.agent import DeviceAgentManager",
				"def ports():",
				"    return sorted(a.getPeer().getAttributes().get('Port') for a in DeviceAgentManager.INSTANCE.getDeviceAgents())",
				"end = time.time() + 60",
				"while ports() != " + ports.toString().replaceAll("(\\d+)", "'$1'") + " and time.time() < end:",
				"    time.sleep(0.5)",
				"known = ports()"),
				"known");
		// The IDE's agent manager must know exactly the new agents' ports, with the stopped ones
		// dropped.
		assertEquals(ports, vars.get("known"));
	}

	@Test
	public void detectTargetInTheSelectTargetDialogNamesTheBoardsMcu() throws IOException {
		// Opens Select Target for adapter 440012345 and presses Detect Target from a later UI run;
		// settled() presses OK on the target interface warning, records and closes any Error or
		// Information dialog, and returns true once detect() has finished.
		Map<String, Object> vars = run("detectTarget", DIALOGS + python(
				"openDialog(SelectTargetDialog, '440012345')",
				"until(lambda: shells('Select Target'), 60)",
				"done, problems = [], []",
				"def detect():",
				"    button(shells('Select Target')[0], 'Detect Target').notifyListeners(SWT.Selection, Event())",
				"    done.append(True)",
				"later(detect)",
				"def settled():",
				"    for s in shells('Detect Target'):   # the target interface warning",
				"        press(s, 'OK')",
				"    for s in shells('Error') + shells('Information'):",
				"        problems.append(labels(s))",
				"        ui(lambda: s.close())",
				"    return done",
				"until(settled, 90)",
				"mcu = device('440012345').getMCU()",
				"found = [mcu.getName(), mcu.getProperty('Indeterminate'), labels(shells('Select Target')[0])]",
				"ui(lambda: [s.close() for s in shells('Select Target')])"),
				"done", "problems", "found");
		// detect() ran to its end once and no error or information dialog appeared.
		assertEquals(List.of(true), vars.get("done"));
		assertEquals(List.of(), vars.get("problems"));
		List<?> found = (List<?>) vars.get("found");
		assertEquals("EFM32GG990F1024", found.get(0));
		// The MCU is named and its Indeterminate property is false, and the dialog shows it as the
		// current detected part.
		assertEquals(false, found.get(1));
		assertTrue(String.valueOf(found.get(2)), String.valueOf(found.get(2)).contains("Current detected part: EFM32GG990F1024"));
	}

	@Test
	public void configureAdapterOnTheTcpipBoardShowsItsAddressesAndAsksOnlyWhenAConnectionSettingChanged() throws IOException {
		Map<String, Object> vars = run("configureAdapter", DIALOGS + python(
				"openDialog(AdapterConfigurationDialog, '440067890')",
				"editors = lambda: [e for s in shells('Configure Adapter') for e in walk(s, []) if isinstance(e, NetworkAddressEditor)]",
				"until(lambda: ui(editors), 60)",
				"addresses = ui(lambda: [e.getValue() for e in editors()])",
				"press(shells('Configure Adapter')[0], 'OK')",
				"closed = until(lambda: not shells('Configure Adapter'), 20)",
				"questions = lambda: [s for s in display.getShells() if s.isVisible() and s.getText() == '' and s.getParent() is not None]",
				"asked = ui(lambda: [labels(s) for s in questions()])",
				"ui(lambda: [s.close() for s in questions()])",
				"ui(lambda: [s.close() for s in shells('Configure Adapter')])",
				"openDialog(AdapterConfigurationDialog, '440067890')", // again, with another DNS server
				"until(lambda: ui(editors), 60)",
				"dns = ui(editors)[3]",
				"ui(lambda: dns.setValue('127.0.0.2'))",
				"press(shells('Configure Adapter')[0], 'OK')",
				"until(lambda: ui(questions), 20)",
				"askedOnChange = ui(lambda: [labels(s) for s in questions()])",
				"ui(lambda: [s.close() for s in questions()])",
				"ui(lambda: [s.close() for s in shells('Configure Adapter')])"),
				"addresses", "closed", "asked", "askedOnChange");
		// Editor values in widget order; the script treats index 3 as the DNS server.
		assertEquals(List.of("127.0.0.1", "255.255.255.0", "127.0.0.1", "127.0.0.1"), vars.get("addresses"));
		// No question when nothing changed, and the dialog closed within 20 s.
		assertEquals(List.of(), vars.get("asked"));
		assertEquals(true, vars.get("closed"));
		String askedOnChange = String.valueOf(vars.get("askedOnChange"));
		// A changed connection setting makes the dialog ask the user to cycle the adapter's power.
		assertTrue(askedOnChange, askedOnChange.contains("after its power has been cycled. Disconnect and reconnect the adapter's power"));
	}

	/**
	 * The timeout of 180000 ms bounds the whole test, including boards(2) and the connection
	 * attempt.
	 */
	@Test(timeout = 180000)
	public void connectingToAnUnpluggedBoardFailsWithTheCodesMessage() throws Exception {
		String boards = Files.readString(boardsFile);
		// Drops ',pg1stk' where it ends a line; assertNotEquals checks that this text was present,
		// so the test cannot pass without changing the file.
		String unplugged = boards.replace(",pg1stk\n", "\n");
		assertNotEquals(boards, unplugged);
		try {
			// dev is found while the board is still listed, then the file is rewritten and
			// boards(2) waits until detection shows two boards; connecting must then raise, and
			// exception() returns that error, whose message must name the missing board.
			String message = String.valueOf(exception(session.runScript("unplugged", PRELUDE + python(
					"dev = [d for d in boards() if d.getDebugAdapter().getProperty('SerialNumber') == '440067890'][0]",
					"with open('" + boardsFile + "', 'w') as f:",
					"    f.write('''" + unplugged + "''')",
					"boards(2)",
					"from com.pelnelio.ide.internal.api.tcf.agent import IDeviceAgentSessionManager",
					"manager = IDeviceAgentSessionManager.INSTANCE",
					"s = manager.createSession('unplugged', dev)",
					"try:",
					"    s.connect('DevicesTest', 'com.pelnelio.ide.tcf.agent', dev, {})",
					"finally:",
					"    manager.disposeSession(s)"))).get("message"));
			assertTrue(message, message.contains(
					"Could not locate the device EFM32 Pearl Gecko PG1 Starter Kit (127.0.0.1).  Be sure it is still connected."));
		} finally {
			// Puts the original text back, even if the script or the assertion failed, so later
			// tests see three boards again.
			Files.writeString(boardsFile, boards);
		}
	}
}
