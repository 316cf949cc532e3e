package com.pelnelio.ide.internal.api.part.core.manager;

import com.pelnelio.ide.internal.api.core.manager.IManagerListener;
import com.pelnelio.ide.part.core.IPart;
import com.pelnelio.ide.part.core.IPartDescriptor;

/***********************************************************************************
 * The interface part manager listener.
 ***********************************************************************************/

public interface IPartManagerListener extends IManagerListener<IPartDescriptor, IPart>{

}
