/*
 * Stands in for CDT EDC's CapabilityQueryProxy (org.eclipse.cdt.debug.edc): the client side of the agent's
 * CapabilityQuery service on a TCF channel.
 */
package org.eclipse.cdt.debug.edc.tcf.extension.services;

import java.util.Map;

import org.eclipse.tcf.core.Command;
import org.eclipse.tcf.protocol.IChannel;
import org.eclipse.tcf.protocol.IToken;

public class CapabilityQueryProxy implements ICapabilityQuery {

    private final IChannel channel;

    public CapabilityQueryProxy(IChannel channel) {
        this.channel = channel;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public IToken queryHasCapability(String capabilityId, final DoneQueryHasCapability done) {
        return new Command(channel, this, "queryHasCapability", new Object[] { capabilityId }) {
            @Override
            public void done(Exception error, Object[] args) {
                boolean yes = false;
                if (error == null) {
                    error = toError(args[0]);
                    yes = Boolean.TRUE.equals(args[1]);
                }
                done.doneQueryHasCapability(token, error, yes);
            }
        }.token;
    }

    @Override
    public IToken queryCapability(String capabilityId, Map<String, Object> properties, final DoneQueryCapability done) {
        return new Command(channel, this, "queryCapability", new Object[] { capabilityId, properties }) {
            @Override
            public void done(Exception error, Object[] args) {
                boolean yes = false;
                if (error == null) {
                    error = toError(args[0]);
                    yes = Boolean.TRUE.equals(args[1]);
                }
                done.doneQueryCapability(token, error, yes);
            }
        }.token;
    }
}
