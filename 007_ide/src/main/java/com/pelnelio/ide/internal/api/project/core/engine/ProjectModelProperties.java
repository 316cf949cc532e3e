/*
 * Declares no members, and the private constructor prevents instantiation.
 */
package com.pelnelio.ide.internal.api.project.core.engine;

public final class ProjectModelProperties {
    
    private ProjectModelProperties() {
    }

}
