/*
 * Marker for add-to-project operations that copy content instead of linking it.
 */
package com.pelnelio.ide.internal.api.project.core.engine.operations;

public interface ICopyIntoProjectEngineOperation extends IAddToProjectEngineOperation {

}
