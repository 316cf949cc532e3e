/*
 * Makes the v2 8051 SDK available to a migrated project. When the SDK manager has no entry for the
 * v2 id, migrateSDK prompts an installation through the installer UI and fills in a descriptor for
 * the built-in v2 SDK by hand. It then checks that the SDK's installation folder exists before it
 * registers and enables the SDK and points the project descriptor at the v2 id.
 */
package com.pelnelio.ide.internal.project.migration.engine.sdks;

import com.pelnelio.ide.core.IWriteableDescriptor;
import com.pelnelio.ide.internal.api.sdk.core.ISDK;
import com.pelnelio.ide.internal.api.sdk.core.ISDKDescriptor;
import com.pelnelio.ide.internal.api.sdk.core.SDK;
import com.pelnelio.ide.internal.api.ui.SWTUtils;
import com.pelnelio.ide.internal.project.core.migration.IProjectMigrationModel;
import com.pelnelio.ide.internal.project.core.migration.SDKMigrationUtils;
import com.pelnelio.ide.internal.project.ui.Activator;
import com.pelnelio.studio.internal.api.installer.core.IPackageInstallationWork;
import com.pelnelio.studio.internal.api.installer.ui.InstallerUI;

import java.io.IOException;
import java.net.URI;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Version;

public class InstallNewSDKMigrator implements ISDKMigrator {

    IProjectMigrationModel model;
    
    public InstallNewSDKMigrator(IProjectMigrationModel model) {
        this.model = model;
    }
    
    @Override
    public IStatus migrateSDK(IProgressMonitor monitor) {
        ISDK sdk = SDK.manager().find("com.pelnelio.sdk.si8051.sls:2.0.0"); //$NON-NLS-1$
        // Nothing is done when the v2 SDK is already known, and the status is OK unless the
        // installation left no SDK.
        if (sdk == null) {
            //We need to install the v2 sdk
            monitor.beginTask("Installing SDK", IProgressMonitor.UNKNOWN); //$NON-NLS-1$
            // Uses the active shell so the installer can show its prompt; the single gatherer
            // stands for the v2 SDK.
            InstallerUI.installUpdates(SWTUtils.getActiveShell(), new InstallerUI.IPromptedUpdatesGatherer[] {getUpdatesGatherer()});
            monitor.done();
            
            // Built by hand because the manager had no entry to find; the cast requires the
            // manager's new descriptors to be writeable.
            IWriteableDescriptor desc = (IWriteableDescriptor) SDK.manager().createDescriptor();
            
            desc.setName("com.pelnelio.sdk.si8051.sls"); //$NON-NLS-1$
            desc.setLabel("Si8051 SDK"); //$NON-NLS-1$
            desc.setProperty("version", new Version(2,0,0)); //$NON-NLS-1$
            // This path is read back below to tell whether the installer actually placed the SDK.
            desc.setProperty("installationPath", URI.create("platform:/base/developer/sdks/si8051/v2/")); //$NON-NLS-1$ //$NON-NLS-2$
            desc.setProperty("partCompatibility", "com.pelnelio.mcu.si8051"); //$NON-NLS-1$ //$NON-NLS-2$
            desc.setProperty("includePaths", "Device/shared/si8051base"); //$NON-NLS-1$ //$NON-NLS-2$
            desc.setProperty("detected", Boolean.FALSE); //$NON-NLS-1$
            desc.setProperty("builtin", Boolean.TRUE); //$NON-NLS-1$
            desc.setProperty("devModeInstallationPath", URI.create("workspace:/com.pelnelio.ide.si8051.sdk.v2.si8051base.base-feature/v2")); //$NON-NLS-1$ //$NON-NLS-2$
            desc.setProvidingBundleId("com.pelnelio.ide.si8051.sdk.v2.si8051base.base"); //$NON-NLS-1$
            
            // The installer reports no outcome. If the prompt was declined or the installation
            // failed, the SDK folder is missing and nothing is registered.
            try {
                if (!((ISDKDescriptor) desc).getInstallationPath().toFile().isDirectory()) {
                    return Activator.reporter.newErrorStatus("v2 SDK was not installed"); //$NON-NLS-1$
                }
            } catch (IOException e) {
                return Activator.reporter.newErrorStatus("v2 SDK was not installed", e); //$NON-NLS-1$
            }

            SDK.manager().registerDescriptor((ISDKDescriptor) desc);
            
            try {
                // Enabling and setting the project's SDK id share one try block. If enabling
                // fails, the project's SDK id is left as it was, the error is only logged, and
                // migrateSDK still returns OK.
                SDK.manager().enable(new ISDKDescriptor[] {(ISDKDescriptor) desc});
                model.getDescriptor().setSdkId("com.pelnelio.sdk.si8051.sls:2.0.0"); //$NON-NLS-1$
            } catch (CoreException e) {
                Activator.reporter.logError("Error enabling v2 SDK", e); //$NON-NLS-1$
            }          
        }
        return Status.OK_STATUS;
    }

    
    /**
     * Gives the prompt its one bullet line and leaves the setup of the installation work to
     * SDKMigrationUtils.
     */
    private InstallerUI.IPromptedUpdatesGatherer getUpdatesGatherer() {
        return new InstallerUI.IPromptedUpdatesGatherer() {
            public String[] getBulletPoints() {
                return new String[] {"8051 SDK v2"}; //$NON-NLS-1$
            }

            public void updateWork(IPackageInstallationWork work) {
                SDKMigrationUtils.updateWorkFor8051v2SDK(work);
            }
        };
    }
}
