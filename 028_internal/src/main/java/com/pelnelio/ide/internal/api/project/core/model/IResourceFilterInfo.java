/*
 * Empty marker type used for the entries of MProject's per-path filter info lists.
 */
package com.pelnelio.ide.internal.api.project.core.model;

public interface IResourceFilterInfo {
}
