/*
 * Builds an SWT form of debug-adapter options from the settings map held by an
 * AdapterConfigurationSettings, and later copies the user's choices back into that object's
 * new-settings map. initialize blocks on TCF tasks with a 15-second limit for the option lists the
 * agent must supply, then creates widgets through Display.syncExec, so it can be called from a
 * non-UI thread. Only keys present in the current settings get a widget. Each getter returns null
 * when its widget was never built, so writeNewSettings stores null for absent options. The
 * expected order is construct, initialize, writeNewSettings, then saveSettings.
 */
package com.pelnelio.ide.internal.api.tcf.ui.config;

import com.pelnelio.ide.core.Pair;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSession;
import com.pelnelio.ide.internal.api.tcf.ui.NetworkAddressEditor;
import com.pelnelio.ide.internal.api.tcf.ui.TCFTaskUIUtils;
import com.pelnelio.ide.internal.tcf.ui.Activator;
import com.pelnelio.ide.internal.tcf.ui.internationalization.Messages;
import com.pelnelio.ide.tcf.services.IDebugAdapter;
import com.pelnelio.ide.tcf.services.IDebugAdapterContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.tcf.util.TCFTask;

/**
 * View showing the adapter configuration options held by an {@link AdapterConfigurationSettings}.
 *
 */
class AdapterConfigurationComposite extends Composite {

    /**
     * Source of the current values and saved preferences, and the target that writeNewSettings
     * fills and saveSettings persists.
     */
    private AdapterConfigurationSettings settings;
    private IDebugAdapterContext adapterContext;
    /**
     * Snapshot taken in initialize; its keys decide which widgets are built and its values seed
     * their initial state. It is null until initialize runs.
     */
    private Map<String, Object> currentSettings;

    /**
     * Each widget field below stays null unless its settings key was present; the getters use that
     * null to mean the option is not available.
     */
    private Combo speed;
    private Combo addressingMode;
    private Button dhcpCheckbox;
    private NetworkAddressEditor address;
    private NetworkAddressEditor subnetmask;
    private NetworkAddressEditor gateway;
    private NetworkAddressEditor dnsServer;
    private Button powerOnDisconnectCheckbox;
    private Combo c2StrobeSpeed;
    private Button normalConnectRadio;
    private Button preResetConnectRadio;
    private Button underResetConnectRadio;

    /**
     * The grid has two columns: option labels go in the first column and their controls in the
     * second, while checkboxes and sub-panels span both.
     */
    public AdapterConfigurationComposite(Composite parent, int style, AdapterConfigurationSettings settings) {
        super(parent, style);

        this.settings = settings;
        // The adapter context is read once here; its ID identifies the adapter in every
        // option-enumeration request made by initialize.
        adapterContext = settings.getDebugAdapterContext();

        GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 6).equalWidth(false).applyTo(this);
    }

    /**
     * A null or empty map, or one with none of the recognised keys, yields a single "no
     * configuration detected" label. Widgets are added in the order of the checks below, which
     * fixes their order in the grid.
     */
    public void initialize(final IDeviceAgentSession curSession, IProgressMonitor monitor) throws CoreException {
        currentSettings = settings.getCurrentSettings();
        if (currentSettings == null || currentSettings.isEmpty()) {
            Display.getDefault().syncExec(new Runnable() {
                public void run() {
                    addText(Messages.getString("AdapterConfigurationComposite.textNoConfigurationDetected"));
                }
            });
        } else {

            // The outer branch already excludes null, so this only asks whether any key the form
            // understands is present; unknown keys alone fall through to the same notice.
            if (currentSettings != null
                    && (currentSettings.containsKey("jLinkSpeed") || currentSettings.containsKey("addressingMode")
                            || currentSettings.containsKey("dhcp") || currentSettings.containsKey("subnetmask")
                            || currentSettings.containsKey("ipaddress") || currentSettings.containsKey("gateway")
                            || currentSettings.containsKey("dnsserver")
                            || currentSettings.containsKey("powerOffAfterDisconnect")
                            || currentSettings.containsKey("c2ClockStrobeSpeed")
                            || currentSettings.containsKey("connectMethod"))) {

                if (currentSettings.containsKey("jLinkSpeed")) {
                    // Asks the agent's DebugAdapter service for the allowed values of "jLinkSpeed"
                    // for this adapter context, waiting at most 15000 ms.
                    IDebugAdapter adapter = (IDebugAdapter) curSession.getTCFService("DebugAdapter");
                    TCFTask<Map<String, String>> speedTask = curSession.getTaskFactory()
                            .createGetConfigOptionEnumsTask(adapter, adapterContext.getID(), "jLinkSpeed");

                    try {
                        final Map<String, String> speedOptions = TCFTaskUIUtils.getTaskResult(speedTask,
                                15000, monitor);

                        // Widgets must be created on the display thread; syncExec waits for
                        // creation to finish before the next option is queried, keeping the grid
                        // order stable.
                        Display.getDefault().syncExec(new Runnable() {

                            public void run() {
                                createSpeedOption(speedOptions);
                            }
                        });
                    } catch (CoreException e) {
                        // A failed or timed-out query is only logged: the speed row is omitted and
                        // the remaining options are still built.
                        Activator.reporter.logException(e);
                    }
                }

                // Same pattern as the speed query, using the "addressingMode" option name.
                if (currentSettings.containsKey("addressingMode")) {
                    IDebugAdapter adapter = (IDebugAdapter) curSession.getTCFService("DebugAdapter");
                    TCFTask<Map<String, String>> addressingModeTask = curSession.getTaskFactory()
                            .createGetConfigOptionEnumsTask(adapter, adapterContext.getID(), "addressingMode");
                    try {
                        final Map<String, String> addressingModes = TCFTaskUIUtils.getTaskResult(addressingModeTask,
                                15000, monitor);

                        Display.getDefault().syncExec(new Runnable() {
                            public void run() {
                                createAddressingModeOption(addressingModes);
                            }
                        });
                    } catch (CoreException e) {
                        Activator.reporter.logException(e);
                    }
                }

                // These options need no agent query, so all of them are built in a single pass on
                // the display thread.
                Display.getDefault().syncExec(new Runnable() {
                    public void run() {
                        if (currentSettings.containsKey("dhcp")) {
                            createTCPIPOptions();
                        }

                        if (currentSettings.containsKey("powerOffAfterDisconnect")) {
                            createPowerAfterDisconnectOption();
                        }

                        if (currentSettings.containsKey("c2ClockStrobeSpeed")) {
                            createC2ClockStrobeOption();
                        }

                        if (currentSettings.containsKey("connectMethod")) {
                            createConnectMethodOptions();
                        }
                    }
                });

            } else {
                Display.getDefault().syncExec(new Runnable() {
                    public void run() {
                        addText(Messages.getString("AdapterConfigurationComposite.textNoConfigurationDetected"));
                    }
                });
            }
        }
    }

    /**
     * Requires both "baseFreq" and "minDiv"; otherwise no label or combo is created and speed
     * stays null. Each list entry pairs a stored value with a "label|description" string.
     */
    protected void createSpeedOption(Map<String, String> speedOptions) {
        if (speedOptions == null || speedOptions.isEmpty() || !speedOptions.containsKey("baseFreq")
                || !speedOptions.containsKey("minDiv")) {
            return;
        }

        List<Pair<String, String>> orderedSpeedEnums = new ArrayList<Pair<String, String>>();

        orderedSpeedEnums.add(new Pair<String, String>("auto", //$NON-NLS-1$
                "Auto" //$NON-NLS-1$
                        + "|" //$NON-NLS-1$
                        + "Select the J-Link speed automatically")); //$NON-NLS-1$

        // Adaptive is offered only when the agent reports exactly the text "true".
        if (speedOptions.containsKey("adaptive")) { //$NON-NLS-1$
            String supportsAdaptiveStr = speedOptions.get("adaptive"); //$NON-NLS-1$
            if (supportsAdaptiveStr.equals("true")) { //$NON-NLS-1$
                orderedSpeedEnums.add(new Pair<String, String>(
                        "adaptive", //$NON-NLS-1$
                        "Adaptive" //$NON-NLS-1$
                                + "|" //$NON-NLS-1$
                                + "Synchronizes the JTAG clock (TCK) to the processor clock outside the core to eliminate synchronization problems")); //$NON-NLS-1$
            }
        }

        // Calculate and add each possible speed.
        String baseFreqStr = speedOptions.get("baseFreq"); //$NON-NLS-1$
        String minDivStr = speedOptions.get("minDiv"); //$NON-NLS-1$

        try {
            int baseFreq = Integer.parseInt(baseFreqStr);
            int div = Integer.parseInt(minDivStr);

            // A minimum divider of zero is raised to 1 to avoid dividing by zero.
            if (div == 0) {
                div = 1;
            }

            int hz;
            int lastAdded = 0;
            // Tries increasing divisors until the quotient falls below 5000 Hz, keeping only whole
            // kHz values. Example: baseFreq 12000000, minDiv 1000 gives 12000 (added as "12.00
            // kHz"), div 1001 gives 11988 (skipped), div 2400 gives 5000 (added), and div 2401
            // gives 4997, which ends the loop.
            while ((hz = baseFreq / div) >= 5000) {
                // lastAdded skips a value already added when consecutive divisors produce the same
                // integer quotient.
                if ((hz % 1000) == 0 && hz != lastAdded) {
                    orderedSpeedEnums.add(new Pair<String, String>(String.format("%d", hz), //$NON-NLS-1$
                            String.format("%.2f", hz / (double) 1000) + " kHz")); //$NON-NLS-1$ //$NON-NLS-2$
                    lastAdded = hz;
                }
                div++;
            }
        } catch (NumberFormatException e) {
            // Bad numbers are logged and no speeds are added, so the list keeps only Auto and
            // possibly Adaptive.
            Activator.reporter.logException(e);
        }

        // Defaults to index 0 ("auto"); when several entries match the saved preference, the last
        // one wins.
        int selectedIndex = 0;
        String savedPreference = settings.getSavedStringPreference("jLinkSpeed");
        if (savedPreference != null) {
            for (int i = 0; i < orderedSpeedEnums.size(); i++) {
                if (orderedSpeedEnums.get(i).first.equals(savedPreference)) {
                    selectedIndex = i;
                }
            }
        }

        Label text = new Label(this, SWT.NONE);
        text.setText("J-Link speed");
        text.setBackground(getBackground());
        GridDataFactory.swtDefaults().applyTo(text);
        speed = new Combo(this, SWT.DROP_DOWN | SWT.READ_ONLY);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(speed);

        // Turns "label|description" into "label (description)"; any further pieces are joined with
        // ", " inside the parentheses, and a single piece is used as is.
        for (Pair<String, String> p : orderedSpeedEnums) {
            String[] optionPieces = p.second.split("\\|"); //$NON-NLS-1$
            if (optionPieces.length == 0) {
                continue;
            }

            String optLabel = null;
            if (optionPieces.length > 1) {
                StringBuilder sb = new StringBuilder();
                sb.append(optionPieces[0]);
                sb.append(" ("); //$NON-NLS-1$
                for (int i = 1; i < optionPieces.length; ++i) {
                    sb.append(optionPieces[i]);
                    if (i + 1 != optionPieces.length) {
                        sb.append(", "); //$NON-NLS-1$
                    }
                }
                sb.append(")"); //$NON-NLS-1$

                optLabel = sb.toString();
            } else {
                optLabel = optionPieces[0];
            }

            speed.add(optLabel);
        }

        speed.select(selectedIndex);
        // The full pair list is stored as widget data so getSpeed can map the selected index back
        // to its value, for example "auto", "adaptive" or "12000".
        speed.setData(orderedSpeedEnums);
    }

    /**
     * Copying into a TreeMap sorts the modes by key, so the combo order is stable. The combo shows
     * the map values while its data holds the keys in the same order, so indices line up.
     */
    protected void createAddressingModeOption(Map<String, String> addressingModes) {
        if (addressingModes != null && !addressingModes.isEmpty()) {
            Map<String, String> sortedAddressingModes = new TreeMap<String, String>(addressingModes);

            Label text = new Label(this, SWT.NONE);
            text.setText(Messages.getString("AdapterConfigurationComposite.textAddressMode"));
            String tooltip = Messages.getString("AdapterConfigurationComposite.tooltipAddressingMode") + "\n"
                    + Messages.getString("AdapterConfigurationComposite.tooltipSameSerialNumber");
            text.setToolTipText(tooltip);
            text.setBackground(getBackground());
            GridDataFactory.swtDefaults().applyTo(text);

            addressingMode = new Combo(this, SWT.DROP_DOWN | SWT.READ_ONLY);
            GridDataFactory.fillDefaults().grab(true, false).applyTo(addressingMode);

            // The current mode is matched by key; if it is not found, the first sorted mode is
            // preselected.
            String currentMode = (String) currentSettings.get("addressingMode");
            int selectedIndex = 0;
            int index = 0;
            for (String mode : sortedAddressingModes.keySet()) {
                addressingMode.add(sortedAddressingModes.get(mode));
                if (mode.equals(currentMode)) {
                    selectedIndex = index;
                }
                index++;
            }

            addressingMode.select(selectedIndex);
            addressingMode.setData(new ArrayList<String>(sortedAddressingModes.keySet()));
        }
    }

    /**
     * Adds a DHCP checkbox spanning both columns, followed by a nested two-column panel containing
     * only the address fields whose keys exist.
     */
    protected void createTCPIPOptions() {
        dhcpCheckbox = new Button(this, SWT.CHECK);
        dhcpCheckbox.setText(Messages.getString("AdapterConfigurationComposite.textEnableDHCP"));
        GridDataFactory.swtDefaults().grab(true, false).span(2, 1).applyTo(dhcpCheckbox);

        final Composite composite = new Composite(this, SWT.NONE);
        GridLayoutFactory.swtDefaults().numColumns(2).applyTo(composite);
        GridDataFactory.swtDefaults().grab(true, false).span(2, 1).applyTo(composite);

        // The "dhcp" entry must hold a non-null Boolean, because it is unboxed both for the
        // checkbox and for the enable loop at the end of this method.
        Boolean dhcpEnabled = (Boolean) currentSettings.get("dhcp");
        dhcpCheckbox.setSelection(dhcpEnabled);
        dhcpCheckbox.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Every child of the panel, labels included, is disabled while DHCP is checked and
                // enabled again when it is cleared.
                for (Control child : composite.getChildren()) {
                    child.setEnabled(!dhcpCheckbox.getSelection());
                }
            }
        });

        if (currentSettings.containsKey("ipaddress")) {
            Label label = new Label(composite, SWT.NONE);
            label.setText(Messages.getString("AdapterConfigurationComposite.labelIPAddress"));
            GridDataFactory.swtDefaults().indent(20, 0).applyTo(label);
            address = new NetworkAddressEditor(composite, SWT.NONE);
            address.setValue((String) currentSettings.get("ipaddress"));
        }

        if (currentSettings.containsKey("subnetmask")) {
            Label label = new Label(composite, SWT.NONE);
            label.setText(Messages.getString("AdapterConfigurationComposite.labelSubnetMask"));
            GridDataFactory.swtDefaults().indent(20, 0).applyTo(label);
            subnetmask = new NetworkAddressEditor(composite, SWT.NONE);
            subnetmask.setValue((String) currentSettings.get("subnetmask"));
        }

        if (currentSettings.containsKey("gateway")) {
            Label label = new Label(composite, SWT.NONE);
            label.setText(Messages.getString("AdapterConfigurationComposite.labelGateway"));
            GridDataFactory.swtDefaults().indent(20, 0).applyTo(label);
            gateway = new NetworkAddressEditor(composite, SWT.NONE);
            gateway.setValue((String) currentSettings.get("gateway"));
        }

        if (currentSettings.containsKey("dnsserver")) {
            Label label = new Label(composite, SWT.NONE);
            label.setText(Messages.getString("AdapterConfigurationComposite.labelDNSServer"));
            GridDataFactory.swtDefaults().indent(20, 0).applyTo(label);
            dnsServer = new NetworkAddressEditor(composite, SWT.NONE);
            dnsServer.setValue((String) currentSettings.get("dnsserver"));
        }

        // Applies the same DHCP-driven enabled state at creation, so the initial look matches the
        // checkbox before the user changes anything.
        for (Control child : composite.getChildren()) {
            child.setEnabled(!dhcpEnabled);
        }
    }

    /**
     * The checkbox has the opposite meaning to the setting: checked means power is kept on, so it
     * is set to the negation of "powerOffAfterDisconnect".
     */
    protected void createPowerAfterDisconnectOption() {
        powerOnDisconnectCheckbox = new Button(this, SWT.CHECK);
        GridDataFactory.fillDefaults().span(2, 1).applyTo(powerOnDisconnectCheckbox);
        powerOnDisconnectCheckbox.setText(Messages
                .getString("AdapterConfigurationComposite.checkBoxPowerOnDisconnect"));
        powerOnDisconnectCheckbox.setToolTipText(Messages
                .getString("AdapterConfigurationComposite.tooltipPowerOnDisconnect"));

        Boolean powerOffOnDisconnect = (Boolean) currentSettings.get("powerOffAfterDisconnect");
        powerOnDisconnectCheckbox.setSelection(!powerOffOnDisconnect);
    }

    /**
     * Offers a fixed list from 0.25 to 5.0 in steps of 0.125. The saved preference must match an
     * item's text exactly, so "1.5" selects that entry but "1.50" falls back to index 0 ("0.25").
     */
    protected void createC2ClockStrobeOption() {
        Label text = new Label(this, SWT.NONE);
        text.setText("C2 Clock Strobe"); //$NON-NLS-1$
        text.setBackground(getBackground());
        GridDataFactory.swtDefaults().applyTo(text);

        c2StrobeSpeed = new Combo(this, SWT.DROP_DOWN | SWT.READ_ONLY);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(c2StrobeSpeed);

        String[] strobeSelections = new String[] { "0.25", //$NON-NLS-1$
                "0.375", "0.5", "0.625", "0.75", "0.875", "1.0", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
                "1.125", "1.25", "1.375", "1.5", "1.625", "1.75", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
                "1.875", "2.0", "2.125", "2.25", "2.375", "2.5", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
                "2.625", "2.75", "2.875", "3.0", "3.125", "3.25", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
                "3.375", "3.5", "3.625", "3.75", "3.875", "4.0", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
                "4.125", "4.25", "4.375", "4.5", "4.625", "4.75", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
                "4.875", "5.0" }; //$NON-NLS-1$ //$NON-NLS-2$

        c2StrobeSpeed.setItems(strobeSelections);

        String savedPreference = settings.getSavedStringPreference("c2ClockStrobeSpeed");
        int selectedIndex = 0;
        if (savedPreference != null) {
            for (int i = 0; i < strobeSelections.length; i++) {
                if (strobeSelections[i].contentEquals(savedPreference)) {
                    selectedIndex = i;
                    break;
                }
            }
        }

        c2StrobeSpeed.select(selectedIndex);
    }

    protected void createConnectMethodOptions() {
        Group group = new Group(this, SWT.NONE);
        GridLayoutFactory.fillDefaults().margins(6, 6).applyTo(group);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(group);
        group.setText(Messages.getString("AdapterConfigurationComposite.textConnectMethod"));
        group.setToolTipText(Messages.getString("AdapterConfigurationComposite.tooltipConnectMethod"));

        normalConnectRadio = new Button(group, SWT.RADIO);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(normalConnectRadio);
        normalConnectRadio.setText(Messages.getString("AdapterConfigurationComposite.textNormal"));
        normalConnectRadio.setToolTipText(Messages.getString("AdapterConfigurationComposite.tooltipConnectARMDevice"));

        preResetConnectRadio = new Button(group, SWT.RADIO);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(preResetConnectRadio);
        preResetConnectRadio.setText(Messages.getString("AdapterConfigurationComposite.textPreReset"));
        preResetConnectRadio.setToolTipText(Messages.getString("AdapterConfigurationComposite.tooltipResetPin"));

        underResetConnectRadio = new Button(group, SWT.RADIO);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(underResetConnectRadio);
        underResetConnectRadio.setText(Messages.getString("AdapterConfigurationComposite.textUnderReset"));
        underResetConnectRadio.setToolTipText(Messages.getString("AdapterConfigurationComposite.tooltipAssertResetPin"));

        // "connectMethod" must hold a non-null String. A value other than the three known ones
        // leaves no radio selected, and getConnectMethod then returns "".
        String connectMethod = (String) currentSettings.get("connectMethod");
        normalConnectRadio.setSelection(connectMethod.equals("normal"));
        preResetConnectRadio.setSelection(connectMethod.equals("prereset"));
        underResetConnectRadio.setSelection(connectMethod.equals("underreset"));
    }

    /**
     * Used for the full-width "no configuration detected" notice shown in place of any options.
     */
    private void addText(String text) {
        Label label = new Label(this, SWT.NONE);
        label.setText(text);
        label.setBackground(getBackground());
        GridDataFactory.fillDefaults().grab(true, false).applyTo(label);
    }

    /**
     * Maps the selected index through the pair list stored in setData, returning the value part
     * rather than the displayed label.
     */
    public String getSpeed() {
        if (speed != null) {
            @SuppressWarnings("unchecked")
            List<Pair<String, String>> orderedSpeedEnums = (List<Pair<String, String>>) speed.getData();
            return orderedSpeedEnums.get(speed.getSelectionIndex()).first;
        }
        return null;
    }

    /**
     * The displayed text is returned as is, since each strobe item's label is also its value.
     */
    public String getC2ClockStrobeSpeed() {
        if (c2StrobeSpeed != null) {
            return c2StrobeSpeed.getText();
        }
        return null;
    }

    /**
     * Returns the sorted mode key at the selected index rather than the display name shown in the
     * combo.
     */
    public String getAddressingMode() {
        if (addressingMode != null) {
            @SuppressWarnings("unchecked")
            List<String> modes = (List<String>) addressingMode.getData();
            return modes.get(addressingMode.getSelectionIndex());
        }
        return null;
    }

    /**
     * Returns null, not false, when no TCP/IP section was built, so writeNewSettings can tell an
     * unchecked box from a missing option.
     */
    public Boolean DHCPEnabled() {
        if (dhcpCheckbox != null) {
            return dhcpCheckbox.getSelection();
        }
        return null;
    }

    public String getIPAddress() {
        if (address != null) {
            return address.getValue();
        }
        return null;
    }

    public String getSubnetMask() {
        if (subnetmask != null) {
            return subnetmask.getValue();
        }
        return null;
    }

    public String getGateway() {
        if (gateway != null) {
            return gateway.getValue();
        }
        return null;
    }

    public String getDNSServer() {
        if (dnsServer != null) {
            return dnsServer.getValue();
        }
        return null;
    }

    /**
     * Reverses the inversion made when the checkbox was created: a checked box means the device
     * should not be powered off, so false is returned.
     */
    public Boolean getPowerOffDisconnect() {
        if (powerOnDisconnectCheckbox != null) {
            if (powerOnDisconnectCheckbox.getSelection()) {
                return false;
            } else {
                return true;
            }
        }
        return null;
    }

    /**
     * Unlike the other getters this never returns null: it returns "" when no radio is selected or
     * when the connect-method group was never created.
     */
    public String getConnectMethod() {
        if (normalConnectRadio != null && normalConnectRadio.getSelection()) {
            return "normal";
        } else if (preResetConnectRadio != null && preResetConnectRadio.getSelection()) {
            return "prereset";
        } else if (underResetConnectRadio != null && underResetConnectRadio.getSelection()) {
            return "underreset";
        }
        return "";
    }

    /**
     * Writes every known key, even for options that were never shown, which then get null or ""
     * for connectMethod. It reads widget state, so it must run on the display thread, and it must
     * be called before saveSettings.
     */
    public void writeNewSettings() {
        Map<String, Object> newValues = settings.getNewSettings();

        newValues.put("jLinkSpeed", getSpeed());
        newValues.put("addressingMode", getAddressingMode());
        newValues.put("dhcp", DHCPEnabled());
        newValues.put("ipaddress", getIPAddress());
        newValues.put("subnetmask", getSubnetMask());
        newValues.put("gateway", getGateway());
        newValues.put("dnsserver", getDNSServer());
        newValues.put("powerOffAfterDisconnect", getPowerOffDisconnect());
        newValues.put("c2ClockStrobeSpeed", getC2ClockStrobeSpeed());
        newValues.put("connectMethod", getConnectMethod());
    }

    /**
     * Only delegates to the settings object; it does not call writeNewSettings, so unwritten
     * widget changes are not included.
     */
    public void saveSettings(IDeviceAgentSession curSession, IProgressMonitor monitor) throws CoreException,
            OperationCanceledException {
        settings.save(curSession, monitor);
    }
}
