/*
 * Turns .slsproj files under an SDK's installation folder into example templates. scanForSDK finds
 * the root folder. scanFolder walks down to a depth limit, skipping the modules folder and
 * dot-folders. addExample runs the compatibility check on each file, builds an id from the SDK id
 * and the relative path, and adds the template to the caller's list. Files the check rejects are
 * dropped silently; read errors are logged and the file is skipped.
 */
package com.pelnelio.ide.internal.project.core.templates;

import com.pelnelio.ide.core.IWriteableDescriptor;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.ide.internal.api.project.core.templates.BaseTemplateDetector;
import com.pelnelio.ide.internal.api.project.core.templates.ExampleTemplateUtils;
import com.pelnelio.ide.internal.api.project.core.templates.ITemplateDescriptor;
import com.pelnelio.ide.internal.api.project.core.templates.TemplateProperties;
import com.pelnelio.ide.internal.api.sdk.core.ISDK;
import com.pelnelio.ide.internal.project.core.Activator;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Finds the example projects of an SDK: every .slsproj file in the SDK's installation folder,
 * outside its StudioModules folder (those are modules), whose referenced modules are all known.
 * Each becomes an example template contributed by the SDK.
 */
public class SdkExampleTemplateDetector extends BaseTemplateDetector {

	private static final String MODULES_FOLDER = "StudioModules"; //$NON-NLS-1$
	private static final String EXTENSION = ".slsproj"; //$NON-NLS-1$
	/** Examples sit a few folders down at most. */
	private static final int MAX_DEPTH = 6;

	public SdkExampleTemplateDetector() {
		super("Scanning SDK examples...");
	}

	@Override
	protected void scanForSDK(List<ITemplateDescriptor> descs, ISDK sdk) {
		IPath root;
		try {
			root = sdk.getInstallationPath();
		} catch (IOException e) {
			Activator.reporter.logError("cannot locate SDK " + sdk.getId(), e);
			return;
		}
		// An SDK with no installation path contributes no examples.
		if (root == null || root.isEmpty()) {
			return;
		}
		scanFolder(descs, sdk, root.toFile(), root.toFile(), 0);
	}

	private void scanFolder(List<ITemplateDescriptor> descs, ISDK sdk, File root, File dir, int depth) {
		File[] files = dir.listFiles();
		// The root is depth 0, so files in folders up to six levels below it are found, and deeper
		// folders are not listed.
		if (files == null || depth > MAX_DEPTH) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Folders whose names start with a dot are not searched.
				if (!file.getName().equals(MODULES_FOLDER) && !file.getName().startsWith(".")) { //$NON-NLS-1$
					scanFolder(descs, sdk, root, file, depth + 1);
				}
			} else if (file.getName().endsWith(EXTENSION)) {
				addExample(descs, sdk, root, file);
			}
		}
	}

	private void addExample(List<ITemplateDescriptor> descs, ISDK sdk, File root, File example) {
		MDescriptor desc;
		try {
			desc = ExampleTemplateUtils.checkForModuleCompatibility(example);
		} catch (CoreException e) {
			Activator.reporter.logError("cannot read example " + example, e);
			return;
		}
		// A null result from the compatibility check drops the example without logging anything.
		if (desc == null) {
			return;
		}
		String baseName = example.getName().substring(0, example.getName().length() - EXTENSION.length());
		// Example: root /sdk and example /sdk/apps/blink/blink.slsproj give "apps.blink." with a
		// trailing dot, because the folder URI ends in a slash.
		String relPath = root.toURI().relativize(example.getParentFile().toURI()).getPath().replace('/', '.');
		// With SDK id a:1 this gives a.1.apps.blink.blink; an example directly in the root has an
		// empty relPath, which gives a.1.blink.
		String id = sdk.getId().replace(':', '.') + "." + relPath + baseName; //$NON-NLS-1$
		// Falls back to the file name without its extension.
		String label = !TextUtils.isEmpty(desc.getLabel()) ? desc.getLabel() : baseName;
		IWriteableDescriptor templ = ExampleTemplateUtils.addAndReturnProjectUriTemplate(descs, id, example.toURI(), label,
				desc.getDescription(), desc.getProperties().get(TemplateProperties.KIT_COMPATIBILITY),
				desc.getProperties().get("partCompatibility"), "Examples", null); //$NON-NLS-1$ //$NON-NLS-2$
		templ.setProperty(TemplateProperties.CONTRIBUTING_SDK, sdk.getId());
		templ.setProperty(TemplateProperties.IDE_COMPATIBILITY, TemplateProperties.SupportedIDEs.SIMPLICITY.propertyValue);
		String tcCompat = desc.getProperties().get(TemplateProperties.TOOLCHAIN_COMPATIBILITY);
		// An empty toolchain compatibility leads to the defaults instead.
		if (!TextUtils.isEmpty(tcCompat)) {
			templ.setProperty(TemplateProperties.TOOLCHAIN_COMPATIBILITY, tcCompat);
		} else {
			// any toolchain but none
			ExampleTemplateUtils.setDefaults((ITemplateDescriptor) templ);
		}
	}
}
