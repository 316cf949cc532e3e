package com.pelnelio.ide.tcf.agent.support;

import com.pelnelio.ide.internal.api.core.DevModeUtils;
import com.pelnelio.ide.internal.api.core.DevUtils;
import com.pelnelio.ide.internal.api.core.HostUtils;
import com.pelnelio.ide.internal.api.core.WinRegistry;
import com.pelnelio.ide.internal.api.drivers.core.BaseDriversDetectorHandler;
import com.pelnelio.ide.internal.api.drivers.core.IDriversDetectorHandlerAdapter;
import com.pelnelio.ide.internal.tcf.agent.Activator;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Version;

/**
 * Silicon Labs implementation for detection and installation of Segger J-Link
 * USB drivers for Windows platforms
 *
 */
public class WindowsSeggerDetector extends BaseDriversDetectorHandler
implements IDriversDetectorHandlerAdapter {

	private static final String USB_DRIVERS_KEY_PATH =
			"SYSTEM\\ControlSet001\\Control\\Class\\{36FC9E60-C465-11CF-8056-444553540000}";

	public static final Version CURRENT_BUNDLED_VERSION;

	static {
		// We will consider a version NOT up-to-date if the detected version is older than the bundled one
		CURRENT_BUNDLED_VERSION = new Version("2.6.8.1");
	}

	@Override
	public IPath getInstallerLocation() {
		IPath baseLocation;

		if ( DevModeUtils.isPlatformPDELaunch() ) {
			try {
				baseLocation = DevModeUtils.getProjectMap().get("com.pelnelio.ide.tcf-feature") ;
				baseLocation = baseLocation.append("installers").append("win32");
			} catch (IOException e) {
				Activator.reporter.logError("Could not get Segger installer path for dev mode", e);
				return null;
			}
		}
		else {
			baseLocation = DevUtils.getInstallPath().append("installers");
		}

		// Picks the installer matching the host bitness: dpinst_x64.exe or dpinst_x86.exe.
		String executableName = String.format("dpinst_x%s.exe", HostUtils.WindowsIsx64() ? "64" : "86");

		// E.g. <install path>/installers/Segger_JLink/dpinst_x64.exe on a 64-bit host outside dev
		// mode.
		return baseLocation.append("Segger_JLink").append(executableName);
	}

	@Override
	public String getLabel() {
		return "Segger J-Link USB Drivers";
	}

	/**
	 * Read the registry to determine if a Segger driver of at least the bundled version is installed.
	 *
	 * @return installation status of the driver
	 */
	@Override
	public boolean checkInstallation() {
		List<String> usbClassDevices = gatherUSBDriverKeys();

		// A failed registry read counts as not installed, which makes the setup task applicable.
		if ( usbClassDevices == null ) {
			return false;
		}

		for ( String subKey : usbClassDevices ) {
			// One Segger subkey at or above the bundled version is enough; entries from other
			// vendors are ignored.
			if ( driverProviderIs(subKey, "Segger") && driverVersionIsAcceptable(subKey, CURRENT_BUNDLED_VERSION) )
			return true;
		}

		return false;
	}

	/**
	 * Read registry to get a listing of all sub keys.
	 *
	 */
	private List<String> gatherUSBDriverKeys() {
		List<String> usbClassDevices = null;

		try {
			usbClassDevices = WinRegistry.readStringSubKeys(WinRegistry.HKEY_LOCAL_MACHINE, USB_DRIVERS_KEY_PATH);
		}
		catch (Exception e) {
			Activator.reporter.logError("Could not read registry subkeys", e);
		}

		return usbClassDevices;
	}

	private boolean driverProviderIs(String usbDriverSubKeyPath, String vendorName) {
		// Exact, case-sensitive match; a missing or unreadable value never equals the vendor name.
		return vendorName.equals(readRegistryString(usbDriverSubKeyPath, "ProviderName"));
	}

	private boolean driverVersionIsAcceptable(String usbDriverSubKeyPath, Version oldestAcceptableVersion) {
		String driverVersion = readRegistryString(usbDriverSubKeyPath, "DriverVersion");
		// Without a version value the driver cannot be shown to be new enough.
		if ( driverVersion == null || driverVersion.isEmpty() ) {
			return false;
		}

		// OSGi Version parsing throws IllegalArgumentException for malformed strings, and it is
		// not caught here.
		Version versionOfDriverToCompare = new Version(driverVersion);

		if(versionOfDriverToCompare.compareTo(oldestAcceptableVersion) >= 0) {
			return true;
		}
		else {
			return false;
		}
	}

	private String readRegistryString(String usbDriverDevicePath, String propertyName) {
		String fullKeyPath = String.format("%s\\%s", USB_DRIVERS_KEY_PATH, usbDriverDevicePath);
		// Read errors are logged and yield an empty string, which both callers treat as a
		// non-match.
		String readResult = "";

		try {
			readResult = WinRegistry.readString(WinRegistry.HKEY_LOCAL_MACHINE, fullKeyPath, propertyName);
		}
		catch (Exception e) {
			Activator.reporter.logError("Error reading registry", e);
		}

		return readResult;
	}

	/**
	 * DPInst sets the top nibble of its exit code to 8 when the installation failed. In that case an
	 * error status is returned, unless the given status already is an error.
	 */
	@Override
	public IStatus checkErrorCodes(IStatus installerOutcome_, int processExitValue) {
		IStatus installerOutcome = installerOutcome_;
		boolean jLinkInstallSucceeded = ( (processExitValue & 0xf0000000) >>> 28 != 0x8 ) ;
		// A status that is already an error is kept unchanged rather than replaced.
		if(!jLinkInstallSucceeded && installerOutcome.getSeverity() != IStatus.ERROR) {
			String msg = MessageFormat.format("{0} : Failed with error code {1}. See \"DPInst Return Code\" on MSDN: http://msdn.microsoft.com/en-us/library/windows/hardware/ff544790(v=vs.85).aspx", getLabel(), processExitValue);
			installerOutcome = new Status(IStatus.ERROR, "com.pelnelio.ide.tcf.agent", msg);
			Activator.reporter.logWarning(MessageFormat.format("Failed to install {0} drivers. Return code = {1}", getLabel(), processExitValue));
		}
		else {
			Activator.reporter.logInfo("Segger drivers installed with exit code " + processExitValue);
		}
		return installerOutcome;
	}

}
