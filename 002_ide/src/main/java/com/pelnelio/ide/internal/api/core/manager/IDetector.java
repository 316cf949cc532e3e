package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.ScriptReferenced;

import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A detector of a type of descriptor.
 */
@ScriptReferenced
public interface IDetector<Descriptor extends IDescriptor> {

    public static final String KEY_REPORT_BUILTINS = "reportBuiltins";
    /**
     * If the key is present in detectorProperties, a quick scan will be initiated.
     */
    public static final String KEY_QUICK_SCAN_SYSTEM = "quickScanSystem";
    /**
     * If the key is present in detectorProperties, the value of this key will be used as the location for a full scan.
     */
    public static final String KEY_FULL_SCAN_LOCATION = "fullScanLocation";
    /**
     * If the key is present in detectorProperties, the value of this key will be used as the location for a quick scan.
     */
    public static final String KEY_QUICK_SCAN_LOCATION = "quickScanLocation";
    /**
     * If the key is present in detectorProperties, the value of this key will be used as the descriptor to rescan.
     */
    public static final String KEY_RESCAN_DESCRIPTOR = "rescanDescriptor";
    /**
     * If this key is present in the detectorProperties, its value specifies descriptors to load with priority.
     */
    public static final String KEY_LOAD_DESCRIPTORS_WITH_PRIORITY = "loadDescriptorsWithPriority";

    /**
     * Key for the part compatibility in detectorProperties.
     */
    public static final String KEY_PART_COMPATIBILITY = "partCompatKey";

    /**
     * Key for the kit compatibility in detectorProperties.
     */
    public static final String KEY_KIT_COMPATIBILITY = "kitCompatKey";

    /**
     * Key for the SDK compatibility in detectorProperties.
     */
    public static final String KEY_SDK_COMPATIBILITY = "sdkCompatKey";

    /**
     * The KEY_ constants above are the keys read from commandProperties. Progress is reported
     * through monitor, and a failed detection is reported as CoreException. Detected descriptors
     * that are built in may later be checked with DescriptorUtils.validateDescriptorInstallPath.
     */
    public Descriptor[] detectDescriptors(Map<String, Object> commandProperties, IProgressMonitor monitor) throws CoreException;
}
