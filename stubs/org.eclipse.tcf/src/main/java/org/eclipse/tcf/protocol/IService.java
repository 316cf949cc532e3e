/*
 * Stands in for the TCF client framework (org.eclipse.tcf): a service, local or a proxy of a remote one.
 */
package org.eclipse.tcf.protocol;

public interface IService {

    /** @return the service name as announced by the peer, e.g. "RunControl". */
    String getName();
}
