/*
 * Binds the generic selector listener to part descriptors and parts as its two type arguments.
 */
package com.pelnelio.ide.internal.api.part.ui;

import com.pelnelio.ide.internal.api.ui.ISelectorListener;
import com.pelnelio.ide.part.core.IPart;
import com.pelnelio.ide.part.core.IPartDescriptor;

public interface IPartSelectorListener extends ISelectorListener<IPartDescriptor, IPart> {

}
