/*
 * Shared base for the SLS service interfaces. It extends the TCF IService and supplies the common
 * context property keys, the asynchronous completion callbacks and the option type names that its
 * subinterfaces reuse. Each callback receives the IToken of the request it completes and an
 * Exception for the error, plus any result.
 */
package com.pelnelio.ide.tcf.services;

import com.pelnelio.ide.core.ScriptReferenced;

import java.util.Map;

import org.eclipse.tcf.protocol.IService;
import org.eclipse.tcf.protocol.IToken;

@ScriptReferenced
public interface IBaseSLSService extends IService {

    static public final String PROP_ID = "ID";
    static public final String PROP_PARENT_ID = "ParentID";
    static public final String PROP_NAME = "Name";
    static public final String PROP_SERVICE = "Service";
    static public final String PROP_STICKY = "Sticky";

    interface DoneCommand {
        public void doneCommand(IToken token, Exception error);
    }

    /**
     * The type arrives as a plain Object, so callers have to check its runtime class before using
     * it.
     */
    interface DoneGetOptionType {
        public void doneGetOptionType(IToken token, Exception error, Object typeObject);
    }

    /**
     * The method is named doneGetOptions, like the one in DoneGetOptions, but it carries an array
     * of option names rather than a map of values.
     */
    interface DoneGetSupportedOptions {
        public void doneGetOptions(IToken token, Exception error, String[] options);
    }

    interface DoneSetOptions {
        public void doneSetOptions(IToken token, Exception error);
    }

    interface DoneGetOptions {
        public void doneGetOptions(IToken token, Exception error, Map<String, Object> options);
    }

    interface DoneQueryCommand {
        public void doneQueryCommand(IToken token, Exception error, boolean supported);
    }

    static public final String OPTION_TYPE_STRING = "string";
    static public final String OPTION_TYPE_INT = "int";
    static public final String OPTION_TYPE_BOOLEAN = "boolean";
    static public final String OPTION_TYPE_LONG = "long";
    static public final String OPTION_TYPE_ARRAY = "array";
    static public final String OPTION_TYPE_OBJECT = "object";

    static public final String ROOT_CONTEXT_ID = "root";
}
