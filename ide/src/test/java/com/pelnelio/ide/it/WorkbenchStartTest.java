/*
 * Starts an IDE, waits for its workbench and five more seconds, then requires errorsOfOurs to be
 * empty. A script reads the current perspective, switches to the development one, reads it again
 * and calls shutdown, after which the IDE must exit.
 */
package com.pelnelio.ide.it;

import static com.pelnelio.ide.it.ScriptSession.python;
import static com.pelnelio.ide.it.ScriptSession.returnVariables;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class WorkbenchStartTest {
	@Test
	public void workbenchComesUpWithoutErrorsOfOursAndTheWorkbenchModuleSwitchesToTheDevelopmentPerspectiveAndClosesIt() throws Exception {
		try (RunningIde ide = new RunningIde()) {
			ide.awaitWorkbench(180);
			Thread.sleep(5000); // startup jobs run on
			// The whole log is the failure message, so a failing run shows what was logged.
			assertEquals(ide.log(), List.of(), ide.errorsOfOurs());
			try (ScriptSession s = new ScriptSession(ScriptSession.serverPort(ide))) {
				Map<String, Object> vars = returnVariables(s.runScript("workbench", python(
						"wb = api.getModule('workbench')",
						"perspective = wb.getCurrentPerspective()",
						"wb.switchPerspective('com.pelnelio.ide.ui.MCUDevelopmentPerspective')",
						"development = wb.getCurrentPerspective()",
						"wb.shutdown()"), "perspective", "development"));
				assertEquals("org.eclipse.ui.resourcePerspective", vars.get("perspective"));
				assertEquals("com.pelnelio.ide.ui.MCUDevelopmentPerspective", vars.get("development"));
			}
			assertTrue(ide.log(), ide.awaitExit(60));
		}
	}
}
