/*
 * Fixes the generic selector listener to SDK descriptors and SDK instances, adding no methods of
 * its own.
 */
package com.pelnelio.ide.internal.api.sdk.ui;

import com.pelnelio.ide.internal.api.sdk.core.ISDK;
import com.pelnelio.ide.internal.api.sdk.core.ISDKDescriptor;
import com.pelnelio.ide.internal.api.ui.ISelectorListener;

public interface ISDKSelectorListener extends
		ISelectorListener<ISDKDescriptor, ISDK> {

}
