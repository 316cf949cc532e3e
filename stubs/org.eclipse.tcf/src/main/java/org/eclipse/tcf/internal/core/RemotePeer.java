/*
 * Stands in for the TCF client framework (org.eclipse.tcf): a peer on another host or process,
 * described by its attributes.
 */
package org.eclipse.tcf.internal.core;

import java.util.Map;

import org.eclipse.tcf.core.AbstractPeer;

public class RemotePeer extends AbstractPeer {

    public RemotePeer(Map<String, String> attrs) {
        super(attrs);
    }
}
