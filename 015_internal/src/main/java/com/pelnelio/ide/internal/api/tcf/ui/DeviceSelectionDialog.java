/*
 * A device-selection dialog that passes the given parameters to DeviceDetectorDialog, then
 * replaces their device, kit and part filters with wrappers. Each wrapper defers to the original
 * filter when there is one and accepts everything otherwise; the device wrapper also rejects null.
 * The rebuilt parameters are installed with setDeviceDetectionParams after the super constructor
 * has already received the originals.
 */
package com.pelnelio.ide.internal.api.tcf.ui;

import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.tcf.agent.DeviceSelectionParams;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.part.core.IPartDescriptor;

import org.eclipse.swt.widgets.Shell;

/**
 * Dialog for selecting a device with extended filtering
 * 
 */
public class DeviceSelectionDialog extends DeviceDetectorDialog
      implements DeviceSelectionComposite.DeviceSelectionCompositeCallback {

   public DeviceSelectionDialog(Shell shell, DeviceSelectionParams params) {
      super(shell, params);

      // The original filters are captured before the parameters are rebuilt, because the wrappers
      // below call them.
      final ITypedFilter<IDevice> origDeviceFilter = params.getDeviceFilter();
      final ITypedFilter<IPartDescriptor> origPartFilter = params.getPartFilter();
      final ITypedFilter<IKitDescriptor> origKitFilter = params.getKitFilter();

      ITypedFilter<IDevice> deviceFilter = new ITypedFilter<IDevice>() {
         @Override
         public boolean accept(IDevice info) {
            // A null device is rejected before the original filter is consulted, so that filter
            // never receives null.
            if (info == null)
               return false;

            // Enforce params filter first
            if (origDeviceFilter != null && !origDeviceFilter.accept(info))
               return false;

            return true;
         }
      };

      // With no original kit filter, every kit is accepted.
      ITypedFilter<IKitDescriptor> kitFilter = new ITypedFilter<IKitDescriptor>() {
         @Override
         public boolean accept(IKitDescriptor kit) {
            // Enforce params filter first
            if (origKitFilter != null && !origKitFilter.accept(kit))
               return false;

            return true;
         }
      };

      ITypedFilter<IPartDescriptor> partFilter = new ITypedFilter<IPartDescriptor>() {
         @Override
         public boolean accept(IPartDescriptor part) {
            // Enforce params filter first
            if (origPartFilter != null && !origPartFilter.accept(part))
               return false;

            return true;
         }
      };

      // Chains the three with* calls and hands the resulting parameters to the dialog, replacing
      // the ones given to super.
      setDeviceDetectionParams(params.withDeviceFilter(deviceFilter).withKitFilter(kitFilter).withPartFilter(partFilter));

   }

}
