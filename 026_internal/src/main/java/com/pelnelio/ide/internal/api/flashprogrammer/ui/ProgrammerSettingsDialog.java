/*
 * Edits the erase mode and smart download entries of the programmer's flash settings map. The
 * constructor asks the device agent for the current device's supported flash options and erase
 * mode values, then disposes the session. createDialogArea feeds those results into a
 * FlashOptionsComposite and preselects the current settings. okPressed writes the choices back to
 * the map. If no current device is found, or a query fails, eraseTypes can stay null and smart
 * download stays unsupported. The plugin's dialog settings provide the bounds section.
 */
package com.pelnelio.ide.internal.api.flashprogrammer.ui;

import com.pelnelio.ide.internal.api.core.ArrayUtils;
import com.pelnelio.ide.internal.api.tcf.agent.DeviceMatchingUtils;
import com.pelnelio.ide.internal.api.tcf.agent.DeviceSelectorManager;
import com.pelnelio.ide.internal.api.tcf.agent.ICapabilityCheck;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSession;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSessionManager;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.internal.api.tcf.ui.FlashOptionsComposite;
import com.pelnelio.ide.internal.flashprogrammer.ui.Activator;
import com.pelnelio.ide.internal.flashprogrammer.ui.internationalization.Messages;
import com.pelnelio.ide.tcf.services.IFlashSupport;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog for editing the advanced flash settings of a programmer.
 */

public class ProgrammerSettingsDialog extends TrayDialog
{
    // Default dimensions
    protected static int DEFAULT_HEIGHT = 250;
    /**
     * Together with DEFAULT_HEIGHT, this is the floor used by getInitialSize. A computed size is
     * kept only when both its width and height reach these values.
     */
    protected static int DEFAULT_WIDTH = 300;

    protected BaseProgrammerComposite programmer;
    protected FlashOptionsComposite flashOptionsComposite;
    /**
     * Option ids reported by the flash support service; stays null if every query attempt fails.
     */
    protected String[] flashOptionIds;
    /**
     * Erase mode values from the service; null when eraseMode is not among the options or its
     * lookup fails.
     */
    protected Map<String,String> eraseTypes;
    /**
     * allowSmartDownload is passed straight to the composite. supportsSmartDownload becomes true
     * only when the options include smartDownload.
     */
    protected boolean allowSmartDownload = true , supportsSmartDownload = false;
    /**
     * Fallback size, created once and then reused for this dialog instance.
     */
    protected Point initialSize;
    
    protected ProgrammerSettingsDialog(BaseProgrammerComposite programmer)
    {
        super(programmer.getShell());
        this.programmer = programmer;
        
        IDeviceAgentSession session = null;
        try
        {
            // Get options for connected MCU
            IDevice info = DeviceMatchingUtils.ensureCurrentDevice(DeviceSelectorManager.INSTANCE.getSelectedDevice());
            // With no current device the constructor returns early and the option fields keep
            // their defaults; the finally block still runs.
            if(info == null){
                return;
            }           
            session = IDeviceAgentSessionManager.INSTANCE.createSession(Messages.getString("Fetching flash options"), new ICapabilityCheck[]{});
            // The service is looked up by its registered name.
            IFlashSupport flashSupport = (IFlashSupport) session.getTCFService("FlashSupport");
            final String mcuID = info.getMCU().getID();

            // Retry up to 10 times until the IFlashSupport service answers
            for (int i = 0; i < 10; i++)
            {
                try
                {
                    // Each attempt waits up to DEFAULT_TIMEOUT ms, and a failed attempt sleeps 500
                    // ms. So ten failures take up to 10 × (DEFAULT_TIMEOUT + 500) ms and leave
                    // flashOptionIds null.
                    flashOptionIds = session.getTaskFactory().
                            createFlashSupportGetSupportedFlashOptionsTask(flashSupport, mcuID).get(BaseProgrammerComposite.DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS);
                }
                
                catch (Exception e)
                {
                    // An interrupt here throws InterruptedException to the outer catch, which ends
                    // the retries and logs it.
                    Thread.sleep(500);
                    continue;
                }

                break;
            }
            
            if(ArrayUtils.contains(flashOptionIds, "eraseMode")){
            	
                 // If this lookup throws, the outer catch logs it and skips the smartDownload
                 // check below, leaving supportsSmartDownload false.
                 eraseTypes = session.getTaskFactory().
                            createFlashSupportGetFlashOptionValuesTask(flashSupport, mcuID, "eraseMode").get(BaseProgrammerComposite.DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS);
            }
            
            if(ArrayUtils.contains(flashOptionIds, "smartDownload")){
            	supportsSmartDownload = true;
            }
        }
        
        catch (Exception e)
        {
            Activator.reporter.logException(e);
        }
        finally
        {
            // Runs on success, on failure and on the early return, so the session is released in
            // each case.
            IDeviceAgentSessionManager.INSTANCE.disposeSession(session);
        }
        return;
    } // constructor
    
    @Override
    protected int getDialogBoundsStrategy()
    {
        // Zero sets neither DIALOG_PERSISTLOCATION nor DIALOG_PERSISTSIZE, so the stored bounds
        // are not used to restore the location or size.
        return 0;
    }

    @Override
    protected IDialogSettings getDialogBoundsSettings()
    {
        return Activator.getDefault().getDialogSettings();
    }
    
    @Override
    protected Point getInitialSize() {
        Point size = super.getInitialSize();
        // For example, a computed 280×400 fails because the width is below 300, so the dialog
        // opens at 300×250.
        if (size != null && size.x >= DEFAULT_WIDTH && size.y >= DEFAULT_HEIGHT)
            return size;
        
        // Don't change dialog size on subsequent pop-ups
        if (initialSize == null)
            this.initialSize = new Point( DEFAULT_WIDTH, DEFAULT_HEIGHT );
        return this.initialSize;
    }

    @Override
    protected int getShellStyle()
    {
        // Adds resizing to the inherited shell style.
        return super.getShellStyle() | SWT.RESIZE;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
     */
    @Override
    protected void configureShell(Shell newShell)
    {
        super.configureShell(newShell);
        newShell.setText(Messages.getString("ProgrammerSettingsDialog.textAdvanceSettings"));
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite composite = (Composite)super.createDialogArea(parent);
        GridLayoutFactory.fillDefaults().margins(6, 6).applyTo(composite);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
        
        // Add content
        flashOptionsComposite = new FlashOptionsComposite(composite, allowSmartDownload, null);
        // Fills the composite from the constructor's results, where eraseTypes may be null.
        flashOptionsComposite.deviceChanged(eraseTypes, supportsSmartDownload);
        // Display current settings
        if (programmer.getFlashSettings().get("eraseMode") != null)
            try
            {
                // The current erase mode is preselected only when one is stored. If applying it
                // fails, the error is logged and the dialog still opens.
                flashOptionsComposite.setEraseMethod((String)programmer.getFlashSettings().get("eraseMode"));
            }
            catch (Exception e)
            {
                Activator.reporter.logException(e);
            }

        // Unlike eraseMode, the stored smartDownload value is passed on without a null check.
        flashOptionsComposite.setSmartDownload((Boolean)programmer.getFlashSettings().get("smartDownload"));
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.pelnelio.ide.flashprogrammer.ui.flash_pgm_settings_dialog");
        return composite;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.Dialog#okPressed()
     */
    @Override
    protected void okPressed()
    {
        // Both values are written only on OK; Cancel leaves the programmer's map untouched.
        programmer.getFlashSettings().put("eraseMode", flashOptionsComposite.getEraseMethod());
        programmer.getFlashSettings().put("smartDownload", flashOptionsComposite.getSmartDownload());
        super.okPressed();
    }
}
