package com.pelnelio.ide.internal.api.ui;

/**
 * A part listener that ignores every event, for subclasses that override only the events they
 * need. It is the WorkbenchPartAdapter built without a part id and listener.
 */
public class PartAdapter extends WorkbenchPartAdapter {
}
