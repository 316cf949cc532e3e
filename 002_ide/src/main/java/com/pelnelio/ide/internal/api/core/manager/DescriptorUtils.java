package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.IWriteableDescriptor;
import com.pelnelio.ide.internal.api.core.TextUtils;

import java.io.IOException;

import org.eclipse.core.runtime.IPath;

public class DescriptorUtils {

    private DescriptorUtils() {
    }

    /**
     * An empty errorText clears the description to an empty string but is still stored under
     * SCANNED_ERROR_MESSAGE. Descriptors that are not IWriteableDescriptor are skipped silently.
     */
    public static void handleDescriptorLoadingErrorText(String errorText, IDescriptor... descs) {
        String htmlErrorText = "<pre><font color=\"red\">" //$NON-NLS-1$
                + errorText
                + "</font></pre>"; //$NON-NLS-1$
        if (TextUtils.isEmpty(errorText)) {
            htmlErrorText = ""; //$NON-NLS-1$
        }
        for (IDescriptor desc : descs) {
            if (desc instanceof IWriteableDescriptor) {
                ((IWriteableDescriptor)desc).setProperty(CoreProperties.SCANNED_ERROR_MESSAGE, errorText);
                ((IWriteableDescriptor)desc).setDescription(htmlErrorText);
            }
        }
    }

    /**
     * Validates the installation path of descriptors that are auto-detected. The method first confirms that the
     * descriptor represents a built-in descriptor that has been detected. If it is, it then checks that an
     * installation path, when present, points to an existing location in the file system.
     *
     * @param desc the descriptor
     * @return true if the descriptor is valid. The result is false if the installPath does not exist on
     *      the file system.
     */
    public static boolean validateDescriptorInstallPath(IDescriptor desc) {
        // Only detected built-in descriptors are checked; every other descriptor counts as valid.
        if (desc.isBuiltin() && Boolean.TRUE.equals(desc.getProperty(CoreProperties.DETECTED))) {
            if (desc.getProperty(CoreProperties.INSTALLATION_PATH) == null) {
                return true;
            }
            try {
                IPath installPath = desc.getInstallationPath();
                if (installPath == null) {
                    return true;
                }
                return installPath.toFile().exists();
            } catch (IOException e) {
                // A path that cannot be resolved counts as valid, so the result is false only for
                // a resolved path that does not exist.
                return true;
            }
        }
        return true;
    }

}
