/*
 * Stands in for the TCF client framework (org.eclipse.tcf): the proxy of a remote service this
 * framework has no interface for; clients install their own proxy with IChannel.setServiceProxy.
 */
package org.eclipse.tcf.internal.services.remote;

import org.eclipse.tcf.protocol.IService;

public class GenericProxy implements IService {

    private final String name;

    public GenericProxy(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
