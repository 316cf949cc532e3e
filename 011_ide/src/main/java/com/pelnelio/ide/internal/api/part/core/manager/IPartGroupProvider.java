package com.pelnelio.ide.internal.api.part.core.manager;

import com.pelnelio.ide.internal.api.core.manager.IEntityProvider;
import com.pelnelio.ide.part.core.IPartGroup;
import com.pelnelio.ide.part.core.IPartGroupDescriptor;

/***********************************************************************************
 * The interface part group provider.
 ***********************************************************************************/
public interface IPartGroupProvider extends IEntityProvider<IPartGroupDescriptor, IPartGroup>{
}
