package com.pelnelio.ide.it;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class WorkbenchStartTest {
	@Test
	public void workbenchComesUpWithoutErrorsOfOurs() throws Exception {
		try (RunningIde ide = new RunningIde()) {
			ide.awaitWorkbench(180);
			Thread.sleep(5000); // startup jobs run on
			assertEquals(ide.log(), List.of(), ide.errorsOfOurs());
		}
	}
}
