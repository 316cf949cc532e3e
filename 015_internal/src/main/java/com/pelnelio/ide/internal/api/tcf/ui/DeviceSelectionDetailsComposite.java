/*
 * Shows a read-only, styled text summary of one selected device: its kit and MCU names, any device
 * validation problem, and, if enabled, its debug adapter and connection details. updateDetails
 * records the device in lastDevice and appends the sections to the single StyledText widget. A
 * detection listener registered in the constructor re-renders that same device on the UI thread
 * whenever the detection manager reports an event for it. The listener is removed when the
 * composite is disposed. The text styles are built in createDetails and shared by every append
 * call, so that method must run before anything is written.
 */
package com.pelnelio.ide.internal.api.tcf.ui;

import com.pelnelio.ide.internal.api.core.StatusUtils;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.tcf.agent.DeviceSelectionParams;
import com.pelnelio.ide.internal.api.tcf.agent.DeviceValidationResults;
import com.pelnelio.ide.internal.api.tcf.agent.detection.DetectableAdapter;
import com.pelnelio.ide.internal.api.tcf.agent.detection.IDetectableListener;
import com.pelnelio.ide.internal.api.tcf.agent.detection.IDetectionManager;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.internal.tcf.ui.Activator;
import com.pelnelio.ide.tcf.services.IConnectionContext;
import com.pelnelio.ide.tcf.services.IDebugAdapterContext;
import com.pelnelio.ide.tcf.services.IDeviceKitContext;
import com.pelnelio.ide.tcf.services.IDeviceMCUContext;
import com.pelnelio.ide.tcf.services.ITransportContext;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Provides a UI composite that displays adapter & device info for the selected device.
 */
public class DeviceSelectionDetailsComposite extends Composite {

    /** Indent string used for detail lines. */
    private static final String INDENT = "  ";

    /**
     * The only output widget; every message, warning and section is appended here with a
     * StyleRange.
     */
    private StyledText details;
    /**
     * Empty style with no font or color, so text appended with it uses the widget defaults.
     */
    private TextStyle styleNormal;
    // "bold" -- used for "Adapter" and "Device" headings
    private TextStyle styleBold;
    // "warning" -- used for the "No device detected." message
    private TextStyle styleWarning;
    // "error" -- used for device status errors
    private TextStyle styleError;
    /**
     * Read only by updateDetails; it is false until setShowAdapterInfo(true), so the adapter
     * section is left out by default.
     */
    private boolean showAdapter;
    /**
     * Kept in a field so the exact instance registered with the detection manager can be removed
     * again on dispose.
     */
    private IDetectableListener detectableListener;
    /**
     * The device passed to the last updateDetails call; detection events are matched against it
     * with equals.
     */
    private IDevice lastDevice;

    public DeviceSelectionDetailsComposite(Composite parent, int style) {
        super(parent, style);

        // fillDefaults gives zero margins, so the text widget created next can fill the whole
        // composite.
        GridLayoutFactory.fillDefaults().applyTo(this);

        createDetails(this);

        // Register for detection updates
        detectableListener = new DetectableAdapter() {
            // Set when a refresh is queued and cleared once it has run, so a burst of events for
            // the same device queues only one asyncExec; volatile because it is set in
            // detectionEvent and cleared in the UI runnable.
            private volatile boolean isUpdating;

            public void detectionEvent(IDetectableListener.DetectionEvent event) {
                // Only device events whose non-null detected object equals lastDevice trigger a
                // refresh; events for other devices are ignored.
                if (event.isDeviceEvent() && event.detected != null && event.detected.equals(lastDevice)) {

                    if (isUpdating)
                        return;

                    isUpdating = true;

                    // Widget calls must run on the UI thread, so the refresh is queued there
                    // instead of running in the caller's thread.
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            // The composite can be disposed between queuing and running; touching
                            // the text widget then would fail, so it returns early.
                            if (isDisposed())
                                return;
                            // updateDetails only appends, so the old text must be cleared first or
                            // the sections would be duplicated.
                            clear();
                            updateDetails((IDevice) event.detected);
                            isUpdating = false;
                        }
                    });
                }
            }
        };
        IDetectionManager.INSTANCE.addListener(detectableListener);

        addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                // Pairs with the registration in the constructor, so the detection manager stops
                // calling this listener once the composite is gone.
                IDetectionManager.INSTANCE.removeListener(detectableListener);
            }
        });
    }

    /**
     * redraw only repaints the current text; the new flag shows its effect the next time
     * updateDetails rebuilds the sections.
     */
    public void setShowAdapterInfo(boolean showAdapter) {
        this.showAdapter = showAdapter;
        redraw();
    }

    /**
     * Creates the styled text control
     * 
     * @param parent widget used to parent new control
     */
    protected void createDetails(final Composite parent) {
        // don't add a scroll bar in context of ScrolledComposite
        int style = SWT.READ_ONLY | SWT.WRAP;
        // Walks every ancestor up to the top; one ScrolledComposite anywhere above is enough to
        // drop the widget's own vertical scrollbar.
        boolean enableScroll = true;
        for (Composite scrolledParentTest = parent; scrolledParentTest != null; scrolledParentTest = scrolledParentTest
                .getParent()) {
            if (scrolledParentTest instanceof ScrolledComposite) {
                enableScroll = false;
                break;
            }
        }
        if (enableScroll) // - no scroll if within ScrolledComposite
            style |= SWT.V_SCROLL;

        details = new StyledText(parent, style);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(details);
        // Uses the composite's background so the read-only text blends in with the surrounding UI.
        details.setBackground(getBackground());
        styleNormal = new TextStyle();
        styleBold = new TextStyle();
        // Fonts come from the JFace font registry, derived from the dialog font, so bold and
        // italic match the dialog's size.
        styleBold.font = JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT);
        styleWarning = new TextStyle();
        styleWarning.font = JFaceResources.getFontRegistry().getItalic(JFaceResources.DIALOG_FONT);
        styleError = new TextStyle();
        // Errors share the italic font of warnings and add the system red as foreground.
        styleError.font = JFaceResources.getFontRegistry().getItalic(JFaceResources.DIALOG_FONT);
        styleError.foreground = getDisplay().getSystemColor(SWT.COLOR_RED);
    }

    /**
     * Appends the message with the given style to the styled text widget
     * 
     * @param text
     * @param message
     * @param style
     */
    private void append(StyledText text, String message, TextStyle style) {
        // The start offset is the text length before appending; for example, after "Device\n" (7
        // chars), appending "  Kit Name: A\n" gives a range with start 7 and length 14.
        int start = text.getText().length();
        int messageLength = message.length();
        text.append(message);
        StyleRange range = new StyleRange(style);
        range.start = start;
        range.length = messageLength;
        // Styles only the newly appended range; earlier ranges keep their own styles.
        text.setStyleRange(range);
    }

    /**
     * Append the message with a normal style
     * 
     * @param message
     */
    private void append(StyledText text, String message) {
        append(text, message, styleNormal);
    }

    /**
     * Set the details to a warning message
     * 
     * @param message warning message
     */
    public void setDetailsToWarning(String message) {
        // Painting is suspended while the text is replaced and re-enabled afterwards, so the
        // widget repaints once.
        details.setRedraw(false);
        details.setText("");
        append(details, message, styleWarning);
        details.setRedraw(true);
    }

    /**
     * Set the details to an error message
     * 
     * @param message error message
     */
    public void setDetailsToError(String message) {
        details.setRedraw(false);
        details.setText("");
        append(details, message, styleError);
        details.setRedraw(true);
    }

    /**
     * Clears the details
     */
    public void clear() {
        // setText also drops all style ranges, so the widget is left fully empty.
        details.setText("");
    }

    /**
     * Updates the details based on the provided device
     * 
     * @param selectedDevice
     */
    public void updateDetails(IDevice selectedDevice) {

        // Recorded before the null check, so passing null also changes which device the detection
        // listener will match.
        lastDevice = selectedDevice;

        details.setRedraw(false);

        // A null device appends nothing and leaves the current text untouched.
        if (selectedDevice != null) {
            appendDeviceInfo(selectedDevice);
            if (showAdapter) {
                appendAdapterInfo(selectedDevice);
            }
        }

        details.setRedraw(true);

    }

    /**
     * Appends the device info to the details
     * 
     * @param selectedDevice
     */
    protected void appendDeviceInfo(IDevice selectedDevice) {
        // The adapter is used only to name the device in the error log message.
        IDebugAdapterContext ada = selectedDevice.getDebugAdapter();
        IDeviceMCUContext mcu = selectedDevice.getMCU();
        IDeviceKitContext kit = selectedDevice.getKit();

        // A device with neither MCU nor kit gets only the italic warning line and no "Device"
        // heading.
        if (mcu == null && kit == null) {
            append(details, "No device detected.  Ensure it is powered and connected to the adapter.\n", styleWarning);
        } else {
            append(details, "Device\n", styleBold);
            try {

                String name;

                // The kit name comes first, then MCU family and name; each line is written only
                // when its value is non-null.
                if (kit != null) {
                    name = kit.getName();
                    if (name != null)
                        append(details, INDENT + "Kit Name: " + name + '\n', styleNormal);
                }

                if (mcu != null) {
                    String family = mcu.getFamily();
                    if (family != null)
                        append(details, INDENT + "MCU Family: " + family + '\n', styleNormal);
                    name = mcu.getName();
                    if (name != null)
                        append(details, INDENT + "MCU Name: " + name + '\n', styleNormal);

                    // Display status if it's something other than just available ("connected")
                    DeviceValidationResults results = new DeviceValidationResults(
                            DeviceSelectionParams.createSelectionParams().allowSelectingBusyDevice(false),
                            selectedDevice);
                    IStatus status = results.getStatus();

                    // Validation runs with busy devices disallowed, so a non-OK status is printed
                    // in red; the status is trimmed and has no trailing newline.
                    if (!status.isOK()) {
                        append(details, StatusUtils.statusToString(status, false).trim(), styleError);
                    }
                }

            } catch (Exception e) {
                // Any exception from the context getters is logged; lines appended before the
                // failure stay in the widget.
                String msg = "Failed to get devices for " + ada;
                Activator.reporter.logError(msg, e);
            }
        }
    }

    /**
     * Appends the adapter info to the details
     * 
     * @param selectedDevice
     */
    protected void appendAdapterInfo(IDevice selectedDevice) {
        IDebugAdapterContext ada = selectedDevice.getDebugAdapter();
        IConnectionContext cn = selectedDevice.getConnection();
        ITransportContext tc = selectedDevice.getTransport();

        // formatAdapterTypeString turns a null type into "???", so the Type line always has a
        // value.
        String type = DeviceSelectorUtils.formatAdapterTypeString((String) ada.getProperty("Type"));

        try {
            // The leading newline separates this section from the device section, whose status
            // text may end without one.
            append(details, "\nAdapter\n", styleBold);
            append(details, INDENT + "Type: " + type + '\n', styleNormal);
            String sn = (String) ada.getProperty("SerialNumber");
            // The serial number line is written only when TextUtils.isEmpty reports false for it.
            if (!TextUtils.isEmpty(sn))
                append(details, INDENT + "Serial number: " + sn + '\n', styleNormal);
            String product = (String) cn.getProperty("Product");
            if (product != null) {
                append(details, INDENT + product, styleNormal);
                // The release number packs major and minor versions into the high and low bytes;
                // for example, 261 gives 261/256 = 1 and 261%256 = 5, shown as "release 1.5".
                Integer release = (Integer) cn.getProperty("Release");
                if (release != null && product != null)
                    append(details, ", release " + (release / 256) + '.' + (release % 256) + '\n', styleNormal);
                else
                    append(details, "\n");
            }
            String manuf = (String) cn.getProperty("Manufacturer");
            if (manuf != null)
                append(details, INDENT + "Manufacturer: " + manuf + '\n', styleNormal);
            String vid, pid;

            // The transport type decides which identifier is shown: "usb" gives upper-cased
            // VID:PID (for example "1a2b" and "0c3d" become "1A2B:0C3D"), "tcpip" gives the
            // address, and any other type shows neither.
            if ("usb".equals(tc.getProperty("Type"))) {
                vid = (String) cn.getProperty("VID");
                pid = (String) cn.getProperty("PID");
                if (vid != null && pid != null)
                    append(details, INDENT + "VID/PID: " + vid.toUpperCase() + ':' + pid.toUpperCase() + '\n',
                            styleNormal);
            } else if ("tcpip".equals(tc.getProperty("Type"))) {
                String address = (String) cn.getProperty("Address");
                if (address != null)
                    append(details, INDENT + "Address: " + address + '\n', styleNormal);
            }
        } catch (Exception e) {
            Activator.reporter.logError("Failed to get connection for " + ada, e);
        }
    }
}
