package com.pelnelio.ide.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;

/**
 * Collects statuses and builds one status from them.
 */
public class StatusBuilder {

	private final String pluginId;
	private final List<IStatus> statuses = new ArrayList<IStatus>();

	public StatusBuilder(String pluginId) {
		this.pluginId = pluginId;
	}

	public void add(IStatus status) {
		if (status != null) {
			statuses.add(status);
		}
	}

	/**
	 * Number of collected statuses of ERROR severity (a multistatus counts once).
	 */
	public int getErrorCount() {
		int count = 0;
		for (IStatus status : statuses) {
			if (status.matches(IStatus.ERROR)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * A multistatus with the given message holding every collected status; its severity is the
	 * highest of theirs.
	 */
	public IStatus createStatus(String message) {
		MultiStatus result = new MultiStatus(pluginId, 0, message, null);
		for (IStatus status : statuses) {
			result.add(status);
		}
		return result;
	}

	/**
	 * The status message followed by the messages of all its descendants, each after the
	 * separator. Empty messages are skipped.
	 */
	public static String getMergedMessage(IStatus status, String separator) {
		StringBuilder sb = new StringBuilder();
		appendMessages(sb, status, separator);
		return sb.toString();
	}

	private static void appendMessages(StringBuilder sb, IStatus status, String separator) {
		if (status == null) {
			return;
		}
		String message = status.getMessage();
		if (message != null && !message.isEmpty()) {
			if (sb.length() > 0) {
				sb.append(separator);
			}
			sb.append(message);
		}
		for (IStatus child : status.getChildren()) {
			appendMessages(sb, child, separator);
		}
	}
}
