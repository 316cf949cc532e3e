/*
 * Stands in for the TCF client framework (org.eclipse.tcf): an error report as defined by the TCF
 * specification (an object with "Code", "Time", "Format", "Severity", "AltCode", ... members).
 */
package org.eclipse.tcf.protocol;

import java.util.Map;

public interface IErrorReport {

    String ERROR_CODE = "Code";
    String ERROR_FORMAT = "Format";

    /** @return the "Code" member, 0 when missing. */
    int getErrorCode();

    /** @return all members of the report. */
    Map<String, Object> getAttributes();
}
