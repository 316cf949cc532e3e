/*
 * Stands in for the TCF client framework (org.eclipse.tcf): the handle of a pending command.
 * Its toString() is the command's token as sent on the wire (a decimal number).
 */
package org.eclipse.tcf.protocol;

public interface IToken {
}
