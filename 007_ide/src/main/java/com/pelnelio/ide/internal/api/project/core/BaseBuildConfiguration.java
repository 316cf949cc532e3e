/*
 * Represents one build configuration of a project, combining its descriptor with the project
 * handle that owns it. The toolchain, kit, part, SDK and stock configuration are not stored here;
 * each call resolves them by id through adapters of the project manager. getStockOptions gathers
 * stock tool options from the stock configuration and the descriptor. realizeToolOptions then runs
 * them through the toolchain's option mapping engine and collapses duplicates. setup lets the SDK,
 * toolchain and part each contribute to the project model configuration whose name matches this
 * one.
 */
package com.pelnelio.ide.internal.api.project.core;

import com.pelnelio.ide.core.IProperty;
import com.pelnelio.ide.core.Pair;
import com.pelnelio.ide.internal.api.core.BaseDescriptorEntity;
import com.pelnelio.ide.internal.api.core.PropertyConversionUtils;
import com.pelnelio.ide.internal.api.core.PropertyRegistry;
import com.pelnelio.ide.internal.api.core.manager.IDescriptorEntity;
import com.pelnelio.ide.internal.api.kit.core.IKit;
import com.pelnelio.ide.internal.api.kit.core.IKitManager;
import com.pelnelio.ide.internal.api.part.core.manager.IPartManager;
import com.pelnelio.ide.internal.api.project.core.adapters.IProjectModelSetupAdapter;
import com.pelnelio.ide.internal.api.project.core.engine.IProjectModel;
import com.pelnelio.ide.internal.api.project.core.model.EMappingStatus;
import com.pelnelio.ide.internal.api.project.core.model.MConfiguration;
import com.pelnelio.ide.internal.api.project.core.model.MConvertedOption;
import com.pelnelio.ide.internal.api.project.core.model.MGenericOption;
import com.pelnelio.ide.internal.api.project.core.model.MSettingsSite;
import com.pelnelio.ide.internal.api.project.core.model.MSpecificOption;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelFactory;
import com.pelnelio.ide.internal.api.project.core.model.options.GenericBuildOptions;
import com.pelnelio.ide.internal.api.project.core.model.options.IOptionMappingEngine;
import com.pelnelio.ide.internal.api.sdk.core.ISDK;
import com.pelnelio.ide.internal.api.sdk.core.ISDKManager;
import com.pelnelio.ide.internal.api.toolchain.core.IToolOption;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchain;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchainManager;
import com.pelnelio.ide.internal.api.toolchain.core.ToolOption;
import com.pelnelio.ide.internal.api.toolchain.core.adapters.IToolchainOptionAdapter;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.IStockConfigurationDescriptor;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.IStockConfigurationManager;
import com.pelnelio.ide.internal.project.core.Activator;
import com.pelnelio.ide.part.core.IPart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class BaseBuildConfiguration extends BaseDescriptorEntity<IBuildConfigurationDescriptor> implements IBuildConfiguration {

	/**
	 * Owning project. It takes part in equals and hashCode, and it is the only route to the
	 * project manager and its adapters.
	 */
	private IProjectHandle projectHandle;
	/**
	 * Held in memory only and false on construction; this class never reads it from or writes it
	 * to the NEEDS_APPLY_STOCK property.
	 */
	private boolean needsApplyStock = false;

	public BaseBuildConfiguration(IProjectHandle projectHandle, IBuildConfigurationDescriptor desc) {
		super(desc, Activator.ID);
		this.projectHandle = projectHandle;
	}
	

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Mixes the project handle into the inherited hash with the usual 31 multiplier, which
        // matches equals because equals also compares the handle.
        result = prime * result + ((projectHandle == null) ? 0 : projectHandle.hashCode());
        return result;
    }


    @Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// Requires an exact class match, so a subclass instance never equals a
		// BaseBuildConfiguration even when the descriptor and handle are the same.
		if (getClass() != obj.getClass())
			return false;
		BaseBuildConfiguration other = (BaseBuildConfiguration) obj;
		if (projectHandle == null) {
			if (other.projectHandle != null)
				return false;
		} else if (!projectHandle.equals(other.projectHandle))
			return false;
		return true;
	}


    @Override
    public String toString() {
        // With no project the text ends in "in  no project" with two spaces, because both
        // fragments carry their own space.
        return super.toString() + " in " + (getParent() != null ? getParent().getName() : " no project");
    }

    protected String getDefaultPropertyScope() {
        return BuildConfigProperties.PROPERTY_SCOPE;
    }


    @Override
    public IProjectHandle getParent() {
        return this.projectHandle;
    }


    @Override
    public IProjectHandle getProjectHandle() {
        return projectHandle;
    }


    /**
     * Creates a copy of this build config.
     */
    @Override
    public BaseBuildConfiguration copy() {
        return (BaseBuildConfiguration) super.copy();
    }


    @Override
    public List<IToolOption> getStockOptions() {
        // Stays null until a source contributes, so that having neither a stock configuration nor
        // additional options ends in the immutable empty list.
        List<IToolOption> stocks = null;
        IStockConfigurationDescriptor stockDesc = getStockConfiguration();
        if (stockDesc != null) {
            IStockConfigurationManager stockConfigurationManager = projectHandle.getProjectManager().getTypedAdapter(IStockConfigurationManager.class);
            stocks = new ArrayList<IToolOption>(stockDesc.getStockOptions(stockConfigurationManager));
        }
        // Descriptor-level additional options come after the stock configuration's options in the
        // result.
        List<IToolOption> addlStocks = getDescriptor().getAdditionalStockOptions();
        if (!addlStocks.isEmpty()) {
            if (stocks != null) {
                stocks = new ArrayList<IToolOption>(stocks);
                stocks.addAll(addlStocks);
            } else {
                stocks = addlStocks;
            }
        }
        if (stocks == null) {
            stocks = Collections.emptyList();
        } else {
            // Only a gathered list goes through conversion, so the immutable empty list is never
            // modified.
            realizeToolOptions(stocks);
        }
        return stocks;
    }


    /**
     * Rewrites the list in place. Every incoming option is removed and fed into a settings site:
     * as a generic option when the generic registry knows its tool pattern and option id,
     * otherwise as an already mapped specific option. The engine then exports specific options,
     * which are turned back into ToolOption entries. If the toolchain cannot be resolved or has no
     * option adapter, the list is returned unchanged.
     */
    protected void realizeToolOptions(List<IToolOption> stocks) {
        IToolchain tc;
        try {
            tc = getToolchain();
        } catch (CoreException e) {
            Activator.reporter.logError("failed to convert stock options", e);
            return;
        }
        IToolchainOptionAdapter adapter = tc.getTypedAdapter(IToolchainOptionAdapter.class);
        if (adapter == null) {
            return;
        }
        IOptionMappingEngine mapper = adapter.getGenericOptionMappingRegistry().createOptionMappingEngine();
        MSettingsSite site = ProjectModelFactory.eINSTANCE.createMSettingsSite();
        Iterator<IToolOption> iter = stocks.iterator();
        while (iter.hasNext()) {
            IToolOption origStock = iter.next();
            // A generic option is recognised by the pair of tool pattern and option id, and its
            // value string is then converted into the typed value that the property describes.
            IProperty genOpt = GenericBuildOptions.registry().findGenericOption(origStock.getToolIdPattern(), origStock.getOptionIdRepl());
            if (genOpt != null) {
                iter.remove();
                MGenericOption gen = ProjectModelFactory.eINSTANCE.createMGenericOption();
                gen.setToolId(origStock.getToolIdPattern());
                gen.setOptionId(origStock.getOptionIdRepl());
                gen.setValue(PropertyConversionUtils.createValue(genOpt, origStock.getValueRepl()));
                site.getConvertedOptions().add(gen);
            } else {
                // Options with no generic counterpart pass through as specific options marked
                // MAPPED, keeping the raw string value.
                iter.remove();
                MSpecificOption spec = ProjectModelFactory.eINSTANCE.createMSpecificOption();
                spec.setToolId(origStock.getToolIdPattern());
                spec.setOptionId(origStock.getOptionIdRepl());
                spec.setValue(origStock.getValueRepl());
                spec.setMappingStatus(EMappingStatus.MAPPED);
                site.getConvertedOptions().add(spec);
            }
        }
        // After the loop the list is empty, so from here on it holds only what the engine exports.
        MSpecificOption[] specifics = mapper.exportOptions(site);
        for (MConvertedOption spec : specifics) {
            // Values become strings again through the property descriptor registered under the
            // option id; with no descriptor String.valueOf is used, and a null value stays null.
            IProperty specOpt = PropertyRegistry.INSTANCE.findDescriptor(spec.getOptionId());
            String strValue;
            if (specOpt != null) {
                strValue = PropertyConversionUtils.stringizeValue(specOpt, spec.getValue());
            } else {
                strValue = spec.getValue() != null ? String.valueOf(spec.getValue()) : null;
            }
            stocks.add(new ToolOption(spec.getToolId(), spec.getOptionId(), strValue, new String[0]));
        }
        // Collapses entries with equal (tool pattern, option id) keys: a later entry replaces the
        // earlier value but keeps the first entry's position. For example, exported A/x=1, B/y=2,
        // A/x=3 become A/x=3, B/y=2.
        Map<Pair<String, String>, IToolOption> flatMap = new LinkedHashMap<Pair<String, String>, IToolOption>();
        for (IToolOption opt : stocks) {
            flatMap.put(new Pair<String, String>(opt.getToolIdPattern(), opt.getOptionIdRepl()), opt);
        }
        stocks.clear();
        stocks.addAll(flatMap.values());
    }


    @Override
    public IStockConfigurationDescriptor getStockConfiguration() {
        // Looks up the descriptor by the stock configuration id stored as a property; the cast
        // requires that property to hold a String.
        String stockConfigId = (String) getProperty(BuildConfigProperties.STOCK_CONFIG_ID);
        IStockConfigurationManager stockConfigurationManager = getProjectHandle().getProjectManager().getTypedAdapter(IStockConfigurationManager.class);
        return stockConfigurationManager.findDescriptor(stockConfigId);
    }


    @Override
    public IKit getKit() throws CoreException {
        IKitManager manager = getProjectHandle().getProjectManager().getTypedAdapter(IKitManager.class);
        // Kit, part, toolchain and SDK all follow one pattern: the matching manager adapter
        // returns a compatible entity for the id in the descriptor, and any CoreException reaches
        // the caller.
        return manager.getCompatible(getDescriptor().getKitId());
    }


    @Override
    public IPart getPart() throws CoreException {
        IPartManager manager = getProjectHandle().getProjectManager().getTypedAdapter(IPartManager.class);
        return manager.getCompatible(getDescriptor().getPartId());
    }


    @Override
    public IToolchain getToolchain() throws CoreException {
        IToolchainManager manager = getProjectHandle().getProjectManager().getTypedAdapter(IToolchainManager.class);
        return manager.getCompatible(getDescriptor().getToolchainId());
    }


    @Override
    public ISDK getSdk() throws CoreException {
        ISDKManager manager = getProjectHandle().getProjectManager().getTypedAdapter(ISDKManager.class);
        return manager.getCompatible(getDescriptor().getSdkId());
    }


	@Override
    public void setup(IProjectModel projectModel, IProgressMonitor monitor) throws CoreException {
		// A failed lookup leaves that entity null, so setup still goes ahead with the others.
		ISDK sdk = null;
		try {
			sdk = getSdk();
		} catch (CoreException ex) {
			// ok to fail
		}
        IToolchain toolchain = null;
		try {
            toolchain = getToolchain();
        } catch (CoreException ex) {
            // ok to fail
        }
		IPart part = null;
		try {
           part = getPart();
		} catch (CoreException ex) {
           // ok to fail
		}
        // Three work units, one each for the SDK, toolchain and part; a null entity consumes none,
        // and done() closes the task either way.
        monitor.beginTask("Setting up " + getLabel(), 3);
        // The model configuration is matched by name, not id. If none exists, the error is logged
        // with a new exception for its stack trace and nothing is set up.
        MConfiguration conf = projectModel.getModel().findConfigurationByName(getName());
        if (conf == null) {
            Activator.reporter.logError("no model configuration for " + this, new Exception());
            return;
        }
        for (IDescriptorEntity<?> ent : new IDescriptorEntity<?>[] { sdk, toolchain, part }) {
            if (ent != null) {
                IProjectModelSetupAdapter pmsa = ent.getTypedAdapter(IProjectModelSetupAdapter.class);
                if (pmsa != null) {
                    pmsa.setupProjectModel(this, projectModel, conf, new SubProgressMonitor(monitor, 1));
                } else {
                    // An entity without a setup adapter still reports its unit, so progress
                    // advances.
                    monitor.worked(1);
                }
            }
        }
        monitor.done();
	}


    @Override
    public IBuildSettings getBuildSettings() {
        // Returns a new NullBuildSettings on every call; this class holds no real build settings.
        return new NullBuildSettings(getProjectHandle());
    }

    @Override
    public boolean needsApplyStock() {
        return needsApplyStock;
    }

    @Override
    public void setNeedsApplyStock(boolean needsApplyStock) {
        this.needsApplyStock = needsApplyStock;
    }


    @Override
    public boolean synchronizeVariables(boolean update) {
        // Synchronizes nothing and always returns false, whatever the value of update.
        return false;
    }

}
