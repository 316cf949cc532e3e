package com.pelnelio.ide.internal.api.part.core.manager;

import com.pelnelio.ide.internal.api.core.manager.IEntityProvider;
import com.pelnelio.ide.part.core.IPart;
import com.pelnelio.ide.part.core.IPartDescriptor;

/***********************************************************************************
 * The part provider interface
 ***********************************************************************************/
public interface IPartProvider extends IEntityProvider<IPartDescriptor, IPart> {

}
