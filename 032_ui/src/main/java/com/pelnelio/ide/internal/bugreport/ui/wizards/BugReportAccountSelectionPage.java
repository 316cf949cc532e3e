/*
 * Builds the wizard page where the user chooses how to report a bug, then hands control to the
 * wizard of the chosen service. The constructor fills two label-keyed maps, one of service
 * providers and one of UI providers, from a bug report retriever. createControl then draws one
 * radio button per service provider. Choosing a radio button, or selecting credentials in a
 * viewer, resolves the provider by its label. That provider's wizard node is built once and
 * cached. Credentials are pushed into the wizard's service, and the node is made the page's
 * selection, so Next continues into that wizard.
 */
package com.pelnelio.ide.internal.bugreport.ui.wizards;

import com.pelnelio.ide.internal.bugreport.core.bugreport.BugReportRetriever;
import com.pelnelio.ide.internal.bugreport.core.bugreport.IBugReportRetriever;
import com.pelnelio.ide.internal.bugreport.core.bugreport.IBugReportServiceForUI;
import com.pelnelio.ide.internal.bugreport.core.bugreport.IBugReportServiceProvider;
import com.pelnelio.ide.internal.bugreport.core.bugreport.IBugReportUIProvider;
import com.pelnelio.ide.internal.bugreport.core.bugreport.IUserAccountRetriever;
import com.pelnelio.ide.internal.bugreport.core.bugreport.IUserCredentials;
import com.pelnelio.ide.internal.bugreport.core.bugreport.UserAccountRetriever;
import com.pelnelio.ide.internal.bugreport.core.bugreport.UserCredentials;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardNode;
import org.eclipse.jface.wizard.WizardSelectionPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * User account wizard page.
 */
public class BugReportAccountSelectionPage extends WizardSelectionPage {

	protected BugReportAccountSelectionPage(String pageName) {
		super(pageName);
		setTitle("Bug Report");
		setDescription("Submit bug report");
		// Field initializers run before this body, so these assignments stand even though the
		// null-initialized fields are declared below.
		srvcProviderMap = new HashMap<String, IBugReportServiceProvider>();
		uiProviderMap = new HashMap<String, IBugReportUIProvider>();
		nodeMap = new HashMap<String, SelectedWizardNode>();
		loadServiceProviders();
		loadUIProviders();
	}

	/**
	 * Service providers keyed by label; a later provider with the same label replaces an earlier
	 * one while loading.
	 */
	private Map<String, IBugReportServiceProvider> srvcProviderMap = null;
	private Map<String, IBugReportUIProvider> uiProviderMap = null;
	/**
	 * Wizard nodes cached per provider label, so each provider's wizard is built once and reused
	 * when the user switches back to it.
	 */
	private Map<String, SelectedWizardNode> nodeMap = null;

	public class TableSelectionListener implements ISelectionChangedListener {
		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			loadSelectedAccountInService(event.getSelection());
		}
	}

	private TableViewer viewer;

	/**
	 * Selects the wizard for the selected user account, or clears the
	 * selection and marks the page incomplete when nothing is selected.
	 * 
	 * @param sel
	 */
	private void loadSelectedAccountInService(ISelection sel) {
		// The cast assumes a structured selection; any other ISelection throws ClassCastException.
		IStructuredSelection selection = (IStructuredSelection) sel;
		if (false == selection.isEmpty()) {
			Object o = selection.getFirstElement();
			// A non-empty selection whose first element is not credentials changes neither the
			// selected node nor page completion.
			if (o instanceof IUserCredentials) {
				IUserCredentials userObject = (IUserCredentials) o;
				setSelectedWizard(userObject);
				setPageComplete(true);
			}
		} else {
			setSelectedWizard(null);
			setPageComplete(false);
		}
	}

	/**
	 * A null user clears the selected node, which leaves WizardSelectionPage with no next page to
	 * flip to.
	 */
	public void setSelectedWizard(IUserCredentials selectedUser) {
		if (selectedUser != null) {
			setWizardNodeByLabel(selectedUser.getAccountLabel(),
					selectedUser.getUsername(), selectedUser.getPassword());
		} else {
			setSelectedNode(null);
		}
	}

	/**
	 * The label must match a loaded service provider; otherwise the lookup yields null and
	 * getLabel throws NullPointerException. The UI provider is looked up under the same label, so
	 * both retrievers must use matching labels.
	 */
	protected void setWizardNodeByLabel(String label, String username,
			String password) {
		IBugReportServiceProvider selectedProvider = srvcProviderMap.get(label);

		SelectedWizardNode node = nodeMap.get(selectedProvider.getLabel());
		if (node == null) {
			// No wizard is available,
			// make new wizard node for selected service provider.
			IBugReportUIProvider uiProvider = uiProviderMap
					.get(selectedProvider.getLabel());
			// The UI wizard is built around the provider's service. If the result is not an
			// IWizard, no node is cached and node stays null.
			Object w = uiProvider.getWizard(selectedProvider.getService());
			if (w instanceof IWizard) {
				node = new SelectedWizardNode((IWizard) w);
				nodeMap.put(selectedProvider.getLabel(), node);
			}
		}

		IWizard wizard = node.getWizard();
		// Only wizards that expose their service receive credentials. Each call overwrites them;
		// the radio path, for example, passes empty strings.
		if (wizard instanceof IBugReportServiceForUI) {
			((IBugReportServiceForUI) wizard).getService().setUserAccount(
					username, password);
		}

		// WizardSelectionPage reads this node when Next is pressed, adding the node's wizard pages
		// and moving to that wizard's starting page.
		setSelectedNode(node);
	}

	/**
	 * A fresh retriever is created and every provider is stored under its label; the constructor
	 * calls this before createControl reads the map.
	 */
	public void loadServiceProviders() {
		IBugReportRetriever services = new BugReportRetriever();
		IBugReportServiceProvider[] providers = services.getServiceProviders();

		for (IBugReportServiceProvider provider : providers) {
			srvcProviderMap.put(provider.getLabel(), provider);
		}
	}

	/**
	 * UI providers are matched to service providers only through their label.
	 */
	public void loadUIProviders() {
		IBugReportRetriever services = new BugReportRetriever();
		IBugReportUIProvider[] uiProviders = services.getUIProviders();

		for (IBugReportUIProvider provider : uiProviders) {
			uiProviderMap.put(provider.getLabel(), provider);
		}
	}

	/**
	 * Class which represents the selected wizard node.
	 *
	 */
	public class SelectedWizardNode implements IWizardNode {
		/**
		 * Wizard supplied by the UI provider; this node disposes it in dispose().
		 */
		private IWizard wizard;
		private boolean isCreated;

		public SelectedWizardNode(IWizard wizard) {
			this.wizard = wizard;
			isCreated = false;
		}

		@Override
		public void dispose() {
			if (wizard != null) {
				wizard.dispose();
			}
		}

		@Override
		public Point getExtent() {
			return new Point(-1, -1);
		}

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.wizard.IWizardNode#getWizard()
		 */
		@Override
		public IWizard getWizard() {
			return this.wizard;
		}

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.wizard.IWizardNode#isContentCreated()
		 */
		@Override
		public boolean isContentCreated() {
			// The first call answers false and sets the flag, so WizardSelectionPage adds the
			// wizard's pages once; every later call answers true.
			if (!isCreated) {
				isCreated = true;
				return false;
			} else {
				return isCreated;
			}

		}

	}

	/**
	 * Re-applies the viewer's current selection, so the selected account's credentials are set on
	 * its service again; with no viewer nothing happens.
	 */
	public void reloadUserCredentialsIntoService() {
		if (viewer != null) {
			loadSelectedAccountInService(viewer.getSelection());
		}
	}
	
	/*
	 * @see IDialogPage#createControl(Composite)
	 */
	@Override
	public void createControl(Composite parent) {
		Composite mainComp = new Composite(parent, SWT.NONE);
		mainComp.setLayout(new GridLayout(1, false));
        mainComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		{
			// Label
			Label title = new Label(mainComp, SWT.WRAP);
			title.setText("Choose how to report a bug");
			title.setFont(JFaceResources.getFontRegistry().get(
					JFaceResources.BANNER_FONT));
			GridData titleGD = new GridData(SWT.LEFT,
					SWT.CENTER, true, false, 1, 1);
			title.setLayoutData(titleGD);
		}
		
		// Add radiobuttons
        SubmitReportMethodSelectionListener listener = new SubmitReportMethodSelectionListener();
		// Sorting gives a fixed radio button order, because HashMap key order is unspecified; with
		// labels "B" and "A", "A" is drawn first.
		String[] srvcProviderKeys = srvcProviderMap.keySet().toArray(new String[0]);
		Arrays.sort(srvcProviderKeys);
		// No radio button starts selected, so there is no selected node and Next stays unavailable
		// until the user picks one.
		for (String providerKey : srvcProviderKeys) {
			IBugReportServiceProvider provider = srvcProviderMap.get(providerKey);

			// Radio button
			Button radioButton = new Button(mainComp, SWT.RADIO);
			radioButton.setText(provider.getDescription());
			GridData gd = new GridData(SWT.LEFT,
					SWT.CENTER, true, false, 1, 1);
			gd.horizontalIndent = 10;
			gd.verticalIndent = 20;
			radioButton.setLayoutData(gd);
			// The provider label is stored on the button under "label" so the shared listener can
			// map the click back to a provider.
			radioButton.setData("label", provider.getLabel());
            radioButton.addSelectionListener(listener);
			
			// Sub description
			String subDescriptionStr = provider.getSubDescription();
			// Text containing "<a" goes into a Link so its anchors are clickable; any other text
			// becomes a wrapping Label.
			if (subDescriptionStr.contains("<a")) {
				// Description is using link
		        Link link = new Link(mainComp, SWT.NONE);
	            link.setText(subDescriptionStr);
	            gd = new GridData(SWT.LEFT,
	                    SWT.CENTER, true, false, 1, 1);
	            gd.horizontalIndent = 20;
	            gd.verticalIndent = 5;
	            link.setLayoutData(gd);
	            link.addSelectionListener(new SelectionAdapter() {
	                @Override
	                public void widgetSelected (SelectionEvent e) {
	                    System.out.println("You have selected: "+e.text);
	                    try {
							// For an SWT Link, e.text is the clicked anchor's href, or its text
							// when no href is given. It is opened in the external browser, and
							// failures are only printed.
							PlatformUI.getWorkbench().getBrowserSupport()
							        .getExternalBrowser()
							        .openURL (new URL (e.text));
						} catch (PartInitException e1) {
							e1.printStackTrace();
						} catch (MalformedURLException e1) {
							e1.printStackTrace();
						}
	                }
	            });
			}
			else {
				// Description without link
				Label subDescription = new Label(mainComp, SWT.WRAP);
	            subDescription.setText(subDescriptionStr);
	            gd = new GridData(SWT.LEFT,
	                    SWT.CENTER, true, false, 1, 1);
	            gd.horizontalIndent = 20;
	            gd.verticalIndent = 5;
	            subDescription.setLayoutData(gd);
	
			}

		}
		
		// The wizard container shows the page through this control, so it must be set once the
		// widgets exist.
		setControl(mainComp);

	}

	/**
	 * Selection adapter class that takes the selection of a Radio button as an
	 * action.
	 */
	public class SubmitReportMethodSelectionListener extends SelectionAdapter {

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.swt.events.SelectionAdapter#widgetDefaultSelected(org
		 * .eclipse.swt.events.SelectionEvent)
		 */
		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse
		 * .swt.events.SelectionEvent)
		 */
		@Override
		public void widgetSelected(SelectionEvent e) {
			// Get the selected radio button
			Button button = (Button) e.widget;
			// SWT fires radio selection events for both the button losing selection and the one
			// gaining it; only the newly selected button is handled.
			if (!button.getSelection()) {
				return;
			}
			
			String label = (String) button.getData("label");
			// A radio choice carries no account, so empty credentials are set on the provider's
			// service.
			setWizardNodeByLabel(label, "", "");
		}
	}
	
	/**
	 * Appends a local pseudo-account after the retrieved accounts; add requires the retriever's
	 * list to be mutable.
	 */
	public List<IUserCredentials> getUserAccounts() {
		IUserAccountRetriever accountRetriever = new UserAccountRetriever();
		List<IUserCredentials> userAccounts= accountRetriever.getUserAccounts();
		userAccounts.add(createLocalUser());
		return userAccounts;
	}
	
	/**
	 * Defaults to a placeholder label and username. The first provider label containing "No User",
	 * in HashMap order, supplies the label and id. Its label is also used as the username and
	 * password, so "No User Service" yields that string for all three.
	 */
	private IUserCredentials createLocalUser() {
		IUserCredentials noUserCred = new UserCredentials();
		noUserCred.setAccountLabel("No User Account");
		noUserCred.setUsername("No User");
		
		for (String providerLabel : srvcProviderMap.keySet()) {
			if (providerLabel.contains("No User")) {
				IBugReportServiceProvider provider = srvcProviderMap.get(providerLabel);
				noUserCred.setAccountLabel(providerLabel);
				noUserCred.setAccountId(provider.getId());
				noUserCred.setUsername(provider.getLabel());
				noUserCred.setPassword(provider.getLabel());
				break;
			}
		}
		
		return noUserCred;
	}
}
