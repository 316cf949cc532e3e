/*
 * Fixes ISelectorListener's two type parameters to IKitDescriptor and IKit, and declares no
 * members.
 */
package com.pelnelio.ide.internal.api.kit.ui;

import com.pelnelio.ide.internal.api.kit.core.IKit;
import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.ui.ISelectorListener;

public
interface IKitSelectorListener extends ISelectorListener<IKitDescriptor, IKit> {
}
