package com.pelnelio.ide.internal.api.platform.ui;

import com.pelnelio.ide.internal.platform.ui.Activator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PerspectiveAdapter;
import org.eclipse.ui.internal.Perspective;
import org.eclipse.ui.internal.WorkbenchPage;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.menus.CommandContributionItem;

/**
 * A base class for handling specific actions in SLS perspectives.
 */
public abstract class BaseSLSPerspectiveHandler extends PerspectiveAdapter
        implements IWindowListener {
    //CHECKSTYLE:OFF
    protected static final String FILE_MENU_ID = "file"; //$NON-NLS-1$
    protected static final String FILE_EXIT_MENU_ID = "quit"; //$NON-NLS-1$

    protected static final String HELP_MENU_ID = "help"; //$NON-NLS-1$
    protected static final String HELP_CONTENTS_MENU_ID = "helpContents"; //$NON-NLS-1$
    protected static final String USER_SUPPORT_MENU_ID = "com.pelnelio.studio.user.support.ui.menu"; //$NON-NLS-1$
    protected static final String USER_SUPPORT_BUG_REPORT_ID = "com.pelnelio.studio.bugreport.ui.cmd"; //$NON-NLS-1$
    protected static final String HELP_RELEASE_NOTES_MENU_ID = "com.pelnelio.simplicity.studio.internal.releasenotes"; //$NON-NLS-1$
    protected static final String HELP_LICENSING_MENU_ID = "com.pelnelio.ide.licensing.menu"; //$NON-NLS-1$
    protected static final String HELP_DRIVER_INSTALLERS_MENU_ID = "com.pelnelio.ide.drivers.menu"; //$NON-NLS-1$
    protected static final String HELP_ECLIPSE_MARKETPLACE = "org.eclipse.epp.mpc.ui.command.showMarketplaceWizard"; //$NON-NLS-1$
    protected static final String HELP_ABOUT_MENU_ID = "about"; //$NON-NLS-1$

    protected static final String TOOLBAR_ITEM_HOME_TOOLBAR = "com.pelnelio.simplicity.studio.internal.perspectives.homeToolbar"; //$NON-NLS-1$
    protected static final String TOOLBAR_ITEM_HOME_COMMAND = "com.pelnelio.simplicity.studio.internal.perspectives.homeCommand"; //$NON-NLS-1$
    protected static final String TOOLBAR_ITEM_ADDITIONS = "additions"; //$NON-NLS-1$
    //CHECKSTYLE:ON
    // IDs of menus to be added to the default ones
    // Null items list will hide the entire menu.
    protected Map<String, List<String>> menusToShow = new HashMap<String, List<String>>();

    // IDs of items in the toolbar
    protected List<String> toolbarsToShow = new ArrayList<String>();

    /**
     * Only the File and Help menus get default entries. When this map is passed to
     * hideCommandsInPerspective, any other top-level menu is hidden entirely, and so is a menu
     * whose list is empty. Subclasses add to these collections to show more.
     */
    public BaseSLSPerspectiveHandler() {
        // Default entries

        // File menu
        List<String> fileMenuItems = new ArrayList<String>();
        fileMenuItems.add(FILE_EXIT_MENU_ID);
        menusToShow.put(FILE_MENU_ID, fileMenuItems);

        // Help menu
        List<String> helpMenuItems = new ArrayList<String>();
        helpMenuItems.add(HELP_CONTENTS_MENU_ID);
        helpMenuItems.add(HELP_RELEASE_NOTES_MENU_ID);

        helpMenuItems.add(HELP_LICENSING_MENU_ID);
        helpMenuItems.add(USER_SUPPORT_MENU_ID);
        helpMenuItems.add(USER_SUPPORT_BUG_REPORT_ID);
        helpMenuItems.add(HELP_DRIVER_INSTALLERS_MENU_ID);
        helpMenuItems.add(HELP_ECLIPSE_MARKETPLACE);
        helpMenuItems.add(HELP_ABOUT_MENU_ID);
        menusToShow.put(HELP_MENU_ID, helpMenuItems);

        // Toolbar
        toolbarsToShow.add(TOOLBAR_ITEM_HOME_TOOLBAR);
        toolbarsToShow.add(TOOLBAR_ITEM_HOME_COMMAND);
        toolbarsToShow.add(TOOLBAR_ITEM_ADDITIONS);
    }

    @Override
    public void windowOpened(IWorkbenchWindow window) {
        // The listener only reports later perspective switches. So the perspective already showing
        // in the new window is handled here by calling perspectiveActivated directly.
        window.addPerspectiveListener(this);
        IWorkbenchPage page = window.getActivePage();
        IPerspectiveDescriptor descr = page.getPerspective();
        perspectiveActivated(page, descr);

    }

    @Override
    public void windowActivated(IWorkbenchWindow window) {
        // Does nothing

    }

    @Override
    public void windowDeactivated(IWorkbenchWindow window) {
        // Does nothing

    }

    @Override
    public void windowClosed(IWorkbenchWindow window) {
        // This undoes the registration made in windowOpened so the closed window no longer calls
        // back into this handler.
        window.removePerspectiveListener(this);

    }

    //CHECKSTYLE:OFF
    protected void restoreView(IWorkbenchPage page, String id) {
        // A view that cannot be created is skipped without logging.
        try {
            page.showView(id);
        } catch (PartInitException e) {
            //nothing to restore
        }
    }

    protected void maximizeView(IWorkbenchPage page, String id) {
        try {
            // showView runs first so the view reference exists before its state is changed. If it
            // fails, nothing is maximized.
            page.showView(id);
            IViewReference ref = page.findViewReference(id);
            page.setPartState(ref, IWorkbenchPage.STATE_MAXIMIZED);
        } catch (PartInitException e) {
            //nothing to restore
        }
    }

    protected void closeView(IWorkbenchPage page, String id) {
        // A null reference means the view is not in the page, and the call does nothing.
        // getView(true) restores the part so hideView receives a real view.
        IViewReference ref = page.findViewReference(id);
        if (ref != null) {
            IViewPart view = ref.getView(true);
            page.hideView(view);
        }
    }

    /**
     * Saves a workspace persistent property, specified by name, with a String value
     * @param name
     * @param value
     */
    protected void setPersistentProperty(QualifiedName name, String value) {
        try {
            // A failure is logged and not thrown, so callers cannot tell whether the value was
            // stored.
            ResourcesPlugin.getWorkspace().getRoot().setPersistentProperty(name, value);
        } catch (CoreException e) {
            Activator.reporter.logError("could not store " + name + " property", //$NON-NLS-1$ //$NON-NLS-2$
                    e);
        }
    }

    /**
     * Retrieves a workspace persistent property, specified by name
     * If it does not exist, use the default value specified by 'defaultValue'
     * @param name
     * @return the boolean value of the property, or the default value
     */
    protected boolean getPersistentBooleanProperty(QualifiedName name, boolean defaultValue) {
        String val = null;
        try {
            // A read failure is treated like a missing property, and the default is returned.
            val = ResourcesPlugin.getWorkspace().getRoot().getPersistentProperty(name);
        } catch (CoreException e) {
        }
        if (val == null) {
            return defaultValue;
        } else {
            // Any stored value other than exactly "true" reads as false. For example, "TRUE" and
            // "yes" both read as false.
            return "true".equals(val); //$NON-NLS-1$
        }
    }

    /**
     * Retrieves a workspace persistent property, specified by name
     * If it does not exist, use the default value specified by 'defaultValue'
     * @param name
     * @return the integer value of the property, or the default value
     */
    protected int getPersistentIntegerProperty(QualifiedName name, int defaultValue) {
        String val = null;
        try {
            // A read failure is treated like a missing property, and the default is returned.
            val = ResourcesPlugin.getWorkspace().getRoot().getPersistentProperty(name);
        } catch (CoreException e) {
        }
        int intVal = defaultValue;
        if (val != null) {
            try {
                // A value that does not parse keeps the default. For example, "12a" returns
                // defaultValue, while "-3" returns -3.
                intVal = Integer.parseInt(val);
            } catch (NumberFormatException e) {
            }
        }
        return intVal;
    }

    //CHECKSTYLE:ON

    /**
     * Gets the menu item ID associated with the specified contribution item.
     * @param item
     * @return a menu item ID
     */
    protected String getContributionItemId(IContributionItem item) {
        // There are some specifics in menu manager about retrieving actual actions and items.
        // Eclipse needs to be saved from itself.
        if (item instanceof ActionContributionItem) {
            ActionContributionItem aci = (ActionContributionItem)item;
            // The action's command definition ID is preferred over the item's own ID. If there is
            // no definition ID, the item's own ID is used at the end.
            String definitionId = aci.getAction().getActionDefinitionId();
            if (definitionId != null) {
                return definitionId;
            }
        } else if (item instanceof SubContributionItem) {
            SubContributionItem sci = (SubContributionItem)item;
            IContributionItem subItem = sci.getInnerItem();
            if (subItem instanceof ActionContributionItem) {
                ActionContributionItem aci = (ActionContributionItem)subItem;
                String definitionId = aci.getAction().getActionDefinitionId();
                if (definitionId != null) {
                    return definitionId;
                }
            } else {
                // A wrapped item that is not an action reports its own ID. A wrapped action
                // without a definition ID falls through to the wrapper's ID below.
                return subItem.getId();
            }
        } else if (item instanceof CommandContributionItem) {
            CommandContributionItem cci = (CommandContributionItem)item;
            String definitionId = cci.getCommand().getId();
            if (definitionId != null) {
                return definitionId;
            }
        }
        return item.getId();
    }

    /**
     * Configures hiding elements in the current perspective.
     * Specifying a null for "menusToShow" will make the menus remain unchanged.
     * Specifying a null for "toolbarsToShow" will make the toolbar remain unchanged.
     *
     * @param page
     * @param menusToShow
     * @param toolbarsToShow
     */
    protected void hideCommandsInPerspective(IWorkbenchPage page, Map<String, List<String>> menusToShow, List<String> toolbarsToShow) {
        // This depends on internal workbench classes. The page must be a WorkbenchPage with an
        // active perspective.
        Perspective perspective = (Perspective)((WorkbenchPage)page).getActivePerspective();
        WorkbenchWindow workbenchWindow = (WorkbenchWindow)page.getWorkbenchWindow();

        boolean needsUpdate = false;

        // Hide menus
        if (menusToShow != null) {
            needsUpdate = hideMenusInPerspective(perspective, workbenchWindow, menusToShow);
        }

        // Hide toolbars
        if (toolbarsToShow != null) {
            // The results are OR-ed so that a change from either pass triggers a single
            // updateActionBars call.
            needsUpdate |= hideToolbarsInPerspective(perspective, workbenchWindow, toolbarsToShow);
        }

        if (needsUpdate) {
            perspective.updateActionBars();
        }
    }

    private boolean hideMenusInPerspective(Perspective perspective, WorkbenchWindow workbenchWindow, Map<String, List<String>> menusToShow) {
        boolean needsUpdate = false;

        // Hiding works only by adding IDs to this collection, and nothing is ever removed. An item
        // hidden once stays hidden in this perspective even if a later call lists it.
        Collection hiddenMenuItems = perspective.getHiddenMenuItems();
        // Go through all the top menus
        for (IContributionItem topMenu : workbenchWindow.getMenuManager().getItems()) {
            String id = topMenu.getId();
            List<String> menuItems = menusToShow.get(id);
            // A top-level menu is hidden when its ID has no entry in the map or its list is empty.
            if (menuItems == null || menuItems.isEmpty()) {
                // Hide the entire menu
                needsUpdate = true;
                hiddenMenuItems.add(topMenu.getId());
            } else {
                // for each item on the menu, check that it should be displayed
                if (topMenu instanceof IContributionManager) {
                    IContributionManager manager = (IContributionManager)topMenu;
                    for (IContributionItem menuItem : manager.getItems()) {
                        // Separators, group markers and items with a null ID are never hidden.
                        if ((menuItem instanceof GroupMarker) || (menuItem instanceof Separator)) {
                            // GroupMarker and Separator will be shown
                            continue;
                        }

                        String itemId = menuItem.getId();
                        if (itemId == null) {
                            // Other unknown items will be shown
                            continue;
                        }

                        boolean hide = true;
                        for (String menuItemId : menuItems) {
                            // Matching uses the item's raw ID, so show-lists must hold raw IDs.
                            // However, the ID recorded as hidden comes from getContributionItemId
                            // and may be a command ID.
                            if (menuItemId.equals(itemId)) {
                                // menu items of interest
                                hide = false;
                                break;
                            }
                        }
                        if (hide) {
                            // Hide menu item
                            needsUpdate = true;
                            hiddenMenuItems.add(getContributionItemId(menuItem));
                        }
                    }
                }
            }
        }
        return needsUpdate;
    }

    private boolean hideToolbarsInPerspective(Perspective perspective, WorkbenchWindow workbenchWindow, List<String> toolbarsToShow) {
        boolean needsUpdate = false;

        // Always take the coolbar location, which is not perspecitve-specific anyway.
        Collection hiddenToolbarItems = perspective.getHiddenToolbarItems();

        // Only top-level coolbar items are matched. An item with a null ID is always kept.
        for (IContributionItem toolbarItem : workbenchWindow.getCoolBarManager2().getItems()) {
            String itemId = toolbarItem.getId();
            if (itemId != null) {
                boolean hide = true;
                for (String toolbarItemId : toolbarsToShow) {
                    if (toolbarItemId.equals(itemId)) {
                        // item of interest
                        hide = false;
                        break;
                    }
                }
                if (hide) {
                    // Hide toolbar item
                    needsUpdate = true;
                    hiddenToolbarItems.add(getContributionItemId(toolbarItem));
                    // When a whole toolbar is hidden, the IDs of its children are recorded too.
                    // Children with a null or empty ID are skipped.
                    if (toolbarItem instanceof ToolBarContributionItem) {
                        ToolBarContributionItem toolbarContributionItem = (ToolBarContributionItem)toolbarItem;
                        IToolBarManager toolBarManager = toolbarContributionItem.getToolBarManager();
                        if (toolBarManager != null) {
                            for (IContributionItem childItem : toolBarManager.getItems()) {
                                String childId = getContributionItemId(childItem);
                                if (childId != null && childId.length() > 0) {
                                    hiddenToolbarItems.add(childId);
                                }
                            }
                        }
                    }
                }
            }
        }
        return needsUpdate;
    }
}
