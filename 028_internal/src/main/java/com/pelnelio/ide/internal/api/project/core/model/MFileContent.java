/*
 * File entry that is also URI-backed content, either virtual or linked.
 */
package com.pelnelio.ide.internal.api.project.core.model;

public interface MFileContent extends MFileEntry, MContent {
}
