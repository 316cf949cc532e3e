/*
 * Supplies the text, icon, font and color for each column of a device tree or table. Column 0
 * shows the kit or MCU name with "(in use)" and "(locked)" suffixes and a red or green light.
 * Column 1 describes the adapter and connection. A device counts as incompatible when the device
 * filter of the construction-time params rejects it; such devices are shown in italic and, unless
 * DeviceSelectionParams allow incompatible devices, in red. Plain String elements are shown in
 * gray italic.
 */
package com.pelnelio.ide.internal.api.tcf.ui;

import com.pelnelio.ide.internal.api.tcf.agent.DeviceDetectionParams;
import com.pelnelio.ide.internal.api.tcf.agent.DeviceSelectionParams;
import com.pelnelio.ide.internal.api.tcf.agent.connection.DeviceConnectionClientUtils;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.internal.api.ui.ColorConstants;
import com.pelnelio.ide.internal.tcf.ui.Activator;
import com.pelnelio.ide.tcf.services.IConnectionContext;
import com.pelnelio.ide.tcf.services.IDebugAdapterContext;
import com.pelnelio.ide.tcf.services.IDeviceMCUContext;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

/**
 * Provides a suitable label provider when showing a tree with devices where each element in the tree has multiple
 * columns.
 * 
 */
public class DeviceSelectionLabelProvider extends BaseLabelProvider implements ITableLabelProvider, ITableColorProvider,
      ITableFontProvider {

   private final Image redLight = Activator.getImage("icons/redLight.png"); //$NON-NLS-1$
   private final Image greenLight = Activator.getImage("icons/greenLight.png"); //$NON-NLS-1$
   /**
    * The params whose device filter decides compatibility for the icon, font and color methods.
    */
   private DeviceDetectionParams params;

   public DeviceSelectionLabelProvider(DeviceDetectionParams params) {
      this.params = params;
   }

   @Override
   public void dispose() {
   }

   @Override
   public Image getColumnImage(Object element, int columnIndex) {
      // Only column 0 of a device with an MCU gets an icon. In use gives green, or red if
      // incompatible; not in use but with a TRUE "Locked" property gives red. Because the in-use
      // check comes first, a compatible locked device that is in use shows green.
      if (columnIndex == 0 && element instanceof IDevice) {
         IDevice device = (IDevice) element;
         IDeviceMCUContext mcu = device.getMCU();
         if (mcu != null) {
            if (DeviceConnectionClientUtils.anyClientsConnectedTo(device)) {
               if (isIncompatibleDevice(device))
                  return redLight;
               else
                  return greenLight;
            }

            if (Boolean.TRUE.equals(mcu.getProperty("Locked")))
               return redLight;
         }
      }

      return null;
   }

   /**
    * A null device filter means every device is compatible.
    */
   protected boolean isIncompatibleDevice(IDevice info) {
      if (params.getDeviceFilter() != null && !params.getDeviceFilter().accept(info))
         return true;

      return false;
   }

   @Override
   public String getColumnText(Object element, int columnIndex) {
      if (element instanceof IDevice) {
         IDevice device = (IDevice) element;
         switch (columnIndex) {
         case 0:
            if (device.getKit() == null && device.getMCU() == null)
               return "<none detected>";
            else {
               // The kit name takes priority; the suffixes are added only for MCU-only devices,
               // for example "name (in use) (locked)".
               if (device.getKit() != null) {
                  return device.getKit().getName();
               } else {
                  String text = device.getMCU().getName();

                  if (DeviceConnectionClientUtils.anyClientsConnectedTo(device))
                     text = text + " (in use)";

                  if (Boolean.TRUE.equals(device.getMCU().getProperty("Locked")))
                     text = text + " (locked)";

                  return text;
               }
            }
         // Builds the adapter label from the parts that are present; for example, vendor "V", type
         // "UDA", serial "12" and host "h" give "V UDA (12) on h". The type is never null, and a
         // missing vendor leaves a leading space.
         case 1:
            IDebugAdapterContext ada = device.getDebugAdapter();
            IConnectionContext cnn = device.getConnection();
            String vendor = (String) cnn.getProperty("Vendor");
            String type = DeviceSelectorUtils
                  .formatAdapterTypeString((String) ada.getProperty("Type"));
            String sn = (String) cnn.getProperty("SerialNumber");
            String hostNameOrAddress = (String) cnn.getProperty("HostName");
            // The "Address" property is used only when there is no "HostName".
            if (hostNameOrAddress == null)
               hostNameOrAddress = (String) cnn.getProperty("Address");

            String name = "";
            if (vendor != null)
               name += vendor;
            if (type != null)
               name += " " + type;
            if (sn != null)
               name += " (" + sn + ")";
            if (hostNameOrAddress != null)
               name += " on " + hostNameOrAddress;

            return name;
         }
      }

      // Other elements show their String.valueOf text in column 0 and an empty string in the
      // remaining columns.
      if (columnIndex == 0)
         return String.valueOf(element);

      return ""; //$NON-NLS-1$
   }

   @Override
   public Font getFont(Object element, int columnIndex) {
      if (element instanceof IDevice) {
         IDevice info = (IDevice) element;
         // Incompatible devices get the italic dialog font; a null font falls back to the viewer
         // default.
         if (isIncompatibleDevice(info))
            return JFaceResources.getFontRegistry().getItalic(JFaceResources.DIALOG_FONT);
         else
            return null;
      } else if (element instanceof String) {
         return JFaceResources.getFontRegistry().getItalic(JFaceResources.DIALOG_FONT);
      } else {
         return null;
      }
   }

   @Override
   public Color getForeground(Object element, int columnIndex) {
      if (element instanceof IDevice) {
         IDevice info = (IDevice) element;
         // Gray marks a device with neither MCU nor kit. Red marks an incompatible device unless
         // params is a DeviceSelectionParams that allows incompatible devices, so plain detection
         // params always show incompatible devices in red.
         if (info.getMCU() == null && info.getKit() == null)
            return ColorConstants.gray;
         else if (isIncompatibleDevice(info) && (!(params instanceof DeviceSelectionParams)
               || !((DeviceSelectionParams) params).isAllowIncompatible()))
            return ColorConstants.red;
         else
            return null;
      } else if (element instanceof String) {
         return ColorConstants.gray;
      } else {
         return null;
      }
   }

   @Override
   public Color getBackground(Object element, int columnIndex) {
      // Null keeps the viewer's default background for every column.
      return null;
   }

}
