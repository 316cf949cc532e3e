/*
 * Writes an Intel HEX image and a raw binary of 64 bytes each into a folder, starts an IDE whose
 * agent keeps its temporary files there, and sends Python scripts to the IDE's script server. The
 * scripts open the Flash Programmer dialog, program and erase, and read the device's memory back.
 * Each test calls run, which sends HELPERS followed by the test's script as one runScript command,
 * with the file paths, addresses and size set as variables, and returns the named variables.
 * HELPERS waits for the device with serial DEVICE and for an agent this IDE launched, stores the
 * MCU id in mcu and marks that agent as preferred. Read-backs are lowercase hex strings compared
 * with hex() of the bytes written in startIde.
 */
package com.pelnelio.ide.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelnelio.ide.internal.api.scripting.core.server.ScriptClient;
import com.pelnelio.ide.internal.api.scripting.core.server.ScriptCommand;
import com.pelnelio.ide.internal.api.scripting.core.server.ScriptReply;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The device selector and the Flash Programmer (015, 026) in the running IDE against the agent stand-in's
 * simulated Giant Gecko starter kit (adapter 440012345, 1 MB flash at 0). A Python script sent to the IDE's
 * script server works the dialog as a user would (the file's popup action, the file field, the base address,
 * the Program and Erase buttons) and reads the device's memory back through the agent (Memory get).
 */
public class FlashProgrammerTest {
	/**
	 * Matches the log line announcing the script server and captures the port after the last
	 * colon; \S* accepts any host text before it.
	 */
	private static final Pattern SERVER_PORT = Pattern.compile("script server running on \\S*:(\\d+)");
	private static final String DEVICE = "440012345";
	/**
	 * Two 64-byte images at 0x2000 and 0x4000, far enough apart that programming one cannot
	 * overlap the other.
	 */
	private static final int HEX_ADDR = 0x2000, BIN_ADDR = 0x4000, SIZE = 64;

	private static RunningIde ide;
	private static int port;
	private static Path files;
	/**
	 * Filled in startIde, written to the files and compared with what the device returns.
	 */
	private static byte[] hexData = new byte[SIZE], binData = new byte[SIZE];

	/** Shared by the scripts: the dialog's widgets from the UI thread, and the device's memory through the agent. */
	private static final String HELPERS = ScriptSession.UI + """
			from java.util import HashMap
			from org.eclipse.swt.widgets import Combo, Button, Label, Text, ToolBar
			import Studio
			Studio.core.addContextBundle('com.pelnelio.ide.flashprogrammer.ui')
			from com.pelnelio.ide.internal.api.tcf.agent import DeviceSelectorManager
			from com.pelnelio.ide.internal.api.tcf.agent.detection import IDetectionManager
			from com.pelnelio.ide.internal.tcf.agent import DeviceAgentManager
			from com.pelnelio.ide.internal.tcf.agent.launching import LaunchedDeviceAgent
			def shell():
			    for s in display.getShells():
			        if not s.isDisposed() and s.getText() == 'Flash Programmer':
			            return s

			def widgets(cls):
			    s = shell()
			    return [w for w in walk(s, []) if isinstance(w, cls)] if s else []

			def button(text):
			    for b in widgets(Button):
			        if b.getText() == text:
			            return b

			def fileCombo():
			    return [c for c in widgets(Combo) if not c.getStyle() & SWT.READ_ONLY][0]

			def problems():   # error dialogs: the reporter's and the job framework's
			    return [' '.join([l.getText() for l in walk(s, []) if isinstance(l, Label)])
			            for s in display.getShells() if s.isVisible() and s.getText() in ('Error', 'Problem Occurred')]

			def wait(cond, secs, what, step=0.5):
			    end = time.time() + secs
			    while time.time() < end:
			        shown = ui(problems)
			        if shown:
			            raise Exception('while waiting for ' + what + ': ' + str(shown))
			        if ui(cond):
			            return
			        time.sleep(step)
			    raise Exception('timed out waiting for ' + what)

			def ready():
			    return button('Program') is not None and button('Erase').isEnabled()

			def press(text):
			    def f():
			        button(text).notifyListeners(SWT.Selection, Event())
			    later(f)
			    wait(lambda: not button('Erase').isEnabled(), 30, text + ' to start', 0.05)
			    wait(ready, 120, text + ' to end')
			    time.sleep(2)

			def setFile(path):
			    def f():
			        fileCombo().setText(path)
			    ui(f)

			def read(addr, size):
			    session = api.getModule('agent').connect()
			    try:
			        da = session.getService('DebugAdapter')
			        da.sendCommand('connect', [mcu, HashMap()], None).awaitReply()
			        try:
			            reply = session.getService('Memory').sendCommand('get', [mcu, addr, 1, size, 0], None).awaitReply()
			            if reply[1] is not None:
			                raise Exception('Memory get: ' + str(reply[1]))
			            return ''.join(['%02x' % (b & 0xff) for b in reply[0]])
			        finally:
			            da.sendCommand('disconnect', [mcu], None).awaitReply()
			    finally:
			        session.close()

			def device():
			    for d in IDetectionManager.INSTANCE.getCurrentDevices():
			        if DEVICE in d.getLabel():
			            return d

			end = time.time() + 120
			while device() is None or not [a for a in DeviceAgentManager.INSTANCE.getDeviceAgents() if isinstance(a, LaunchedDeviceAgent)]:
			    if time.time() > end:
			        raise Exception('no simulated device ' + DEVICE + ' or no agent of this IDE')
			    time.sleep(1)
			mcu = device().getMCU().getID()
			# Every session goes to the agent this IDE launched (as "Prefer for New Sessions" in the agent
			# view does), not to an agent of another IDE on this machine or one launched for a single action;
			# with ours False, no agent is preferred.
			def prefer(ours):
			    for a in DeviceAgentManager.INSTANCE.getDeviceAgents():
			        a.setPreferred(ours and isinstance(a, LaunchedDeviceAgent) and '(Detection)' in list(a.getAllottedDevices()))
			prefer(True)
			""";

	@BeforeClass
	public static void startIde() throws Exception {
		files = Files.createTempDirectory(Path.of("target").toAbsolutePath(), "flash");
		// Starts with a type 4 record, the extended linear address, with upper address 0, so the
		// 16-bit addresses of the data records are absolute.
		StringBuilder hex = new StringBuilder(record(0, 4, new byte[2]));
		for (int i = 0; i < SIZE; i++) {
			// Different patterns for the two images, for example hexData[1] = 10 and binData[1] =
			// 0xa4, so neither read-back can match the other file's bytes.
			hexData[i] = (byte) (i * 7 + 3);
			binData[i] = (byte) (0xa5 ^ i);
		}
		// Four data records of 16 bytes, at 0x2000, 0x2010, 0x2020 and 0x2030.
		for (int i = 0; i < SIZE; i += 16)
			hex.append(record(HEX_ADDR + i, 0, Arrays.copyOfRange(hexData, i, i + 16)));
		// Type 1 is the end-of-file record.
		hex.append(record(0, 1, new byte[0]));
		Files.writeString(files.resolve("image.hex"), hex);
		// The binary has no address of its own; the test types BIN_ADDR into the dialog.
		Files.write(files.resolve("image.bin"), binData);

		ide = new RunningIde(Map.of("SIAGENT_JAVA_OPTS", "-Djava.io.tmpdir=" + files)); // its own agents and boards
		ide.awaitWorkbench(180);
		// Scans the whole log every 500 ms; port starts at 0, and the loop ends once it is set or
		// throws after 60 s.
		for (long end = System.currentTimeMillis() + 60000; port == 0; Thread.sleep(500)) {
			Matcher m = SERVER_PORT.matcher(ide.log());
			// The first match in the log is used.
			if (m.find())
				port = Integer.parseInt(m.group(1));
			else if (System.currentTimeMillis() > end)
				throw new IllegalStateException("the script server did not start:\n" + ide.log());
		}
	}

	@AfterClass
	public static void stopIde() throws Exception {
		if (ide != null)
			ide.close();
	}

	@Test
	public void theToolbarSelectorShowsTheSelectedDevice() throws IOException {
		// Selects the device and waits up to 30 s for a main-window toolbar item whose tooltip
		// contains the serial number.
		Map<String, Object> vars = run("""
				DeviceSelectorManager.INSTANCE.setSelectedDevice(device())
				def tips():
				    main = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell()
				    return [i.getToolTipText() for t in walk(main, []) if isinstance(t, ToolBar) for i in t.getItems()
				            if i.getToolTipText() and DEVICE in i.getToolTipText()]
				end = time.time() + 30
				while not ui(tips) and time.time() < end:
				    time.sleep(0.5)
				tip = ui(tips)
				""", "tip");
		assertTrue(String.valueOf(vars.get("tip")), String.valueOf(vars.get("tip")).contains("Current device: EFM32 Giant Gecko"));
	}

	@Test
	public void programsAHexAndABinFileThatReadBackAndEraseClearsThem() throws IOException {
		// Creates the project flash and its image.hex only when missing, so a rerun in the same
		// workspace works. It opens the dialog through the popup action on that file, presses
		// Remove Protection if the button is shown, programs the HEX, then the BIN at BIN_ADDR,
		// erases, and reads both ranges after each step. The finally closes the dialog even when a
		// step raises.
		Map<String, Object> vars = run("""
				DeviceSelectorManager.INSTANCE.setSelectedDevice(device())
				# the file's popup action on a file of a workspace project
				from org.eclipse.core.resources import ResourcesPlugin
				from org.eclipse.jface.viewers import StructuredSelection
				from java.io import FileInputStream
				from com.pelnelio.ide.internal.api.flashprogrammer.ui import ProgrammerPopupAction
				project = ResourcesPlugin.getWorkspace().getRoot().getProject('flash')
				if not project.exists():
				    project.create(None)
				project.open(None)
				ifile = project.getFile('image.hex')
				if not ifile.exists():
				    ifile.create(FileInputStream(HEX), True, None)
				def popup():
				    action = ProgrammerPopupAction()
				    action.selectionChanged(None, StructuredSelection(ifile))
				    action.run(None)
				later(popup)
				wait(ready, 90, 'the Flash Programmer')
				try:
				    chosen = ui(lambda: fileCombo().getText())
				    if ui(lambda: button('Remove Protection') is not None):
				        press('Remove Protection')   # pages another run left protected
				    press('Program')
				    hexBack = read(HEX_ADDR, SIZE)

				    setFile(BIN)
				    def base():
				        t = widgets(Text)[0]   # the base address comes first
				        t.setText('0x%x' % BIN_ADDR)
				        t.notifyListeners(SWT.DefaultSelection, Event())
				    ui(base)
				    binChosen = ui(lambda: button('bin').getSelection())
				    press('Program')
				    binBack = read(BIN_ADDR, SIZE)

				    press('Erase')
				    erasedHex = read(HEX_ADDR, SIZE)
				    erasedBin = read(BIN_ADDR, SIZE)
				finally:
				    ui(lambda: shell().close())
				""", "chosen", "hexBack", "binChosen", "binBack", "erasedHex", "erasedBin");
		// The popup action fills the file field with the workspace file's absolute path.
		assertEquals(ide.workspace.resolve("flash/image.hex").toString(), vars.get("chosen"));
		assertEquals(hex(hexData), vars.get("hexBack"));
		// Typing the base address and confirming it must leave the bin option selected.
		assertEquals(Boolean.TRUE, vars.get("binChosen"));
		assertEquals(hex(binData), vars.get("binBack"));
		// After Erase both ranges read back as 0xff, 'ff' repeated 64 times.
		assertEquals("ff".repeat(SIZE), vars.get("erasedHex"));
		assertEquals("ff".repeat(SIZE), vars.get("erasedBin"));
	}

	@Test
	public void aHexProgrammedThroughTheAgentsOfItsActionsReadsBackThroughTheIdesAgentAndTheProtectRangeIsThePartsFlash()
			throws IOException {
		// prefer(False) clears every preferred flag, so the command's actions launch agents of
		// their own; launched collects the ports not known before, and prefer(True) is set again
		// before read() goes through the IDE's agent.
		Map<String, Object> vars = run("""
				DeviceSelectorManager.INSTANCE.setSelectedDevice(device())
				from org.eclipse.ui.handlers import IHandlerService
				from com.pelnelio.ide.internal.api.ui.custom import HexSpinner
				def ports():
				    return sorted(a.getPeer().getAttributes().get('Port') for a in DeviceAgentManager.INSTANCE.getDeviceAgents())
				before = ports()
				prefer(False)   # each action launches an agent of its own
				later(lambda: PlatformUI.getWorkbench().getService(IHandlerService).executeCommand('com.pelnelio.ide.ui.FlashProgrammerCommand', None))
				wait(ready, 90, 'the Flash Programmer')
				try:
				    protect = ui(lambda: ['0x%x' % s.getValue() for s in widgets(HexSpinner) if s.getParent() == button('Protect').getParent()])
				    setFile(HEX)
				    press('Program')
				finally:
				    ui(lambda: shell().close())
				launched = [p for p in ports() if p not in before]
				prefer(True)
				hexBack = read(HEX_ADDR, SIZE)
				""", "protect", "launched", "hexBack");
		// The protect range spinners beside the Protect button show 0 and 0x100000, the part's 1
		// MB flash.
		assertEquals(List.of("0x0", "0x100000"), vars.get("protect"));
		// At least one agent was launched for the dialog's actions.
		assertTrue(String.valueOf(vars.get("launched")), !((List<?>) vars.get("launched")).isEmpty());
		// The image written through those agents reads back through the IDE's own agent.
		assertEquals(hex(hexData), vars.get("hexBack"));
	}

	@Test
	public void aFileThatDoesNotExistIsRefused() throws IOException {
		// With the existing HEX path, Program is enabled; with the same path plus '.missing' it is
		// disabled and a label shows the refusal.
		Map<String, Object> vars = run("""
				DeviceSelectorManager.INSTANCE.setSelectedDevice(device())
				from org.eclipse.ui.handlers import IHandlerService
				def open():
				    PlatformUI.getWorkbench().getService(IHandlerService).executeCommand('com.pelnelio.ide.ui.FlashProgrammerCommand', None)
				later(open)
				wait(ready, 90, 'the Flash Programmer')
				try:
				    setFile(HEX)
				    before = ui(lambda: button('Program').isEnabled())
				    setFile(HEX + '.missing')
				    after = ui(lambda: button('Program').isEnabled())
				    messages = ui(lambda: [l.getText() for l in widgets(Label) if l.getText()])
				finally:
				    ui(lambda: shell().close())
				""", "before", "after", "messages");
		assertEquals(Boolean.TRUE, vars.get("before"));
		assertEquals(Boolean.FALSE, vars.get("after"));
		assertTrue(String.valueOf(vars.get("messages")), ((List<?>) vars.get("messages")).contains("Please enter a valid path"));
	}

	/** Runs HELPERS and then the script, with the files and addresses as variables; returns the named variables. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> run(String script, String... returnVariables) throws IOException {
		// A new client for each run, disconnected and disposed in finally even when the assertion
		// fails.
		ScriptClient client = new ScriptClient();
		client.connect(port);
		try {
			Map<String, Object> args = new HashMap<>();
			args.put("scriptText", HELPERS + script);
			args.put("language", "python");
			// setVariables defines these names before the script text runs, which HELPERS needs
			// because its top-level code uses DEVICE at once.
			args.put("setVariables", Map.of("DEVICE", DEVICE, "HEX", files.resolve("image.hex").toString(),
					"BIN", files.resolve("image.bin").toString(), "HEX_ADDR", HEX_ADDR, "BIN_ADDR", BIN_ADDR, "SIZE", SIZE));
			args.put("returnVariables", List.of(returnVariables));
			client.sendCommand(new ScriptCommand("flash", "runScript", args));
			ScriptReply reply = client.readReply();
			// A script exception fails the test with the exception's text as the message.
			assertNull(String.valueOf(reply.getArgs().get("exception")), reply.getArgs().get("exception"));
			// The reply's returnVariables, read as a map from name to value.
			return (Map<String, Object>) reply.getArgs().get("returnVariables");
		} finally {
			client.disconnect();
			client.dispose();
		}
	}

	/** One Intel HEX record. */
	private static String record(int addr, int type, byte[] data) {
		// Record bytes before the checksum: the data length, the 16-bit address high byte then low
		// byte, the record type, then the data.
		byte[] rec = new byte[data.length + 4];
		rec[0] = (byte) data.length;
		rec[1] = (byte) (addr >> 8);
		// The (byte) casts keep only the low 8 bits, so only the low 16 bits of addr go into the
		// record.
		rec[2] = (byte) addr;
		rec[3] = (byte) type;
		System.arraycopy(data, 0, rec, 4, data.length);
		int sum = 0;
		for (byte b : rec)
			sum += b;
		// The checksum is the two's complement of the low 8 bits of the byte sum; signed bytes
		// give the same result modulo 256. Example: record(0, 1, empty) has bytes 00 00 00 01, sum
		// 1, checksum FF, giving ':00000001FF'.
		return ":" + hex(rec).toUpperCase() + String.format("%02X", -sum & 0xff) + "\n";
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes)
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}
}
