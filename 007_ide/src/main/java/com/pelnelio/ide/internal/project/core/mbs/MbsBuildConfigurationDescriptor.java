package com.pelnelio.ide.internal.project.core.mbs;

import com.pelnelio.ide.internal.api.project.core.BuildConfigurationDescriptor;
import com.pelnelio.ide.internal.api.project.core.IProjectDescriptor;
import com.pelnelio.ide.internal.api.toolchain.core.IToolOption;

import java.util.ArrayList;
import java.util.List;

/**
 * Build configuration descriptor of {@link MbsProjectType} projects. Its additional stock options
 * are a live list, so options added to it are kept and saved with the configuration.
 */
public class MbsBuildConfigurationDescriptor extends BuildConfigurationDescriptor {

	private List<IToolOption> additionalStockOptions = new ArrayList<IToolOption>();

	public MbsBuildConfigurationDescriptor(IProjectDescriptor projectDesc) {
		super(projectDesc);
	}

	@Override
	public List<IToolOption> getAdditionalStockOptions() {
		return additionalStockOptions;
	}
}
