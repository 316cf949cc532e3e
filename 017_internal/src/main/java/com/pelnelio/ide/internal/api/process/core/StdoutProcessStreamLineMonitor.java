package com.pelnelio.ide.internal.api.process.core;

import java.io.PrintStream;

/**
 * Data line by line to System.out (or System.err for error stream)
 */
public class StdoutProcessStreamLineMonitor extends BaseProcessStreamLineMonitor {
	
	private String prefix;

	public StdoutProcessStreamLineMonitor(String prefix) {
		this.prefix = prefix;
	}
	
	@Override
	public void handleLine(String line, boolean errorStream) throws InterruptedException {
		// Error-stream lines go to System.err and all others to System.out. A null prefix prints
		// the line alone.
		PrintStream ps = errorStream ? System.err : System.out;
		if (prefix != null) 
			ps.print(prefix);
		ps.println(line);
	}

}
