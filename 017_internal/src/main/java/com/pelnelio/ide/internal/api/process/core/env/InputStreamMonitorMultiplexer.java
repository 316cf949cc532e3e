/*
 * Reads one process output stream as UTF-8 text and hands each chunk to text monitors and each
 * line, split on line breaks, to line monitors, flagging whether it came from standard error. run
 * blocks until the stream ends or a read fails, then flushes any unterminated last line and closes
 * the stream. The partial line carried between chunks lives in currentLine and skipLf.
 */
package com.pelnelio.ide.internal.api.process.core.env;

import com.pelnelio.ide.internal.api.core.Policy;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

/**
 * Handles multiplexing Stream Monitors on an Input Stream.
 */
public class InputStreamMonitorMultiplexer {
	private final IStreamMonitor[] monitors;
	/**
	 * Stays null unless some monitor is a line monitor, and while null no line splitting happens
	 * at all.
	 */
	private StringBuilder currentLine;
	private InputStream input;
	private final boolean isStdErr;
	// Set when the previous chunk ended with a CR taken as a line break.
	private boolean skipLf;
	
	public InputStreamMonitorMultiplexer(InputStream input, boolean isStdErr, IStreamMonitor[] monitors) {
		this.isStdErr = isStdErr;
		this.monitors = monitors;
		this.input = input;
		for (IStreamMonitor monitor : monitors) {
			if (monitor instanceof IStreamLineMonitor && this.currentLine == null) {
				this.currentLine = new StringBuilder();
			}
		}
	}


	public void run() throws InterruptedException {
		try {
			Reader reader;
			try {
				reader = new InputStreamReader(input, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				reader = new InputStreamReader(input);
			}
			char[] buffer = new char[1024];
			while (true) {
				int len;
				try {
					len = reader.read(buffer);
				} catch (final IOException e) {
					// A read failure ends reading like end of stream, and no monitor is told of
					// it.
					break;
				}
				if (len < 0)
					break;
				String text = new String(buffer, 0, len);
				sendText(text);
			}
			if (currentLine != null && currentLine.length() > 0) {
				sendLine(currentLine.toString());				
			}
		} finally {
			Policy.close(input);						
		}
	}


	private void sendText(String text) throws InterruptedException {
		InterruptedException theException = null;
		for (IStreamMonitor monitor : monitors) {
			if (monitor instanceof IStreamTextMonitor) {
				try {
					((IStreamTextMonitor)monitor).handleText(text, isStdErr);				
				} catch (InterruptedException e) {
					// Remembers the interruption but keeps notifying the remaining monitors, then
					// rethrows the last one caught.
					theException = e;
				}
			}
		}
		if (currentLine != null) {
			if (skipLf && text.startsWith("\n"))
				text = text.substring(1);
			skipLf = false;
			int ridx = -2;
			// Each pass ends a line at the first LF or at a lone CR before it, with CRLF counted
			// as one break. Example: chunk a CR LF b CR c yields lines 'a' and 'b' and leaves 'c'
			// buffered.
			for (int idx; (idx = text.indexOf('\n')) >= 0 || (ridx = text.indexOf('\r')) >= 0; text = text.substring(idx + 1), ridx = -2) {
				if (ridx == -2)
					ridx = text.indexOf('\r');
				if (ridx != -1 && (idx == -1 || idx > ridx + 1))
					idx = ridx;
				// A CR ending the chunk may be the first half of a CRLF split across reads, so the
				// next chunk drops its leading LF.
				skipLf = idx == text.length() - 1 && text.charAt(idx) == '\r';
				String line = text.substring(0, idx);
				if (line.endsWith("\r"))
					line = line.substring(0, line.length() - 1); 
				currentLine.append(line);
				sendLine(currentLine.toString());
				currentLine.setLength(0);
			}
			currentLine.append(text);
		}
		if (theException != null) {
			throw theException;
		}
	}


	private void sendLine(String line) throws InterruptedException {
		InterruptedException theException = null;
		for (IStreamMonitor monitor : monitors) {
			if (monitor instanceof IStreamLineMonitor) {
				try {
					((IStreamLineMonitor)monitor).handleLine(line, isStdErr);				
				} catch (InterruptedException e) {
					theException = e;
				}
			}
		}
		if (theException != null) {
			throw theException;
		}
	}

}
