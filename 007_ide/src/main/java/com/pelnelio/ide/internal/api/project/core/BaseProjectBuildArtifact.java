/*
 * A build artifact stored as a Pair: the path goes in first and the category mask, boxed from the
 * constructor's int, in second, and the getters read them back.
 */
package com.pelnelio.ide.internal.api.project.core;

import com.pelnelio.ide.core.Pair;

import org.eclipse.core.runtime.IPath;

public class BaseProjectBuildArtifact extends Pair<IPath, Integer> implements IProjectBuildArtifact {

    public BaseProjectBuildArtifact(IPath path, int categoryMask) {
        super(path, categoryMask);
    }

    @Override
    public IPath getPath() {
        return first;
    }

    @Override
    public int getCategoryMask() {
        return second;
    }
}
