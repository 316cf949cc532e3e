/*
 * Stands in for the TCF client framework (org.eclipse.tcf): an exception carrying a TCF error report.
 * Its message is the given text followed by the report's "Format" text (with "Params" filled in).
 */
package org.eclipse.tcf.core;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.eclipse.tcf.protocol.IErrorReport;

public class ErrorReport extends Exception implements IErrorReport {

    private static final long serialVersionUID = 1L;

    private final Map<String, Object> attrs;

    public ErrorReport(String msg, Map<String, Object> attrs) {
        // Here the report's Format text is appended to the message and CausedBy is ignored; the
        // framework's ErrorReport keeps the message as given and makes a CausedBy report the
        // cause.
        super(compose(msg, attrs));
        this.attrs = attrs != null ? attrs : Collections.<String, Object>emptyMap();
    }

    private static String compose(String msg, Map<String, Object> attrs) {
        String text = null;
        if (attrs != null) {
            Object format = attrs.get(ERROR_FORMAT);
            Object params = attrs.get("Params");
            if (format != null) {
                text = format.toString();
                if (params instanceof Collection)
                    text = MessageFormat.format(text, ((Collection<?>) params).toArray());
            } else if (attrs.get(ERROR_CODE) != null) {
                text = "Error code " + attrs.get(ERROR_CODE);
            }
        }
        if (text == null)
            return msg;
        if (msg == null || msg.isEmpty())
            return text;
        return msg + ": " + text;
    }

    @Override
    public int getErrorCode() {
        Object code = attrs.get(ERROR_CODE);
        return code instanceof Number ? ((Number) code).intValue() : 0;
    }

    @Override
    public Map<String, Object> getAttributes() {
        return attrs;
    }
}
