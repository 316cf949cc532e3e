/*
 * Builds the flash programmer panel on top of BaseProgrammerComposite. It has a hex/bin file-type
 * row with an internal or external flash choice, erase and program buttons, and flash-protection
 * and debug-lock sections that appear only when the connected device reports support for them. On
 * each device change, newDevice runs a background job that opens an agent session, queries the
 * FlashSupport service and sets two volatile applicability flags; updateUI then disposes and
 * rebuilds the optional sections inside extendedOptionsSection. Erase, protect and unprotect each
 * run as a JobRunnable passed to the base execute method, and each opens its own session,
 * connects, runs TCF tasks, then disconnects and disposes. Parts matched by
 * isDeviceWithExternalFlash can instead target external SPI flash through a provider found on an
 * extension point, while flashSettings and supportedFiles hold the state shared by the file-type
 * controls, enableDisableActions and getSupportedFileExtensions.
 */
package com.pelnelio.ide.internal.api.flashprogrammer.ui;

import com.ember.workbench.application.ICommanderExternalFlash;
import com.ember.workbench.capability.ICapabilityFeedback;
import com.pelnelio.foundation.device.properties.UsbDeviceTokens;
import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.core.Pair;
import com.pelnelio.ide.internal.api.core.ArrayUtils;
import com.pelnelio.ide.internal.api.core.manager.ICompatibilityQuery;
import com.pelnelio.ide.internal.api.part.core.IMemoryRegion;
import com.pelnelio.ide.internal.api.part.core.PartCompatibility;
import com.pelnelio.ide.internal.api.part.core.PartUtils;
import com.pelnelio.ide.internal.api.tcf.agent.ExternalFlashJobRunnable;
import com.pelnelio.ide.internal.api.tcf.agent.FlashJobRunnable;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSession;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSessionManager;
import com.pelnelio.ide.internal.api.tcf.agent.IJobRunnable;
import com.pelnelio.ide.internal.api.tcf.agent.JobRunnable;
import com.pelnelio.ide.internal.api.tcf.agent.connection.DeviceConnectionClientUtils;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.internal.api.ui.FontUtils;
import com.pelnelio.ide.internal.api.ui.LayoutUtils;
import com.pelnelio.ide.internal.api.ui.custom.HexSpinner;
import com.pelnelio.ide.internal.flashprogrammer.ui.Activator;
import com.pelnelio.ide.internal.flashprogrammer.ui.internationalization.Messages;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.ide.tcf.services.IDeviceContext;
import com.pelnelio.ide.tcf.services.IDeviceMCUContext;
import com.pelnelio.ide.tcf.services.IFlashSupport;
import com.pelnelio.studio.internal.api.launcher.ILaunchContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.tcf.util.TCFTask;

@SuppressWarnings("restriction")
public class FlashProgrammerComposite extends BaseProgrammerComposite {
	
	protected Button eraseButton;
	protected Button programButton;
	/**
	 * Holder for the optional sections. Its children are disposed and rebuilt by updateUI, so the
	 * section and control fields below are null whenever their section was not built, and code
	 * outside their own listeners checks for null first.
	 */
	protected Composite extendedOptionsSection;
	protected Composite debugLockToolsSection;
	protected Composite flashProtectionSection;

	/**
	 * Written by the background job started in newDevice and read when updateUI rebuilds the
	 * sections; volatile makes the job thread's writes visible to the UI thread.
	 */
	protected volatile boolean debugLockToolsApplicable;
	protected volatile boolean flashProtectionApplicable;

	private HexSpinner lowRangeSpinner;
	private HexSpinner highRangeSpinner;
	private Button lockFlashBox;
	private Button lockUserPageBox;
	private Button flashRangeButton;
	private Button defaultSectionsButton;

	/**
	 * Address step taken from the second value of the protect-range support query, set together
	 * with flashProtectionApplicable. It serves both as the spinner increment and as the smallest
	 * gap the range listeners keep between the low and high ends.
	 */
	private int protectRangeIncrements;

	private Button unlockDebugButton;
	private Button lockDebugButton;

	private Button removeProtectionButton;

	private Button protectButton;

	/**
	 * Erase and unprotect runnables are built lazily once and reused, because they take no
	 * arguments and read currentDevice only when they run.
	 */
	private JobRunnable eraseJobRunnable;
	private JobRunnable unprotectJobRunnable;
	private Button hexButton;
	private Button binButton;
	private Label baseAddressLabel;
	private HexSpinner baseAddressSpinner;
	private Composite fileTypeSection;
	private Label flashTypeLabel;
	private Combo flashTypeCombo;
	/**
	 * Kept in a field so updateFileTypeSection can remove the same instance before adding it
	 * again, which stops listeners piling up across device updates.
	 */
	private ModifyListener fileTypeModifyListener;

	public FlashProgrammerComposite(Composite parent, IProgrammerContainer container) {
		// A null context makes updateParameters return at once, so the base params are used
		// unchanged.
		this(parent, container, null);
	}
	
	public FlashProgrammerComposite(Composite parent, IProgrammerContainer container, ILaunchContext context) {
		super(parent, container);
		// The params must carry the device filter before createProgrammerComposite builds the
		// controls, hence this order.
		updateParameters(context);
		createProgrammerComposite(this);
	}
	 
	/**
	 * Narrows device selection to the launch context's parts. The filter accepts a device with an
	 * MCU when its detected part is one of the parts, or when the MCU is marked Indeterminate and
	 * its family equals the first part's architecture family. Any other device whose part can be
	 * resolved from its memento is also accepted, and devices without an MCU never pass.
	 */
	protected void updateParameters(ILaunchContext context) {
		if (context == null) {
			return;
		}
		final IPartDescriptor[] parts = context.getParts();
		
		params = params
				.autoPickDevice(true)
				.allowSelectingIncompatibleDevice(true)
				.withDeviceFilter(new ITypedFilter<IDevice>() {

					@Override
					public boolean accept(IDevice info) {
						if (info.getMCU() != null) {
							IPartDescriptor detectedPart = PartUtils.getPartFromDeviceSelector(info.getMemento());
							// With a null or empty parts array this block is skipped, and only a
							// resolvable detected part decides acceptance.
							if (parts != null && parts.length > 0) {
								if (ArrayUtils.contains(parts, detectedPart)) {
									return true;
								} else {
									// Only the first part's family is compared, so with parts for
									// two families an indeterminate MCU of the second family is
									// not accepted by this branch.
									if (Boolean.TRUE.equals(info.getMCU().getProperty("Indeterminate"))) {
										if (parts[0].getArchitectureFamily().equals(info.getMCU().getFamily())) {
											return true;
										}
									}
								}
							}
							// Reached even when parts did not match, so any MCU whose part
							// resolves is accepted; only devices with no resolvable part and no
							// family match are rejected.
							if (detectedPart != null) {
								return true;
							}
						}
						return false;
					}
				});
	}

	@Override
	protected void createFlashSection(Composite contents) {
		// The base flash section is nested inside this titled group, with the file-type row placed
		// above the base content.
		Composite section = createSection(contents, Messages.getString("FlashProgrammerComposite.titleFlashPart")); //$NON-NLS-1$
		createFileTypeSection(section);
		super.createFlashSection(section);
	}	
	@Override
	protected void createOptionsSection(Composite contents) {
		super.createOptionsSection(contents);

		// Left empty here; updateUI fills it once the applicability flags for the current device
		// are known.
		extendedOptionsSection = new Composite(contents, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(extendedOptionsSection);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(extendedOptionsSection);
	}
	
	@Override
	protected void createActionsSection(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		// Two columns keep the erase and program buttons on one row, aligned to the right.
		GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 0).applyTo(composite);
		GridDataFactory.swtDefaults().align(SWT.RIGHT, SWT.CENTER).applyTo(composite);
		
		eraseButton = new Button(composite, SWT.NONE);
		GridDataFactory.fillDefaults().hint(80, SWT.DEFAULT).align(SWT.END, SWT.CENTER).applyTo(eraseButton);
		eraseButton.setText(Messages.getString("FlashProgrammerComposite.buttonErase")); //$NON-NLS-1$
		eraseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				eraseFlash();
			}
		});
		programButton = new Button(composite, SWT.NONE);
		GridDataFactory.fillDefaults().hint(80, SWT.DEFAULT).align(SWT.END, SWT.CENTER).applyTo(programButton);
		programButton.setText(Messages.getString("FlashProgrammerComposite.buttonProgram")); //$NON-NLS-1$
		programButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				programFlash(null);
			}
		});
	}
	
	protected void createFlashProtectionSection(Composite contents)
	{
		// Nulling every field tells enableDisableActions and updateUIForFlashTypeComboSelection
		// that the section is absent, since old widgets were disposed by updateUI before this
		// call.
		if(!flashProtectionApplicable){
			flashProtectionSection = null; 
			flashRangeButton = null;
			lowRangeSpinner = null; 
			highRangeSpinner = null; 
			defaultSectionsButton = null; 
			lockFlashBox = null; 
			lockUserPageBox = null; 
			protectButton = null; 
			removeProtectionButton = null;
			
			return;
		}		
		
		flashProtectionSection = createSection(contents, Messages.getString("FlashProgrammerComposite.titleFlashProtection")); //$NON-NLS-1$
		
		// One listener is shared by both radios and both checkboxes, so any change there
		// recomputes the enablement of the spinners, the checkboxes and the protect button.
		SelectionAdapter selector = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateProtectionEnablement();
			}
		};

		// Four columns give three rows: range radio, low spinner, arrow and high spinner; defaults
		// radio, flash lock box, spacer and user page lock box; spacer, protect button, spacer and
		// remove-protection button.
		Composite optionsComposite = new Composite(flashProtectionSection, SWT.NONE);
		GridLayoutFactory.swtDefaults().numColumns(4).applyTo(optionsComposite);
		GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.FILL).applyTo(optionsComposite);

		// Flash range radio button
		flashRangeButton = new Button(optionsComposite, SWT.RADIO);
		flashRangeButton.setText(Messages.getString("FlashProgrammerComposite.buttonFlashRange")); //$NON-NLS-1$
		GridDataFactory.swtDefaults().grab(true, false).applyTo(flashRangeButton);


		// Low range spinner
		lowRangeSpinner = new HexSpinner(optionsComposite, SWT.NONE);
		lowRangeSpinner.setIncrement(protectRangeIncrements);
		GridDataFactory.fillDefaults().hint(FontUtils.getApproxWidth(lowRangeSpinner, 20), SWT.DEFAULT).align(SWT.END, SWT.CENTER).applyTo(lowRangeSpinner);

		// The arrow label
		Label label = new Label(optionsComposite, SWT.NONE);
		label.setText("\u2794"); //$NON-NLS-1$
		GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).applyTo(label);
		
		// High range spinner
		highRangeSpinner = new HexSpinner(optionsComposite, SWT.NONE);
		highRangeSpinner.setIncrement(protectRangeIncrements);
		GridDataFactory.fillDefaults().hint(FontUtils.getApproxWidth(highRangeSpinner, 20), SWT.DEFAULT).align(SWT.END, SWT.CENTER).applyTo(highRangeSpinner);
					
		// Defaults based on part if it exists, otherwise a 128 KB flash at address 0
		long flashBase = 0;
		long flashSize = 128*1024;	
		IPartDescriptor part = PartUtils.getPartFromContext(currentDevice.getMCU());
		if(part != null){
			// The first region named FLASH wins; if the part has none, the 128 KB default at
			// address 0 stays.
			for(IMemoryRegion region:part.getMemoryRegions()){
				if(region.getName().equals("FLASH")){
					flashBase = region.getAddress();
					flashSize = region.getSize();
					break;
				}
			}
		}
		// Bounds keep at least one increment between the ends. For example, with base 0, size
		// 0x20000 and increment 0x400, low runs 0 to 0x1FC00 and high runs 0x400 to 0x20000,
		// starting as the whole flash.
		lowRangeSpinner.setMinimum(flashBase);
		lowRangeSpinner.setMaximum(flashBase+flashSize-protectRangeIncrements);
		lowRangeSpinner.setValue(flashBase);
		highRangeSpinner.setMinimum(flashBase+protectRangeIncrements);
		highRangeSpinner.setMaximum(flashBase+flashSize);
		highRangeSpinner.setValue(flashBase+flashSize);
		
		// Default sections button
		defaultSectionsButton = new Button(optionsComposite, SWT.RADIO);
		defaultSectionsButton.setText(Messages.getString("FlashProgrammerComposite.buttonDefaultSection")); //$NON-NLS-1$
		GridDataFactory.swtDefaults().grab(true, false).applyTo(defaultSectionsButton);

		// Lock Image Flash checkbox
		lockFlashBox = new Button(optionsComposite, SWT.CHECK);
		lockFlashBox.setText(Messages.getString("FlashProgrammerComposite.textLockFlashBox")); //$NON-NLS-1$
		GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).applyTo(lockFlashBox);
		// Both lock boxes start checked, so choosing the defaults radio enables protect at once.
		lockFlashBox.setSelection(true);
		lockFlashBox.addSelectionListener(selector);
		
		// Spacer label
		label = new Label(optionsComposite, SWT.NONE);
		GridDataFactory.swtDefaults().applyTo(label);

		// Lock User Page checkbox
		lockUserPageBox = new Button(optionsComposite, SWT.CHECK);
		lockUserPageBox.setText(Messages.getString("FlashProgrammerComposite.textLockUserPageBox")); //$NON-NLS-1$
		GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).applyTo(lockUserPageBox);
		lockUserPageBox.setSelection(true);
		lockUserPageBox.addSelectionListener(selector);
		
		// Spacer label
		label = new Label(optionsComposite, SWT.NONE);
		GridDataFactory.swtDefaults().grab(true, false).applyTo(label);

		// Protect button
		protectButton = new Button(optionsComposite, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(protectButton);
		protectButton.setText(Messages.getString("FlashProgrammerComposite.buttonProtect")); //$NON-NLS-1$

		// Spacer label
		label = new Label(optionsComposite, SWT.NONE);
		GridDataFactory.swtDefaults().applyTo(label);

		// Remove protection button		
		removeProtectionButton = new Button(optionsComposite, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(removeProtectionButton);
		removeProtectionButton.setText(Messages.getString("FlashProgrammerComposite.buttonRemoveProtection")); //$NON-NLS-1$

		// register listeners
		defaultSectionsButton.addSelectionListener(selector);
		flashRangeButton.addSelectionListener(selector);
		// setSelection fires no selection event in SWT, so the shared listener does not run here;
		// initial enablement comes from enableDisableActions.
		flashRangeButton.setSelection(true);
		addFlashProtectionListeners(protectButton, removeProtectionButton);
	}
	
	protected void addFlashProtectionListeners(Button protect, Button removeProt)
	{
		// Keeps low strictly below high. For example, with increment 0x400, moving high down to
		// 0x400 while low is 0x400 pushes low to 0.
		highRangeSpinner.addValueChangedListener(new HexSpinner.ValueChangedListener(){
			@Override
			public void valueChanged(HexSpinner.ValueChangedEvent e) {
				if(e.value <= lowRangeSpinner.getValue()){
					lowRangeSpinner.setValue(e.value-protectRangeIncrements);
				}
			}
		});
		
		// The mirror rule: moving low up to or past high pushes high to low plus one increment.
		lowRangeSpinner.addValueChangedListener(new HexSpinner.ValueChangedListener(){
			@Override
			public void valueChanged(HexSpinner.ValueChangedEvent e) {
				if(e.value >= highRangeSpinner.getValue()){
					highRangeSpinner.setValue(e.value+protectRangeIncrements);
				}
			}
		});

		protect.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A checkbox counts only when it is also enabled. With the range radio chosen,
				// both boxes are disabled, so both flags are false and protectFlash takes the
				// range branch.
				boolean lockUser = lockUserPageBox.getSelection() && lockUserPageBox.isEnabled();
				boolean lockFlash = lockFlashBox.getSelection() && lockFlashBox.isEnabled();
				long addr = lowRangeSpinner.getValue();
				// The length is the distance between the spinners. For example, low 0x400 and high
				// 0x2000 give length 0x1C00 starting at 0x400.
				long length = highRangeSpinner.getValue() - lowRangeSpinner.getValue();
				
				protectFlash(lockUser, lockFlash, addr, length);
			}
		});

		removeProt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				unprotectFlash();
			}
		});
	}

	protected void createDebugLockToolsSection(Composite contents)
	{
		// As with the protection section, the fields are nulled so the null checks elsewhere skip
		// the debug-lock buttons.
		if(!debugLockToolsApplicable){
			debugLockToolsSection = null; 
			unlockDebugButton = null;
			lockDebugButton = null;
			return;
		}

		debugLockToolsSection = createSection(contents, Messages.getString("FlashProgrammerComposite.titleDebugLockTools")); //$NON-NLS-1$
		Label label = new Label(debugLockToolsSection, SWT.NONE);
		label.setText(Messages.getString("FlashProgrammerComposite.labelDebugLockToolSection")); //$NON-NLS-1$
		GridDataFactory.swtDefaults().applyTo(label);
		
		Composite composite = new Composite(debugLockToolsSection, SWT.NONE);
		GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 0).applyTo(composite);
		GridDataFactory.swtDefaults().grab(true, false).align(SWT.RIGHT, SWT.CENTER).applyTo(composite);
		
		unlockDebugButton = new Button(composite, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).applyTo(unlockDebugButton);
		unlockDebugButton.setText(Messages.getString("FlashProgrammerComposite.buttonUnlockDebug")); //$NON-NLS-1$
		unlockDebugButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				unlockDebugAccess(true, null);
			}
		});
		lockDebugButton = new Button(composite, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).applyTo(lockDebugButton);
		lockDebugButton.setText(Messages.getString("FlashProgrammerComposite.buttonLockDebug")); //$NON-NLS-1$
		lockDebugButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				lockDebugAccess(null);
			}
		});
	}
	
	/**
	 * Only used by listeners of the protection section, so its fields are non-null whenever it
	 * runs. Range mode enables the spinners, defaults mode enables the checkboxes, and protect
	 * stays enabled in defaults mode only while at least one box is checked.
	 */
	protected void updateProtectionEnablement()
	{
		boolean ranges = this.flashRangeButton.getSelection();
		boolean defaults = !ranges;

		this.lowRangeSpinner.setEnabled(ranges);
		this.highRangeSpinner.setEnabled(ranges);

		this.lockFlashBox.setEnabled(defaults);
		this.lockUserPageBox.setEnabled(defaults);
		
		this.protectButton.setEnabled(ranges || this.lockFlashBox.getSelection() || this.lockUserPageBox.getSelection());
	}
	
	/**
	 * Asks the device agent whether range protection is supported and at what increment. The query
	 * runs only when the session, the device and its MCU exist and verifyJLink passes; otherwise
	 * the flag ends up false. A CoreException is logged, not thrown, and also leaves the flag
	 * false.
	 */
	protected boolean verifyFlashProtectionApplicability(IDeviceAgentSession theSession)
	{
		Pair<Boolean,Integer> protectRange = null;
		if(theSession !=null && currentDevice!=null && verifyJLink() && currentDevice.getMCU()!=null) {
			String ID = currentDevice.getMCU().getID();
			try{
				
				IFlashSupport flashSupport = (IFlashSupport) theSession.getTCFService("FlashSupport");

				TCFTask<Pair<Boolean,Integer>> protectRangeTask = theSession.getTaskFactory().createFlashIsProtectRangeSupportedTask(flashSupport,ID);
				protectRange = theSession.get(protectRangeTask, DEFAULT_TIMEOUT);
				
			} catch (CoreException e) {
				Activator.reporter.logException(e);
			} finally {
				IDeviceAgentSessionManager.INSTANCE.disposeSession(theSession);
			}
		}
		
		// Reset on every call so that a device without support hides the section left by an
		// earlier device.
		flashProtectionApplicable = false;
		if(protectRange!=null)
		{
			flashProtectionApplicable = protectRange.first;
			protectRangeIncrements = protectRange.second;
		}
		
		return flashProtectionApplicable;
	}

	/**
	 * Sets debugLockToolsApplicable true only when the agent lists a lock type named debugAccess.
	 * The same preconditions as the protection check apply, and failures are logged and leave the
	 * flag false. The session is left open for the caller.
	 */
	protected boolean verifyDebugLockApplicability(IDeviceAgentSession theSession){
		String[] lockTypes=null;
		if(theSession!=null && currentDevice!=null && currentDevice.getMCU()!=null && verifyJLink()){
			String ID = currentDevice.getMCU().getID();
			try{
				
				IFlashSupport flashSupport = (IFlashSupport) theSession.getTCFService("FlashSupport");
				TCFTask<String[]> getSupportedLockTypes = theSession.getTaskFactory().createFlashGetSupportedLockTypesTask(flashSupport, ID);

				lockTypes = theSession.get(getSupportedLockTypes, DEFAULT_TIMEOUT);

			} catch (CoreException e) {
				Activator.reporter.logException(e);
			}
		}
		
		debugLockToolsApplicable = false;
		if(lockTypes!=null)
		{
			// Stops at the first match; any other lock types in the list do not matter.
			for(String type:lockTypes){
				if(type.equals("debugAccess"))
				{
					debugLockToolsApplicable = true;
					break;
				}
			}
		}
		
		return debugLockToolsApplicable;
	}
	
	@Override
	protected void newDevice(final CoreException exception) {
		Job job = new Job(Messages.getString("FlashProgrammerComposite.textRefreshingFromDevice")) { //$NON-NLS-1$

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				IDeviceAgentSession theSession = null;
				try {
					theSession = IDeviceAgentSessionManager.INSTANCE.createSession(Messages.getString("Checking flash capabilities"), currentDevice); //$NON-NLS-1$
				} catch (CoreException e) {
					return e.getStatus();
				}
				
				try {
					verifyDebugLockApplicability(theSession);
					verifyFlashProtectionApplicability(theSession);
				} finally {
					// Runs even if a query throws, so the session opened above is always released.
					IDeviceAgentSessionManager.INSTANCE.disposeSession(theSession);
				}
								
				FlashProgrammerComposite.super.newDevice(exception);
				return Status.OK_STATUS;
			}
		};
		// A non-user job, so the platform shows no progress dialog for this refresh.
		job.setUser(false);
		job.schedule();
	}
	
	@Override
	protected void updateUI(CoreException exception) {

		// Rebuild order matters. The file-type row is updated first because it may change
		// supportedFiles. The optional sections are then recreated from the current flags, hidden
		// again if external flash is chosen, and finally the window is resized to fit.
		super.updateUI(exception);
		
		updateFileTypeSection();
		
		for (Control control : extendedOptionsSection.getChildren()) {
			control.dispose();
		}

		createFlashProtectionSection(extendedOptionsSection);		
		createDebugLockToolsSection(extendedOptionsSection);
		updateUIForFlashTypeComboSelection();
		refreshWindowLayout();
	}

	/**
	 * The content is sized to its preferred size, the parent is relaid out, and the shell is
	 * resized to its preferred size, so the window grows or shrinks as sections appear or vanish.
	 */
	protected void refreshWindowLayout(){
		getContent().setSize(getContent().computeSize(SWT.DEFAULT, SWT.DEFAULT));
		getParent().layout(true, true);
		getShell().setSize(getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
	}
	
	/**
	 * Returns true only when the debug adapter's Type property equals the one adapter type the
	 * flash-support queries are limited to. The literal is compared first, so a missing property
	 * gives false.
	 */
	private boolean verifyJLink()
	{
		if(currentDevice == null) return false;
		Object adapterType = currentDevice.getDebugAdapter().getProperty("Type");
		return "J-Link".equals(adapterType);
	}

	/**
	 * Every titled block in this panel is a Group with the shared bold title font, one column and
	 * full horizontal grab.
	 */
	protected Composite createSection(Composite composite, String title) {
		Group section = new Group(composite, SWT.NONE);
		GridLayoutFactory.swtDefaults().applyTo(section);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(section);
		section.setFont(boldFont);
		section.setText(title);
		return section;
	}
	
	/**
	 * For J-Link the current supportedFiles, set by the hex/bin choice, is returned as is. EC3,
	 * and UDA or Toolstick on an 8051, switch to HEX_OMF_FILES before the base class decides; any
	 * other adapter gets HEX_FILES back in place of a HEX_OMF_FILES left by an earlier device.
	 */
	@Override
	protected String[] getSupportedFileExtensions() {
		if(supportedFiles == HEX_OMF_FILES) supportedFiles = HEX_FILES;
		if(currentDevice!=null && currentDevice.getDebugAdapter() != null) {
			String type = (String)currentDevice.getDebugAdapter().getProperty("Type");
			if(type != null)
			{
				if(type.equals("J-Link")) return supportedFiles;
				else if(type.equals("EC3")) supportedFiles = HEX_OMF_FILES;
				else if((type.equals("UDA") || type.equals("Toolstick"))&& currentDevice.getMCU()!= null){
					if("8051".equals(currentDevice.getMCU().getFamily())) supportedFiles = HEX_OMF_FILES;
				}
			}
		}
		return super.getSupportedFileExtensions();
	}

	@Override
	protected void enableDisableActions() {
		// The base enablement runs first; this override then sets the buttons added by this class.
		super.enableDisableActions();
		IDeviceMCUContext mcuContext = null;
		boolean isBusy = false;
		boolean isLocked = false;
		if (currentDevice != null) {
			// A device with any connected client counts as busy, which disables every action
			// below.
			isBusy = DeviceConnectionClientUtils.anyClientsConnectedTo(currentDevice);
			mcuContext = currentDevice.getMCU();
			if (mcuContext != null) {
				isLocked = Boolean.TRUE.equals(mcuContext.getProperty("Locked"));
				// Devices whose MCU name matches isFFDevice are forced to page erase on each call,
				// overriding any other eraseMode value.
				if (isFFDevice(mcuContext)) {
					flashSettings.put("eraseMode", "page");
				}
			}
		}
		boolean fileValid = fileIsValid(fileCombo.getText().trim());

		// Erase stays possible on a locked MCU. Program also needs an unlocked MCU and a valid
		// file path in the combo.
		if (eraseButton != null)
			eraseButton.setEnabled(mcuContext != null && !isBusy && !actionInProgress);
		if (programButton != null)
			programButton.setEnabled(mcuContext != null && !isBusy && !isLocked
					&& !actionInProgress && fileValid);
		if (defaultSectionsButton != null)
			defaultSectionsButton.setEnabled(mcuContext != null && !isBusy && !isLocked && !actionInProgress);
		// The lock boxes also follow the defaults radio, matching updateProtectionEnablement.
		if (lockFlashBox != null)
			lockFlashBox.setEnabled(mcuContext != null && !isBusy && !isLocked && !actionInProgress && defaultSectionsButton.getSelection());
		if (lockUserPageBox != null)
			lockUserPageBox.setEnabled(mcuContext != null && !isBusy && !isLocked && !actionInProgress && defaultSectionsButton.getSelection());
		if (flashRangeButton != null)
			flashRangeButton.setEnabled(mcuContext != null && !isBusy && !isLocked && !actionInProgress);
		if (lowRangeSpinner != null)
			lowRangeSpinner.setEnabled(mcuContext != null && !isBusy && !isLocked && !actionInProgress && flashRangeButton.getSelection());
		if (highRangeSpinner != null)
			highRangeSpinner.setEnabled(mcuContext != null && !isBusy && !isLocked && !actionInProgress && flashRangeButton.getSelection());
		if (protectButton != null)
			protectButton.setEnabled(mcuContext != null && !isBusy && !isLocked && !actionInProgress);
		// Remove protection omits the lock check, so it can still be used while the MCU reports
		// Locked.
		if (removeProtectionButton != null)
			removeProtectionButton.setEnabled(mcuContext != null && !isBusy && !actionInProgress);
		// Locking debug access is refused while the MCU is Indeterminate as well as when locked.
		if (lockDebugButton != null)
			lockDebugButton.setEnabled(mcuContext != null && !Boolean.TRUE.equals(mcuContext.getProperty("Indeterminate")) &&
					!isBusy && !isLocked && !actionInProgress);
		// Unlocking debug access ignores the lock state but needs the device to report a kit.
		if (unlockDebugButton != null)
			unlockDebugButton.setEnabled(currentDevice != null && currentDevice.getKit() != null &&
					mcuContext != null && !isBusy && !actionInProgress);
	}
	
	private IJobRunnable getEraseJobRunnable() {
		if (eraseJobRunnable == null) {
			eraseJobRunnable = new JobRunnable(Messages.getString("FlashProgrammerComposite.jobTextErasingFlash")) { //$NON-NLS-1$
				
				@Override
				public IStatus run(IProgressMonitor monitor) {
					IDeviceAgentSession theSession = null;
					try {
						monitor.beginTask(Messages.getString("FlashProgrammerComposite.taskTextErasingFlash"), IProgressMonitor.UNKNOWN); //$NON-NLS-1$
						theSession = IDeviceAgentSessionManager.INSTANCE.createSession(Messages.getString("Erasing Flash"), currentDevice);
						// Erase connects with connectWithoutDetection, while protect and unprotect
						// use connect.
						IDeviceContext deviceContext = connectWithoutDetection(theSession);
						
						IFlashSupport flashSupport = (IFlashSupport) theSession.getTCFService("FlashSupport");
						TCFTask<Void> eraseTask = theSession.getTaskFactory().createFlashEraseTask(flashSupport,deviceContext.getID());
						theSession.get(eraseTask, 20000);

						return Status.OK_STATUS;
					} catch (CoreException e) {
						return e.getStatus();
					} finally {
						// Cleanup runs on success and on failure, so every session opened by the
						// job is disconnected and disposed.
						disconnect(theSession);
						IDeviceAgentSessionManager.INSTANCE.disposeSession(theSession);
						monitor.done();
					}
				}
			}; 
		}
		return eraseJobRunnable;
	}

	private void eraseFlash() {
		try {
			IJobRunnable job = null;
			// External erase is chosen only when the part supports external flash and the combo is
			// set to External SPI; otherwise the cached internal erase runnable is used.
			if (isDeviceWithExternalFlash(currentDevice.getMCU()) && isProgramToExternalFlash()) {
				job = createExternalFlashEraseJob();
			} else {
				job = getEraseJobRunnable();
			}	
			// The callback may arrive after the panel has closed, so device info is refreshed only
			// while it still exists.
			execute(job, new IExecutionCompleteCallback() {
				
				@Override
				public void executionComplete(IStatus status) {
					if (!isDisposed())
					{
						refreshDeviceInfo();
					}
				}
			});
		} catch (CoreException e) {
			// A cancelled execution ends quietly; any other failure is logged and shown to the
			// user.
			if (e.getStatus().getSeverity() == IStatus.CANCEL) {
				return;
			}
			Activator.reporter.logAndShowError(e.getMessage(), e.getStatus()
					.getException());
		}
	}
	
	/**
	 * Built fresh on each click because it captures the lock flags and range values chosen at that
	 * moment.
	 */
	private IJobRunnable getProtectJobRunnable(final boolean lockUser, final boolean lockFlash, final long addr, final long length) {
		return new JobRunnable(Messages.getString("FlashProgrammerComposite.jobTextProtectingFlash")) { //$NON-NLS-1$

			@Override
			public IStatus run(IProgressMonitor monitor) {
				IDeviceAgentSession theSession = null;
				try {
					monitor.beginTask(Messages.getString("FlashProgrammerComposite.taskTextProtectingFlash"), IProgressMonitor.UNKNOWN); //$NON-NLS-1$
					theSession = IDeviceAgentSessionManager.INSTANCE.createSession(Messages.getString("Protecting Flash"), currentDevice);
					
					IDeviceContext deviceContext = connect(theSession);
					
					IFlashSupport flashSupport = (IFlashSupport) theSession.getTCFService("FlashSupport");

					TCFTask<Void> lockTask;
					// With both flags set, the flash lock task runs inside this branch and the
					// user-data lock task runs at the shared get below, so flash is locked before
					// user data. With neither flag, a range-protect task uses addr and length.
					if(lockUser && lockFlash)
					{
						lockTask = theSession.getTaskFactory().createFlashLockTask(flashSupport, deviceContext.getID(), "flash");
						theSession.get(lockTask, 20000);
						lockTask = theSession.getTaskFactory().createFlashLockTask(flashSupport, deviceContext.getID(), "userData");
					}else if(lockUser)
					{
						lockTask = theSession.getTaskFactory().createFlashLockTask(flashSupport, deviceContext.getID(), "userData");
					}else if(lockFlash)
					{
						lockTask = theSession.getTaskFactory().createFlashLockTask(flashSupport, deviceContext.getID(), "flash");
					}else{
						lockTask = theSession.getTaskFactory().createFlashProtectRangeTask(flashSupport, deviceContext.getID(), addr, length);
					}

					theSession.get(lockTask, 20000);
					
					return Status.OK_STATUS;
				} catch (CoreException e) {
					return e.getStatus();
				} finally {
					disconnect(theSession);
					IDeviceAgentSessionManager.INSTANCE.disposeSession(theSession);
					monitor.done();
				}
			}
		}; 
	}

	private void protectFlash(final boolean lockUser, final boolean lockFlash, final long addr, final long length) {
		try {
			execute(getProtectJobRunnable(lockUser,lockFlash,addr,length), new IExecutionCompleteCallback() {
				
				@Override
				public void executionComplete(IStatus status) {
					if (!isDisposed()) {
					refreshDeviceInfo();
					}
				}
			});
		} catch (CoreException e) {
			if (e.getStatus().getSeverity() == IStatus.CANCEL) {
				return;
			}
			Activator.reporter.logAndShowError(e.getMessage(), e.getStatus()
					.getException());
		}
	}
	
	private IJobRunnable getUnprotectJobRunnable() {
		if (unprotectJobRunnable == null) {
			unprotectJobRunnable = new JobRunnable(Messages.getString("FlashProgrammerComposite.jobTextRemovingFlashProtection")) { //$NON-NLS-1$
				
				@Override
				public IStatus run(IProgressMonitor monitor) {
					IDeviceAgentSession theSession = null;
					try {
						monitor.beginTask(Messages.getString("FlashProgrammerComposite.taskTextRemovingFlashProtection"), IProgressMonitor.UNKNOWN); //$NON-NLS-1$
						theSession = IDeviceAgentSessionManager.INSTANCE.createSession(Messages.getString("Removing Flash Protection"), currentDevice);
						IDeviceContext deviceContext = connect(theSession);
							
						IFlashSupport flashSupport = (IFlashSupport) theSession.getTCFService("FlashSupport");
						// Both unlock tasks are created up front, but flash is unlocked before
						// user data, and a failure of the first skips the second.
						TCFTask<Void> unlockFlashTask = theSession.getTaskFactory().createFlashUnlockTask(flashSupport, deviceContext.getID(), "flash");
						TCFTask<Void> unlockUserPageTask = theSession.getTaskFactory().createFlashUnlockTask(flashSupport, deviceContext.getID(), "userData");
						theSession.get(unlockFlashTask, 20000);
						theSession.get(unlockUserPageTask, 20000);
						
						return Status.OK_STATUS;
					} catch (CoreException e) {
						return e.getStatus();
					} finally {
						disconnect(theSession);
						IDeviceAgentSessionManager.INSTANCE.disposeSession(theSession);
						monitor.done();
					}
				}
			}; 
		}
		return unprotectJobRunnable;
	}

	private void unprotectFlash() {
		try {
			execute(getUnprotectJobRunnable(), new IExecutionCompleteCallback() {
				
				@Override
				public void executionComplete(IStatus status) {
					if (!isDisposed()) {
					refreshDeviceInfo();
					}
				}
			});
		} catch (CoreException e) {
			if (e.getStatus().getSeverity() == IStatus.CANCEL) {
				return;
			}
			Activator.reporter.logAndShowError(e.getMessage(), e.getStatus()
					.getException());
		}
	}
	/**
	 * Builds the file-type row: a bold label, then six columns holding the hex and bin radios, the
	 * base address label and spinner, and the flash type label and combo.
	 */
	private void createFileTypeSection(Composite parent) {
		fileTypeSection = new Composite(parent, SWT.NONE);
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(fileTypeSection);
		GridDataFactory.swtDefaults().applyTo(fileTypeSection);

		Label fileTypeLabel = new Label(fileTypeSection, SWT.NONE);
		GridDataFactory.swtDefaults().applyTo(fileTypeLabel);
		fileTypeLabel.setFont(boldFont);
		fileTypeLabel.setText(Messages.getString("BaseProgrammerComposite.fileTypeLabel")); //$NON-NLS-1$

		Composite optionsComposite = new Composite(fileTypeSection, SWT.NONE);

		GridLayoutFactory.swtDefaults().numColumns(6).applyTo(optionsComposite);
		GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.FILL).applyTo(optionsComposite);

		hexButton = new Button(optionsComposite, SWT.RADIO);
		hexButton.setText("hex");

		binButton = new Button(optionsComposite, SWT.RADIO);
		binButton.setText("bin");

		baseAddressLabel = new Label(optionsComposite, SWT.NONE);
		baseAddressLabel.setText("Base address");

		baseAddressSpinner = new HexSpinner(optionsComposite, SWT.NONE);
		// Upper bound of 512 MiB, 0x20000000, for the base address of a binary image.
		baseAddressSpinner.setMaximum(512 * 1024 * 1024);
		GridDataFactory.fillDefaults().hint(FontUtils.getApproxWidth(baseAddressSpinner, 20), SWT.DEFAULT).applyTo(baseAddressSpinner);

		// Choosing hex disables the base address, switches supportedFiles to hex, and removes any
		// stored baseAddress.
		hexButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				baseAddressSpinner.setEnabled(false);
				baseAddressLabel.setEnabled(false);
				supportedFiles = HEX_FILES;
				flashSettings.put("fileType", "hex");
				flashSettings.remove("baseAddress");
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				baseAddressSpinner.setEnabled(false);
				baseAddressLabel.setEnabled(false);
				flashSettings.put("fileType", "hex");
			}
		});
		// Choosing bin enables the base address and stores its current value at once, so a bin
		// upload has an address even if the spinner is never touched.
		binButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				baseAddressSpinner.setEnabled(true);
				baseAddressLabel.setEnabled(true);
				supportedFiles = BIN_FILES;
				flashSettings.put("fileType", "bin");
				flashSettings.put("baseAddress", baseAddressSpinner.getValue());

			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				baseAddressSpinner.setEnabled(false);
				baseAddressLabel.setEnabled(false);
			}
		});
		// Keeps flashSettings in step with every spinner change while the bin mode is active or
		// not.
		baseAddressSpinner.addValueChangedListener(new HexSpinner.ValueChangedListener() {
			
			@Override
			public void valueChanged(HexSpinner.ValueChangedEvent e) {
				flashSettings.put("baseAddress", baseAddressSpinner.getValue());
			}
		});
		
		// extra flash type feature

		flashTypeLabel = new Label(optionsComposite, SWT.NONE);
		flashTypeLabel.setText(Messages.getString("FlashProgrammerComposite.flashTypeLabel")); //$NON-NLS-1$
		flashTypeLabel.setFont(boldFont);
		flashTypeLabel.setEnabled(false);
		
		flashTypeCombo = new Combo(optionsComposite, SWT.READ_ONLY);
		// isProgramToExternalFlash compares the selected item text, so renaming these items
		// changes which choice counts as external. The combo starts on the first item and disabled
		// until updateFileTypeSection finds a part with external flash.
		flashTypeCombo.setItems(new String[]{"Internal", "External SPI"});
		flashTypeCombo.select(0);
		flashTypeCombo.setEnabled(false);
		flashTypeCombo.addSelectionListener(new FlashTypeSelectionListener());
	}
	
	private void updateFileTypeSection() {
		// With HEX_OMF_FILES the hex/bin choice does not apply, so the row is hidden and nothing
		// else in it is updated.
		if (getSupportedFileExtensions().equals(HEX_OMF_FILES)) {
			LayoutUtils.setVisibleAndIncluded(fileTypeSection, false);
			return;
		}
		LayoutUtils.setVisibleAndIncluded(fileTypeSection, true);
		// The choice is guessed from the selected file name. For example, image.BIN is lower-cased
		// to image.bin and selects bin, while any other extension, or an empty list, selects hex.
		String selectedFile = ""; //$NON-NLS-1$
		boolean useHexFiles = true; // default to hex file type
		
		if (fileCombo != null && fileCombo.getItemCount() > 0) {
			selectedFile = fileCombo.getItem(fileCombo.getSelectionIndex());
			if (selectedFile.toLowerCase().endsWith(".bin")) { //$NON-NLS-1$
				useHexFiles = false;
			}
		}
		setHexFileType(useHexFiles);
		
		if (fileCombo != null) {		
			// Later edits re-run the same extension check: typing a name ending in .bin switches
			// to bin, and anything else switches back to hex.
			if (fileTypeModifyListener == null) {
				fileTypeModifyListener = new ModifyListener() {
					@Override
					public void modifyText(ModifyEvent e) {
						if (fileCombo.getText().toLowerCase().endsWith(".bin")) { //$NON-NLS-1$
							setHexFileType(false);
						} else {
							setHexFileType(true);
						}
					}
				};
			}
			// updateUI calls this method on every device update, so the listener is removed first
			// to keep exactly one registration.
			fileCombo.removeModifyListener(fileTypeModifyListener);
			fileCombo.addModifyListener(fileTypeModifyListener);
		}
		
		// The combo keeps its selection while disabled, which is why the callers check
		// isDeviceWithExternalFlash as well as isProgramToExternalFlash.
		boolean enabled = isDeviceWithExternalFlash(currentDevice.getMCU());
		flashTypeCombo.setEnabled(enabled);
		flashTypeLabel.setEnabled(enabled);
	}

	/**
	 * Keeps the radios, the base-address controls and flashSettings in step. Only the bin branch
	 * sets baseAddress; the hex branch sets HEX_FILES and leaves any baseAddress entry as it is.
	 */
	private void setHexFileType(boolean useHexFiles) {
		hexButton.setSelection(useHexFiles);
		binButton.setSelection(!useHexFiles);
		baseAddressSpinner.setEnabled(!useHexFiles);
		baseAddressLabel.setEnabled(!useHexFiles);
		
		
		flashSettings.put("fileType", useHexFiles ? "hex" : "bin");
		// Only the bin branch stores the spinner value; supportedFiles follows the chosen type in
		// both branches.
		if (!useHexFiles) {
			flashSettings.put("baseAddress", baseAddressSpinner.getValue());
			supportedFiles = BIN_FILES;
		} else {
			supportedFiles = HEX_FILES;
		}
	}
	
	/**
	 * True only when the MCU name contains the substring CPT; enableDisableActions uses this to
	 * force page erase.
	 */
	private boolean isFFDevice(IDeviceMCUContext mcuContext) {
		boolean isFFD = false;
		String name = mcuContext.getName();
		if (name.contains("CPT"))
			isFFD = true;
		
		return isFFD;
	}

	@Override
	protected FlashJobRunnable createFlashJobRunnable(IDeviceAgentSession session, IDeviceContext deviceContext, IPath path) throws CoreException {
		FlashJobRunnable job = null;
		// Uses the same two-part test as eraseFlash, so the file goes to external flash only on a
		// capable part with External SPI chosen.
		if (isDeviceWithExternalFlash(currentDevice.getMCU()) && isProgramToExternalFlash()) {
			job = createExternalFlashWriteJob(session, deviceContext, path);
		} else {
			// continue with the regular flash sequence
			job = super.createFlashJobRunnable(session, deviceContext, path);
		}
		return job;
	}
	
	/**
	 * Erases a range of external flash through a provider, passing the device, MCU name, USB
	 * serial number and the start and end strings given to the constructor.
	 */
	public class EraseExternalFlashJobRunnable extends JobRunnable {

		private ICommanderExternalFlash extFlasher;
		private String startRange;
		private String endRange;

		public EraseExternalFlashJobRunnable(ICommanderExternalFlash flasher, String startRange, String endRange) {
			super("Erase external flash");
			this.extFlasher = flasher;
			this.startRange = startRange;
			this.endRange = endRange;
		}

		@Override
		public IStatus run(IProgressMonitor monitor)
		{
			IStatus status = Status.OK_STATUS;
			String deviceName = currentDevice.getMCU().getName();
			// A device without a USB serial number property gets an empty string rather than a
			// null.
			String serialNum = currentDevice.getDevice().properties().get(UsbDeviceTokens.USB_SERIAL_NUMBER, "").toString();
			
			monitor.beginTask(
					("Erase external flash of " + deviceName + " ("+ serialNum +")"), 100);
			try {
				// Progress from the provider reaches the monitor through ProgressMonitorFeedback,
				// and cancellation is read from the same monitor.
				status = extFlasher.eraseExternalFlash(
						currentDevice.getDevice(),
						deviceName, serialNum, startRange, endRange,
						new ProgressMonitorFeedback(monitor), monitor);
			} catch (Exception e) {
				// Any exception, checked or not, becomes an error status, and monitor.done still
				// runs in finally.
				return Activator.reporter.newErrorStatus(
						"Error erasing external flash", e);
				
			} finally {
				monitor.done();
			}
			return status;
		}

		/**
		 * Converts the provider's percentage-left reports into units of work on the 100-unit task
		 * begun in run.
		 */
		class ProgressMonitorFeedback implements ICapabilityFeedback {

			private IProgressMonitor pm;
			private Integer workDone = 100;

			public ProgressMonitorFeedback(IProgressMonitor pm) {
				this.pm = pm;
			}

			@Override
			public void progress(int percentageLeft) {
				synchronized (workDone) {
					// Each report adds the drop since the last one. For example, starting at 100,
					// reports of 70 and then 40 add 30 and 30, so 60 of 100 units are done.
					pm.worked(workDone - percentageLeft);
					workDone = percentageLeft;
					System.out.println("PercentLeft: " + percentageLeft);
				}
			}

			@Override
			public boolean cancelRequest() {
				return pm.isCanceled();
			}
		}
	}

	/**
	 * Returns false for a null MCU; otherwise true only when the MCU's part matches the
	 * compatibility pattern built below.
	 */
	private boolean isDeviceWithExternalFlash(IDeviceMCUContext mcuContext) {
		if (mcuContext == null) {
			return false;
		}

		final ICompatibilityQuery<IPartDescriptor> partCompatQuery = PartCompatibility
				.fromGrammarString("~com.pelnelio.mcu.si32.efr32.efr32mg1[bp].efr32mg1.[67]32.*");

		IPartDescriptor partDesc = PartUtils.getPartFromContext(mcuContext);
		return partCompatQuery.isCompatibleWith(partDesc);
	}

	/**
	 * True only when the combo exists, has a selection, and the selected item's text is exactly
	 * External SPI.
	 */
	private boolean isProgramToExternalFlash() {
		if (flashTypeCombo != null && flashTypeCombo.getSelectionIndex() >= 0
				&& flashTypeCombo.getItem(flashTypeCombo.getSelectionIndex())
						.equals("External SPI")) {
			return true; 
		} else {
			return false;
		}
	}

	/**
	 * On failure the session handed in is disconnected and disposed before the exception is
	 * rethrown, so the caller must not use it afterwards.
	 */
	protected FlashJobRunnable createExternalFlashWriteJob(IDeviceAgentSession session, IDeviceContext deviceContext, IPath path)
			throws CoreException {
		try {
			ICommanderExternalFlash flasher = createExternalFlasher();
			return new ExternalFlashJobRunnable(session, deviceContext, currentDevice, path, new HashMap<String,Object>(), false, false, flasher, "");
		} catch (CoreException e) {
			disconnect(session);
			IDeviceAgentSessionManager.INSTANCE.disposeSession(session);
			throw e;
		} 
	}
	
	protected JobRunnable createExternalFlashEraseJob()
			throws CoreException {
		try {
			ICommanderExternalFlash flasher = createExternalFlasher();
			
			// Index 0 is the start address and index 1 the end, as built by
			// getExternalFlashEraseAddressRange.
			String[] range = this.getExternalFlashEraseAddressRange();
			return new EraseExternalFlashJobRunnable(
					flasher, range[0], range[1]);
		} catch (CoreException e) {
			throw e;
		} 
	}

	/**
	 * Picks the first provider, in extension-registry order, whose isSupportedDevice accepts the
	 * MCU name. It throws a CoreException when no providers are registered or none accepts the
	 * device.
	 */
	protected ICommanderExternalFlash createExternalFlasher()
			throws CoreException {
		
		List<ICommanderExternalFlash> wrappers = getCmdrWrapper();
		if (wrappers == null || wrappers.isEmpty()) {
			throw new CoreException(
					Activator.reporter
							.newErrorStatus("No resources available for writing to external flash.\n"+
									"Your installation may be missing 'Studio Flash Cmdr Feature'")
					);
		}
		
		ICommanderExternalFlash flasher = null;
		for(ICommanderExternalFlash icef : wrappers) {
			if(icef.isSupportedDevice(currentDevice.getMCU().getName())) {
				flasher = icef;
				break;
			}
		}
		
		if(flasher == null) {
			throw new CoreException(
					Activator.reporter
							.newErrorStatus("No compatible resources for writing to your device's external flash."));
		}
		
		return flasher;
	}

	/**
	 * Collects every flashCmdr element of the extension point and instantiates its class
	 * attribute. Objects that do not implement ICommanderExternalFlash are skipped, so the list
	 * may be empty.
	 */
	public List<ICommanderExternalFlash> getCmdrWrapper() throws CoreException {
		String extPtID = "com.ember.studio.flash.commander.studioFlashCmdr";
		String extPtDefID = "flashCmdr";
		String extPtPropertyName = "class";
		IExtensionPoint extPoint = Platform.getExtensionRegistry()
				.getExtensionPoint(extPtID);
		List<ICommanderExternalFlash> providers = new ArrayList<ICommanderExternalFlash>();

		try {
			for (IExtension ext : extPoint.getExtensions()) {
				for (IConfigurationElement configEl : ext
						.getConfigurationElements()) {
					if (configEl.getName().equals(extPtDefID)) {
						Object o = configEl
								.createExecutableExtension(extPtPropertyName);
						if (o != null && o instanceof ICommanderExternalFlash) {
							ICommanderExternalFlash icef = (ICommanderExternalFlash) o;
							providers.add(icef);
						}
					}
				}
			}
			return providers;
		} catch (Exception e) {
			Activator.reporter.logError(
					"Error obtaining External Flash object", e);
			throw new CoreException(
					Activator.reporter
							.newErrorStatus("Error getting resource for writing to external flash.\n"+
									"Your installation may be missing 'Studio Flash Cmdr Feature'",e)
					);
		} 
	}

	/**
	 * Returns a start and end string for external erase. The start is always 0x00. In full erase
	 * mode, ExtFlashSize gives the end; otherwise ExtFlashPageSize does. For example, a page size
	 * of 4096 gives {0x00, 4096}, with sizes written in decimal. When neither value is present,
	 * the +512 default is kept and a warning is logged.
	 */
	public String[] getExternalFlashEraseAddressRange() {
		String eraseStartAddress = "0x00";
		String eraseEndAddress = "+512";

		boolean isEraseFull = false;
		Integer pageSize = null;
		Integer flashSize = null;

		if (this.flashSettings != null) {
			String flashEraseMode = (String) this.flashSettings.get("eraseMode");
			// eraseMode is set to page by enableDisableActions for parts matched by isFFDevice;
			// any mode other than full, ignoring case, falls through to the page size.
			if (flashEraseMode.equalsIgnoreCase("full")) {
				isEraseFull = true;
			}
		}
		if (currentDevice != null && currentDevice.getMCU() != null) {
			pageSize = (Integer) currentDevice.getMCU().getProperty("ExtFlashPageSize");
			flashSize = (Integer) currentDevice.getMCU().getProperty("ExtFlashSize");
		}

		if ((isEraseFull) && (flashSize != null) && (flashSize instanceof Integer)) {
			eraseEndAddress = flashSize.toString();
		} else if ((pageSize != null) && (pageSize instanceof Integer)) {
			eraseEndAddress = pageSize.toString();
		} else {
			Activator.reporter.logWarning("External SPI flash: missing flash information. Providing range " + eraseStartAddress + ":"+ eraseEndAddress);
		}

		return new String[]{eraseStartAddress, eraseEndAddress};
	}
	
	/**
	 * External SPI hides the protection and debug-lock sections because their tasks act on the
	 * MCU's internal flash. The disposed checks cover sections left over from an earlier rebuild.
	 */
	protected void updateUIForFlashTypeComboSelection() {
		if (null != flashProtectionSection && !flashProtectionSection.isDisposed()) {
			LayoutUtils.setVisibleAndIncluded(flashProtectionSection, !isProgramToExternalFlash()); 
		}
		if (null != debugLockToolsSection && !debugLockToolsSection.isDisposed()) {
			LayoutUtils.setVisibleAndIncluded(debugLockToolsSection, !isProgramToExternalFlash()); 
		}
	}
	
	/**
	 * Shows or hides the optional sections when the flash type changes, then resizes the window to
	 * fit.
	 */
	public class FlashTypeSelectionListener extends SelectionAdapter {
		public void widgetSelected(SelectionEvent e) {
			updateUIForFlashTypeComboSelection();
			refreshWindowLayout();
		}
	}
}
