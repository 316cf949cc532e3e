/*
 * File node of the project tree, which folders list through getFiles.
 */
package com.pelnelio.ide.internal.api.project.core.model;

public interface MFileEntry extends MEntry {
}
