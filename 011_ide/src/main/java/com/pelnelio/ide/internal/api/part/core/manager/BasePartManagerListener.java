package com.pelnelio.ide.internal.api.part.core.manager;

import com.pelnelio.ide.internal.api.core.manager.BaseManagerListener;
import com.pelnelio.ide.part.core.IPart;
import com.pelnelio.ide.part.core.IPartDescriptor;

/***********************************************************************************
 * This class is intended to be used by listeners to the part manager
 * in order to reduce boilerplate and code replication
 ***********************************************************************************/

public class BasePartManagerListener extends BaseManagerListener<IPartDescriptor, IPart>
implements IPartManagerListener{

}
