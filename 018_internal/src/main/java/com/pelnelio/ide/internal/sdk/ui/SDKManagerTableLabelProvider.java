/*
 * Gives SDK descriptors the text of three tree columns: the label, a version without its
 * qualifier, and the installation path. For anything else, or for an unknown column index, it
 * returns null. It draws no column images.
 */
package com.pelnelio.ide.internal.sdk.ui;

import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.sdk.core.ISDKDescriptor;
import com.pelnelio.ide.internal.api.sdk.ui.SDKLabelProvider;
import com.pelnelio.ide.internal.api.ui.ManagerCompositeUtils;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Version;

public class SDKManagerTableLabelProvider extends SDKLabelProvider implements ITableLabelProvider {

    /**
     * These indexes must match the order in which the columns are created on the management page.
     */
    public static final int COLUMN_NAME = 0;
    public static final int COLUMN_VERSION = 1;
    public static final int COLUMN_LOCATION = 2;

    @Override
    public String getColumnText(Object element, int columnIndex) {
        if (!(element instanceof ISDKDescriptor)) {
            return null;
        }

        ISDKDescriptor desc = (ISDKDescriptor) element;

        switch (columnIndex) {
            case COLUMN_NAME:
                return desc.getLabel();
            case COLUMN_VERSION:
                return getSDKVersionString(desc);
            case COLUMN_LOCATION:
                // The location is read from the descriptor's `installationPath` property through
                // the shared helper.
                return ManagerCompositeUtils.getDescriptorLocationString(desc, new String[] { "installationPath" }); //$NON-NLS-1$
            default:
                break;
        }
        return null;
    }

    /**
     * Shows "Unknown" when the version is null. Otherwise it cuts the qualifier and its dot from
     * the end of the OSGi string form: for 1.2.3.beta, the text is 10 characters long and the
     * qualifier 4, so `substring(0, 10 - 4 - 1)` gives "1.2.3".
     */
    private String getSDKVersionString(ISDKDescriptor desc) {
        Version version = desc.getVersion();
        if (version == null) {
            return "Unknown"; //$NON-NLS-1$
        }

        if (TextUtils.isEmpty(version.getQualifier())) {
            return version.toString();
        }

        // Strip only the trailing ".qualifier" part
        String text = version.toString();
        return text.substring(0, text.length() - version.getQualifier().length() - 1);
    }

    @Override
    public Image getColumnImage(Object element, int columnIndex) {
        return null;
    }
}
