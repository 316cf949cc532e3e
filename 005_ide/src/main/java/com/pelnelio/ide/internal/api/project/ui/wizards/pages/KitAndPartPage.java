/*
 * Provides a wizard page where the user picks a kit and a part, filtering the part list by
 * compatibility with the chosen kit. Each selection is written into the wizard's writable project
 * descriptor. updatePageState then reads those ids back to decide completeness and the error
 * message. createControl must build both selectors before setupEvents attaches listeners.
 * Remembered defaults are loaded when the page is built. Explicit default ids are applied on first
 * showing. The choices are saved as new defaults on dispose when the page is complete.
 */
package com.pelnelio.ide.internal.api.project.ui.wizards.pages;

import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.core.manager.ManagerUtils;
import com.pelnelio.ide.internal.api.kit.core.IKit;
import com.pelnelio.ide.internal.api.kit.core.Kit;
import com.pelnelio.ide.internal.api.kit.ui.IKitSelectorListener;
import com.pelnelio.ide.internal.api.kit.ui.KitSelectorComposite;
import com.pelnelio.ide.internal.api.part.core.PartCompatibility;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.internal.api.part.ui.IPartSelectorListener;
import com.pelnelio.ide.internal.api.part.ui.PartSelectorComposite;
import com.pelnelio.ide.internal.api.project.ui.util.IKitPartSDKUICallback;
import com.pelnelio.ide.internal.api.project.ui.util.KitPartSDKUIHandler;
import com.pelnelio.ide.internal.api.project.ui.wizards.IProjectWizard;
import com.pelnelio.ide.internal.api.ui.SLSUIConstants;
import com.pelnelio.ide.internal.project.ui.Activator;
import com.pelnelio.ide.internal.project.ui.internationalization.Messages;
import com.pelnelio.ide.part.core.IPart;

import java.text.MessageFormat;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public class KitAndPartPage extends WizardPage {

	/**
	 * Pending kit id to select on the next showing; cleared once applied so later showings keep
	 * the user's choice.
	 */
	private String defaultKitId;
	private String defaultPartId;
	protected KitSelectorComposite kitSelector;
	protected PartSelectorComposite partSelector;
	/**
	 * Controls both the kit filter and the kit check in updatePageState.
	 */
	protected boolean allowNoneKit = true; // By default, it is allowed to select No Kit / Any Kit, which is the "no kit" option

	public KitAndPartPage(String title, String description, boolean allowNoneKit) {
		// The no-argument constructor sets the default title, description and banner; the title
		// and description are then overwritten below.
		this();
		this.allowNoneKit = allowNoneKit;
		setTitle(title);
		setDescription(description);
	}

	public KitAndPartPage(String pageName) {
		super(pageName);
	}

	public KitAndPartPage() {
		super("kitAndPartSelectionPage"); //$NON-NLS-1$
		setTitle(Messages.getString("KitAndPartPage.titleProjectSetup"));
		setDescription(Messages.getString("KitAndPartPage.textSelectKitPart"));
		setImageDescriptor(Activator.getImageDescriptor("icons/wizban/banner_new_mcu_project_75x66.png")); //$NON-NLS-1$
	}

	@Override
	public void createControl(Composite parent) {
		// Create the controls
		Composite composite = new Composite(parent, SWT.NULL);
		setControl(composite);
		GridLayoutFactory.swtDefaults().applyTo(composite);
		// Listeners are attached only after both selectors exist, because setupEvents and the part
		// filter dereference them.
		createInnerControls(composite);
		setupEvents();

		// Help 
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), "com.pelnelio.ide.project.ui.wizard_page_part_and_sdk"); //$NON-NLS-1$
		
		// Runs after the listeners are attached, so the loaded selections can reach the descriptor
		// before the page state is computed.
		go();
	}
	
	protected void createInnerControls(Composite composite) {
		createKitSelector(composite);
		createPartSelector(composite);
	}
	
	protected void loadPrefs() {
		kitSelector.setSelectedEntity(ManagerUtils.pickDefaultEntity(Kit.manager()));
		partSelector.setSelectedEntity(ManagerUtils.pickDefaultEntity(Part.manager()));
	}
	
	protected void savePrefs() {
		Kit.manager().setDefaultSelection(kitSelector.getSelectedEntity());
		Part.manager().setDefaultSelection(partSelector.getSelectedEntity());
	}
	
	@Override
	public void dispose() {
		// Stores defaults only for a finished selection, so an incomplete page leaves the previous
		// defaults in place.
		if (isPageComplete()) {
			savePrefs();
		}
		super.dispose();
	}
	
	protected void createKitSelector(Composite composite) {
		kitSelector = new KitSelectorComposite(composite, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(kitSelector);
		kitSelector.setFilter(new ITypedFilter<IKit>() {
			@Override
			public boolean accept(IKit kit) {
				// With allowNoneKit false the none kit is hidden; every other kit passes either
				// way.
				return allowNoneKit || !kit.isNoneKit();
			}
		});
	}

	protected void createPartSelector(Composite composite) {
		partSelector = new PartSelectorComposite(composite, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(partSelector);
		partSelector.setFilter(new ITypedFilter<IPart>() {
			@Override
			public boolean accept(IPart part) {
				// Reads the live kit selection on each call, so the part list depends on whichever
				// kit is selected when the filter runs.
				IKit currentKit = kitSelector.getSelectedEntity();
				// No kit or the none kit leaves every part selectable.
				if (currentKit == null || currentKit.isNoneKit()) {
					return true;
				} else {
					return PartCompatibility.from(currentKit.getDescriptor()).isCompatibleWith(part);
				}
			}
		});
	}
	
	protected void setupEvents() {
		kitSelector.addListener(new IKitSelectorListener() {
			@Override
			public void entitySelected(IKit entity) {
				// Need to set the kit ID
				if (entity != null && !entity.isNoneKit()) {
					// The none kit is stored as a null kit id, the same as having no selection.
					getProjectWizard().getWriteableProjectDescriptor().setKitId(entity.getId());
				} else {
					getProjectWizard().getWriteableProjectDescriptor().setKitId(null);
				}
			}
		});
		
		partSelector.addListener(new IPartSelectorListener() {
			@Override
			public void entitySelected(IPart entity) {
				// Need to set the part ID
				getProjectWizard().getWriteableProjectDescriptor().setPartId(entity != null ? entity.getId() : null);
			}
		});
		
		createCallback();
	}
	
	protected void createCallback() {
		// Callback
		IKitPartSDKUICallback callback = new IKitPartSDKUICallback() {
			@Override
			public String getCurrentSdkId() {
				return "";
			}
	
			@Override
			public String getCurrentPartId() {
				return getProjectWizard().getWriteableProjectDescriptor().getPartId();
			}
	
			@Override
			public String getCurrentKitId() {
				return getProjectWizard().getWriteableProjectDescriptor().getKitId();
			}
	
			@Override
			public void updated() {
				updatePageState();
			}
		};
		// The handler receives null for the SDK selector, so this page shows no SDK control; the
		// instance is not kept in a field.
		new KitPartSDKUIHandler(getShell(), callback, kitSelector, partSelector, null/*sdkSelector*/);
	}
	
	protected IProjectWizard getProjectWizard() {
		// Throws ClassCastException if the page is added to a wizard that does not implement
		// IProjectWizard.
		return (IProjectWizard)getWizard();
	}
	
	protected void updatePageState() {
		String kitId = getProjectWizard().getWriteableProjectDescriptor().getKitId();
		// With allowNoneKit true this is always true. With it false, a null kit id gives hasKit
		// false. For example, kitId null and allowNoneKit false give false.
		boolean hasKit = (kitId != null && !"com.pelnelio.ide.kit.none".equals(kitId)) || allowNoneKit;
		boolean hasPart = getProjectWizard().getWriteableProjectDescriptor().getPartId() != null; 
		setPageComplete(hasKit && hasPart);
		// Clears any earlier message so a fixed problem stops showing.
		setErrorMessage(null);
		// Only one problem is reported at a time, and the kit is checked before the part.
		if (!hasKit) {
			// An empty kit list gets a message that includes the manage-kits label instead of a
			// plain prompt to select.
			if (kitSelector.getEntityCount() > 0) {
				setErrorMessage(Messages.getString("KitPartAndSDKPage.textSelectKit"));
			} else {
				setErrorMessage(MessageFormat.format(Messages.getString("KitPartAndSDKPage.textNoKitsAvailable"), SLSUIConstants.LINK_LABEL_MANAGE_KITS));
			}
		} else if (!hasPart) {
			if (partSelector.getEntityCount() > 0) {
				setErrorMessage(Messages.getString("KitPartAndSDKPage.messageSelectPart"));
			} else {
				setErrorMessage(MessageFormat.format(Messages.getString("KitPartAndSDKPage.NoPartsAvailable"), SLSUIConstants.LINK_LABEL_MANAGE_PARTS));
			}
		}
	}
	
	protected void go() {
		loadPrefs();
		updatePageState();
	}
	

	
	@Override
	public boolean canFlipToNextPage() {
		// Do not flip to next page if the page is incomplete
		if (super.canFlipToNextPage() && isPageComplete()) {
			return true;
		}
		return false;
	}

	public void setDefaultKitId(String kitId) {
		this.defaultKitId = kitId;
	}
	
	public void setDefaultPartId(String partId) {
		this.defaultPartId = partId;
	}
	
	@Override
	public void setVisible(boolean visible) {
		// Set the default Kit/Part here when the dialog appears to ensure that we have them 
		// available from the page data by the time we come here
		if (visible) {
			// The JFace wizard lifecycle creates the controls before the page is shown, so the
			// selectors exist here.
			if (defaultKitId != null) {
				kitSelector.setSelectedEntity(Kit.manager().find(defaultKitId));
				defaultKitId = null;
			}
			if (defaultPartId != null) {
				partSelector.setSelectedEntity(Part.manager().find(defaultPartId));
				defaultPartId = null;
			}
		}
		super.setVisible(visible);
	}

	
}
