/*
 * Stands in for CDT EDC's ICapabilityQuery (org.eclipse.cdt.debug.edc): the agent service "CapabilityQuery",
 * which tells whether the agent has a capability (e.g. "JTAGCapability") and whether the capability matches
 * given property values.
 */
package org.eclipse.cdt.debug.edc.tcf.extension.services;

import java.util.Map;

import org.eclipse.tcf.protocol.IService;
import org.eclipse.tcf.protocol.IToken;

public interface ICapabilityQuery extends IService {

    String NAME = "CapabilityQuery";

    interface DoneQueryHasCapability {
        void doneQueryHasCapability(IToken token, Exception error, boolean yes);
    }

    interface DoneQueryCapability {
        void doneQueryCapability(IToken token, Exception error, boolean yes);
    }

    /** Command "queryHasCapability" [id]; reply [error, boolean]. */
    IToken queryHasCapability(String capabilityId, DoneQueryHasCapability done);

    /** Command "queryCapability" [id, properties]; reply [error, boolean]. */
    IToken queryCapability(String capabilityId, Map<String, Object> properties, DoneQueryCapability done);
}
