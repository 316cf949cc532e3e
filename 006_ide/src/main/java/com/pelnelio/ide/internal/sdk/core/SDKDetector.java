package com.pelnelio.ide.internal.sdk.core;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.manager.BaseDetector;
import com.pelnelio.ide.internal.api.sdk.core.ISDKDescriptor;
import com.pelnelio.ide.internal.api.sdk.core.ISDKDetector;
import com.pelnelio.ide.internal.api.sdk.core.SDKUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Finds an SDK in a folder that holds an sdk.properties file: "id" (the unversioned SDK id),
 * "label" and "description", and any property of the "sdk" scope in its string form (version,
 * partCompatibility, sdkCompatibility, includePaths, libraryPaths, ...). Without a version the
 * folder name gives one (see {@link SDKUtils#detectVersionFromDir(File)}). The folder becomes the
 * SDK's installation path, where its StudioModules/ are looked for.
 */
public class SDKDetector extends BaseDetector<ISDKDescriptor> implements ISDKDetector {

	public static final String SDK_PROPERTIES_FILE = "sdk.properties";

	private static final String KEY_ID = "id";
	private static final String KEY_LABEL = "label";
	private static final String KEY_DESCRIPTION = "description";
	private static final String KEY_VERSION = "version";

	public SDKDetector() {
		super("Scanning SDKs...", ISDKDescriptor.class);
	}

	/**
	 * No SDK is installed with the IDE; SDKs come from the folders the user adds.
	 */
	@Override
	protected void quickScan(List<ISDKDescriptor> descs, IProgressMonitor mon, String family) {
	}

	@Override
	protected boolean detectInDirectory(List<ISDKDescriptor> descs, File rootDir) {
		File file = new File(rootDir, SDK_PROPERTIES_FILE);
		if (!file.isFile()) {
			return false;
		}
		Properties props = new Properties();
		try (InputStream is = new FileInputStream(file)) {
			props.load(is);
		} catch (IOException e) {
			Activator.reporter.logError("cannot read " + file, e);
			return false;
		}
		String id = props.getProperty(KEY_ID);
		if (TextUtils.isEmpty(id)) {
			Activator.reporter.logError("no " + KEY_ID + " in " + file);
			return false;
		}

		SDKDescriptor desc = new SDKDescriptor();
		desc.setUnversionedId(id);
		desc.setName(id);
		for (String key : props.stringPropertyNames()) {
			String value = props.getProperty(key);
			if (KEY_LABEL.equals(key)) {
				desc.setLabel(value);
			} else if (KEY_DESCRIPTION.equals(key)) {
				desc.setDescription(value);
			} else if (KEY_VERSION.equals(key)) {
				desc.setVersion(value);
			} else if (!KEY_ID.equals(key)) {
				desc.setProperty(key, value);
			}
		}
		if (!props.containsKey(KEY_VERSION)) {
			desc.setVersion(SDKUtils.detectVersionFromDir(rootDir));
		}
		desc.setProperty("installationPath", rootDir.getAbsoluteFile().toURI());
		descs.add(desc);
		return true;
	}

	/**
	 * An SDK is read again from the sdk.properties in its installation path.
	 */
	@Override
	protected boolean isDescriptorRefreshCompatible(IDescriptor desc) {
		return true;
	}
}
