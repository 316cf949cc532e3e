/*
 * Configuration commands keyed by a context ID. They list the supported option names, ask for the
 * type of one option, read the current option map and write a new map, and each completes through
 * the base service callbacks.
 */
package com.pelnelio.ide.tcf.services;

import java.util.Map;

import org.eclipse.tcf.protocol.IToken;

public interface IConfigurableContextService extends ISLSService {

    ///////////////////////////////////////////////////////////////////////////
    // Configuration commands
    ///////////////////////////////////////////////////////////////////////////

    public IToken getSupportedConfigOptions(String contextID, IBaseSLSService.DoneGetSupportedOptions done);

    public IToken getConfigOptionType(String contextID, String option, IBaseSLSService.DoneGetOptionType done);
    
    public IToken getConfigOptions(String contextID, IBaseSLSService.DoneGetOptions done);

    public IToken setConfigOptions(String contextID, Map<String, Object> config, IBaseSLSService.DoneSetOptions done);
}
