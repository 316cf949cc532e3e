package com.pelnelio.ide.internal.api.core;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

/**
 * Utilities for working with {@link IStatus} instances.
 */
public class StatusUtils {
    private StatusUtils() {
    }

    /**
     * Creates a merged status that has detailed message text. Returns the input status if it isn't a MultiStatus.
     * 
     * @param status
     *            is the status to merge, if <code>null</code> the method returns <code>null</code>
     * @param lineDelimiter
     *            symbol(s) to use to separate messages
     * @param indentation
     *            is the string to use to indent the child messages
     * @param minSeverity
     *            minimum severity to include
     * 
     * @return a single status with all messages and details in it
     */
    public static IStatus mergeStatus(IStatus status, String lineDelimiter, String indentation, int minSeverity) {
        // A null status yields null.
        if (status == null) {
            return null;
        }

        // The threshold never exceeds the root's own severity, so children as severe as the root
        // are always kept. With WARNING 2 and ERROR 4, a WARNING root with minSeverity ERROR uses
        // 2 and keeps warning children.
        minSeverity = Math.min(status.getSeverity(), minSeverity);
        return mergeStatus(status, lineDelimiter, indentation, minSeverity, 0);
    }

    /**
     * Creates a merged status that has detailed message text. Returns the input status if it isn't a MultiStatus.
     * 
     * @param status
     *            is the status to merge
     * @param lineDelimiter
     *            symbol(s) to use to separate messages
     * @param indentation
     *            is the string to use to indent the child messages
     * @param minSeverity
     *            minimum severity to include
     * @param level
     *            indentation level of the child messages
     * 
     * @return a single status with all messages and details in it
     */
    protected static IStatus mergeStatus(IStatus status, String lineDelimiter, String indentation, int minSeverity,
        int level) {
        // Plain statuses are returned unchanged, without filtering.
        if (!(status instanceof MultiStatus)) {
            return status;
        }

        MultiStatus multi = (MultiStatus) status;
        Throwable t = multi.getException();
        StringBuilder sb = new StringBuilder();
        // The result message holds only the kept children's messages, not the MultiStatus's own
        // message. It is empty when no child passes.
        for (IStatus kid : multi.getChildren()) {
            if (kid.getSeverity() >= minSeverity) {
                // Nested multi-statuses are merged first, so their text arrives already flattened.
                kid = mergeStatus(kid, lineDelimiter, indentation, minSeverity, level + 1);

                if (sb.length() > 0) {
                    sb.append(lineDelimiter);
                }

                sb.append(TextUtils.indent(kid.getMessage(), level, indentation));
                // The first exception found is kept as is, and each further one is chained onto
                // it. Skipped children contribute no exception.
                if (kid.getException() != null) {
                    if (t == null) {
                        t = kid.getException();
                    } else {
                        // XXX should we be a bit nicer here?
                        // mark the location somehow, perhaps use some wrapper?
                        t = new ChainedException(t, kid.getException());
                    }
                }
            }
        }

        // The result is a plain Status with the original severity and plug-in id, and no children.
        return new Status(multi.getSeverity(), multi.getPlugin(), sb.toString(), t);
    }

    /**
     * Return a string reporting problems. This method delegates to
     * {@link #statusToString(IStatus, boolean)} enabling the {@code showDetails} parameter.
     * 
     * @param status
     *            to be used as source of the report
     * @return a string explaining or simplified translation of the passed status
     */
    public static String statusToString(IStatus status) {
        return statusToString(status, true);
    }

    /**
     * Return a string reporting problems. If the parameter showDetails is true the following format applies:
     * 
     * <pre>
     * error-type ( details )?: description explanation ...
     * e1.toString()
     * STACK1
     * </pre>
     * 
     * @param status
     *            to be used as source of the report
     * @param showDetails
     *            when enabled include the severity, code and the string representation of the included exception
     * @return a string explaining or simplified translation of the passed status
     */
    public static String statusToString(IStatus status, boolean showDetails) {
        StringBuilder buf = new StringBuilder();
        doStatusToString(buf, status, showDetails, 0);
        return buf.toString();
    }

    /**
     * Appends the status and, for a MultiStatus, its children one level deeper indented.
     */
    protected static void doStatusToString(StringBuilder buf, IStatus status, boolean showDetails, int indent) {
        // Every status, the last included, ends with a newline. Children go one level deeper,
        // using two spaces as the indentation unit.
        buf.append(TextUtils.indent(singleStatusToString(status, showDetails), indent, "  "));
        buf.append('\n');

        if (status instanceof MultiStatus) {
            MultiStatus mstat = (MultiStatus) status;
            for (IStatus stat : mstat.getChildren()) {
                doStatusToString(buf, stat, showDetails, indent + 1);
            }
        }
    }

    /**
     * Formats a single status without its children.
     */
    protected static String singleStatusToString(IStatus status, boolean showDetails) {
        StringBuilder buf = new StringBuilder();

        if (showDetails) {
            int severity = status.getSeverity();
            // Severities are compared exactly, so a value matching none of the constants is
            // printed as "severity=N".
            if (severity == IStatus.OK) {
                buf.append("OK");
            } else if (severity == IStatus.ERROR) {
                buf.append("ERROR");
            } else if (severity == IStatus.WARNING) {
                buf.append("WARNING");
            } else if (severity == IStatus.INFO) {
                buf.append("INFO");
            } else if (severity == IStatus.CANCEL) {
                buf.append("CANCEL");
            } else {
                buf.append("severity=");
                buf.append(severity);
            }

            // The code is shown only when non-zero. For example, a WARNING with code 5 and message
            // "x" becomes "WARNING(5): x".
            if (status.getCode() != IStatus.OK) {
                buf.append("(");
                buf.append(status.getCode());
                buf.append(")");
            }

            buf.append(": ");
        }
        buf.append(status.getMessage());
        if (status.getException() != null) {
            // The exception text follows the message directly, with no line break added here,
            // indented by one space.
            buf.append(TextUtils.indent(ExceptionUtils.exceptionToString(status.getException()), 1, " "));
        }

        return buf.toString();
    }
}
