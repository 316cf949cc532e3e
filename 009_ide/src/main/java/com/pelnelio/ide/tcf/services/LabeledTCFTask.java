package com.pelnelio.ide.tcf.services;

import org.eclipse.tcf.util.TCFTask;

/**
 * Labeled specialization of TCFTask.
 * 
 * @param <V>
 *            result type of the task.
 */
public abstract class LabeledTCFTask<V> extends TCFTask<V> implements ILabeled {

}
