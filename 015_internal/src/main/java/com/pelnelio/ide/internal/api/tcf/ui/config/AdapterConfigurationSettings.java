/*
 * Holds a debug adapter's configuration as two maps: the values read from the adapter and a
 * working copy that the UI edits. load() fetches the adapter's config options over an agent
 * session and lets locally defined device metadata values override the reported
 * DESCRIPTOR_SETTINGS keys. getNewSettings() copies that snapshot only on first use, so it must be
 * called after load(). getDifferences() compares the two maps, and getPromptMessage() decides
 * whether a connection change needs confirming. save() writes changed DESCRIPTOR_SETTINGS keys to
 * the device metadata registry and changed keys the adapter reported back to the adapter.
 */
package com.pelnelio.ide.internal.api.tcf.ui.config;

import com.pelnelio.ide.core.IType;
import com.pelnelio.ide.core.IWriteableDescriptor;
import com.pelnelio.ide.internal.api.core.ObjectUtils;
import com.pelnelio.ide.internal.api.core.TypeRegistry;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSession;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceMetadataDescriptor;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceMetadataRegistry;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.internal.api.tcf.ui.TCFTaskUIUtils;
import com.pelnelio.ide.internal.tcf.ui.Activator;
import com.pelnelio.ide.internal.tcf.ui.internationalization.Messages;
import com.pelnelio.ide.tcf.services.IDebugAdapter;
import com.pelnelio.ide.tcf.services.IDebugAdapterContext;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.tcf.util.TCFTask;

/**
 * Class to read all the configurable values from the adapter.
 */
public class AdapterConfigurationSettings
{
    /**
     * A change to any of these keys, as found by getPromptMessage, makes the dialog ask for
     * confirmation before saving.
     */
    public static final String[] CONNECTION_PROMPTABLE_SETTINGS = { "addressingMode", "ipaddress", "dnsserver", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            "gateway", "subnetmask", "dhcp", }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    private static IType stringType = TypeRegistry.INSTANCE.realizeType("string"); //$NON-NLS-1$
    private static IType booleanType = TypeRegistry.INSTANCE.realizeType("boolean"); //$NON-NLS-1$

    /**
     * Keys whose values are also kept in the adapter's device metadata descriptor, each mapped to
     * the type used when reading and writing that property.
     */
    public static final Map<String, IType> DESCRIPTOR_SETTINGS = new HashMap<String, IType>();

    static
    {
        DESCRIPTOR_SETTINGS.put("connectMethod", stringType); //$NON-NLS-1$
        DESCRIPTOR_SETTINGS.put("jLinkSpeed", stringType); //$NON-NLS-1$
        DESCRIPTOR_SETTINGS.put("powerOffAfterDisconnect", booleanType); //$NON-NLS-1$
        DESCRIPTOR_SETTINGS.put("c2ClockStrobeSpeed", stringType); //$NON-NLS-1$
    }

    private IDebugAdapterContext adapterContext;
    /*
     * Keys used to set config options
     */
    private Set<String> configOptionKeys = new HashSet<String>();

    /**
     * Values last read by load(); the map starts empty, so differences computed before a load
     * compare against nothing.
     */
    private Map<String, Object> currentSettings = new HashMap<String, Object>();
    /**
     * Working copy; it stays null until getNewSettings() first runs, and save() does nothing while
     * it is null.
     */
    private Map<String, Object> newSettings;
    private IDevice device;

    public AdapterConfigurationSettings(IDevice device)
    {
        this.device = device;
        this.adapterContext = device.getDebugAdapter();
    }

    public IDebugAdapterContext getDebugAdapterContext()
    {
        return adapterContext;
    }

    public void load(IDeviceAgentSession curSession, IProgressMonitor monitor) throws CoreException,
            OperationCanceledException
    {
        monitor.setTaskName("Detecting adapter settings..."); //$NON-NLS-1$

        IDebugAdapter adapter = (IDebugAdapter) curSession.getTCFService("DebugAdapter"); //$NON-NLS-1$
        monitor.worked(1);
        TCFTask<Map<String, Object>> task = curSession.getTaskFactory().createGetConfigOptionsTask(adapter,
                                                                                                   adapterContext.getID());
        monitor.worked(1);
        // Blocks on the task with 30000 passed as the timeout; the result is copied so later puts
        // don't touch the map the task returned.
        currentSettings = new HashMap<String, Object>(TCFTaskUIUtils.getTaskResult(task, 30000, monitor));
        // Keys add up across loads and mark which changed values save() may send back to the
        // adapter.
        configOptionKeys.addAll(currentSettings.keySet());
        IDeviceMetadataDescriptor descr = IDeviceMetadataRegistry.INSTANCE.findOrCreateDescriptor(adapterContext.getID());
        if (descr != null)
        {
            // Merge in any special device metadata descriptor settings that will
            // override adapter defaults.
            for (String key : DESCRIPTOR_SETTINGS.keySet())
            {
                // Only keys the adapter itself reported are overridden, and only when the
                // descriptor's property access reports the key as defined locally.
                if (currentSettings.containsKey(key) && descr.getPropertyAccess().isDefinedLocally(key))
                {
                    currentSettings.put(key, descr.getProperty(key, DESCRIPTOR_SETTINGS.get(key)));
                }
            }
        }
        monitor.worked(1);
        monitor.done();
    }

    public Map<String, Object> getCurrentSettings()
    {
        return currentSettings;
    }

    /**
     * Synchronized so concurrent first calls create only one copy; because the copy is taken once,
     * calling this before load() leaves it empty and later loads do not refresh it.
     */
    public synchronized Map<String, Object> getNewSettings()
    {
        if (this.newSettings == null)
        {
            this.newSettings = new HashMap<String, Object>(this.currentSettings);
        }
        return this.newSettings;
    }

    public void save(IDeviceAgentSession curSession, IProgressMonitor monitor) throws CoreException,
            OperationCanceledException
    {
        // null means no caller ever asked for the working copy, so nothing can have changed.
        if (this.newSettings == null)
        {
            return;
        }
        /*
         * Save all the settings, but only do work for the ones that changed.
         */
        monitor.setTaskName("Saving adapter settings"); //$NON-NLS-1$
        Map<String, Object> diffs = getDifferences();
        // Handle special device metadata descriptor settings first
        for (String key : DESCRIPTOR_SETTINGS.keySet())
        {
            Object newValue = diffs.get(key);
            // A null new value, from a removed or nulled key, is never written to the descriptor.
            if (newValue != null && !newValue.equals(this.currentSettings.get(key)))
            {
                savePreference(key, newValue, DESCRIPTOR_SETTINGS.get(key));
                monitor.worked(1);
            }
        }
        // Now, set any other config options
        Map<String, Object> configOptions = new HashMap<String, Object>();
        // Only keys the adapter reported go back to it, including descriptor keys it also
        // reported; keys it never reported are left out here.
        for (Map.Entry<String, Object> entry : diffs.entrySet())
        {
            if (configOptionKeys.contains(entry.getKey()))
            {
                configOptions.put(entry.getKey(), entry.getValue());
            }
        }
        // No adapter task is created when no adapter key changed.
        if (!configOptions.isEmpty())
        {
            IDebugAdapter adapter = (IDebugAdapter) curSession.getTCFService("DebugAdapter"); //$NON-NLS-1$
            TCFTask<Map<String, Object>> task = curSession.getTaskFactory()
                    .createSetConfigOptionsTask(adapter, adapterContext.getID(), configOptions);
            monitor.worked(1);
            TCFTaskUIUtils.getTaskResult(task, 30000, monitor);
        }
    }

    protected String getSavedStringPreference(String optionID)
    {
        IDeviceMetadataDescriptor descr = IDeviceMetadataRegistry.INSTANCE.findOrCreateDescriptor(adapterContext.getID());
        // The descriptor value is cast to String, so this suits only string-typed options.
        return (String) descr.getProperty(optionID);
    }

    protected void savePreference(String optionID, Object value, IType type)
    {
        IDeviceMetadataDescriptor descr = IDeviceMetadataRegistry.INSTANCE.findOrCreateDescriptor(adapterContext.getID());
        ((IWriteableDescriptor) descr).setProperty(optionID, value, type);
        // A failure to persist the preferences is only logged; the value stays set on the
        // descriptor and save() carries on.
        try
        {
            IDeviceMetadataRegistry.INSTANCE.savePrefs();
        }
        catch (CoreException e)
        {
            Activator.reporter.logException(e);
        }
    }

    protected boolean hasPromptableKeys(String[] keys, Map<String, Object> changedValues)
    {
        for (String promptableKey : keys)
        {
            // Presence is enough: a key mapped to null still counts as changed.
            if (changedValues.containsKey(promptableKey))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets the settings that have changed between the current settings and the values configured
     * in the UI environment.
     * 
     * @return the differences - never <code>null</code>
     */
    public Map<String, Object> getDifferences()
    {
        Map<String, Object> diffs = new HashMap<String, Object>();
        // Example: current {dhcp=true, ipaddress=a} and new {dhcp=false, ipaddress=a, foo=x} give
        // {dhcp=false} from this loop, and the next loop adds foo=x.
        for (Map.Entry<String, Object> entry : getCurrentSettings().entrySet())
        {
            Object cur = entry.getValue();
            Object chg = getNewSettings().get(entry.getKey());
            if (!ObjectUtils.equals(cur, chg))
            {
                // chg is null when the working copy dropped or nulled the key, so callers must
                // accept null values.
                diffs.put(entry.getKey(), chg);
            }
        }
        /*
         * Also check for keys that are present in the new settings but not in the current.
         */
        for (Map.Entry<String, Object> entry : getNewSettings().entrySet())
        {
            Object chg = entry.getValue();
            // Keys new to the working copy count only with a real value; null and empty strings
            // are skipped.
            if (chg == null || chg instanceof String && ((String) chg).isEmpty())
            {
                continue;
            }
            // This also holds for keys present in the current settings with a null value, so such
            // a key can be added by both loops with the same value.
            if (getCurrentSettings().get(entry.getKey()) == null)
            {
                diffs.put(entry.getKey(), chg);
            }
        }
        return diffs;
    }

    public String getPromptMessage(Map<String, Object> changedValues)
    {
        if (hasPromptableKeys(CONNECTION_PROMPTABLE_SETTINGS, changedValues))
        {
            return Messages.getString("AdapterConfigurationSettings.textChangeConnectionSettings") //$NON-NLS-1$
                    + "\n\n" + Messages.getString("AdapterConfigurationSettings.textAfterPowerCycling") //$NON-NLS-1$//$NON-NLS-2$
                    + Messages.getString("AdapterConfigurationSettings.textAfterCyclingPower"); //$NON-NLS-1$
        }
        // null tells the dialog that no confirmation is needed.
        return null;
    }

    /**
     * Gets the changed values that are to be treated as adapter config options.
     * 
     * @return the Map of settings - never <code>null</code>.
     */
    public Map<String, Object> getConfigOptionValues(Map<String, Object> changedValues)
    {
        Map<String, Object> configOptions = new HashMap<String, Object>();
        for (Map.Entry<String, Object> entry : changedValues.entrySet())
        {
            boolean isDescriptorSetting = DESCRIPTOR_SETTINGS.keySet().contains(entry.getKey());
            // Unlike save(), this filters by non-null value and by DESCRIPTOR_SETTINGS membership,
            // not by which keys the adapter reported.
            if (entry.getValue() != null && !isDescriptorSetting)
            {
                configOptions.put(entry.getKey(), entry.getValue());
            }
        }
        return configOptions;
    }
}
