package com.pelnelio.ide.internal.api.ui;

import com.pelnelio.ide.internal.api.ui.internationalization.Messages;

/**
 * IDs of views, preferencePages etc.
 */
public class SLSUIConstants {
    

    // constants for categories, views and wizards
    //------------------------------------------------------------------------

    /** IDE category for views */
    public static final String VIEW_CATEGORY_SLS_IDE = "com.pelnelio.ui.common.PelnelioViewCategory";
    /** The category for the new wizards */
    public static final String WIZARD_CATEGORY_STUDIO_NEW_WIZARDS = "com.pelnelio.ide.ui.newStudioWizards";


    /** The category for the import wizards */
    public static final String WIZARD_CATEGORY_STUDIO_IMPORT_WIZARDS = "com.pelnelio.ide.ui.importStudioWizards";
    /** The category for the export wizards */
    public static final String WIZARD_CATEGORY_STUDIO_EXPORT_WIZARDS = "com.pelnelio.ide.ui.exportStudioWizards";

    // Perspective IDs
    public static final String PERSPECTIVE_ID_MCU_STARTUP = "com.pelnelio.ide.ui.hidden.MCUStartupPerspective";
    /**
     * The literal IDs in this class are compile-time constants, so Java copies them into every
     * class that reads them. After changing one, the classes that use it must be recompiled or
     * they keep the old string.
     */
    public static final String PERSPECTIVE_ID_MCU_DEVELOPMENT = "com.pelnelio.ide.ui.MCUDevelopmentPerspective";
    public static final String PERSPECTIVE_ID_MCU_COMPACT_DEVELOPMENT = "com.pelnelio.ide.ui.MCUCompactDevelopmentPerspective";
    public static final String PERSPECTIVE_ID_ENERGY_PROFILER = "com.pelnelio.studio.energyprofiler.ui.EnergyProfilerPerspective"; //$NON-NLS-1$
    /**
     * This id uses a different namespace from the other product perspectives. It must stay exactly
     * equal to the registered id.
     */
    public static final String PERSPECTIVE_ID_NETWORK_ANALYZER = "com.ember.workbench.gui.DefaultPerspective"; //$NON-NLS-1$
    /**
     * This id belongs to the Eclipse platform's own perspective, not one contributed by this
     * product.
     */
    public static final String PERSPECTIVE_ID_DEBUG = "org.eclipse.debug.ui.DebugPerspective"; //$NON-NLS-1$
    public static final String PERSPECTIVE_ID_SIMPLICITY = "com.pelnelio.studio.launcher.ui.application.perspective"; //$NON-NLS-1$
    public static final String PERSPECTIVE_ID_COMMANDER = "com.pelnelio.studio.commander.ui.CommanderPerspective"; //$NON-NLS-1$
    public static final String PERSPECTIVE_ID_HWCONF = "com.pelnelio.ide.halconf.ui.perspective"; //$NON-NLS-1$
    public static final String PERSPECTIVE_ID_CS0 = "com.pelnelio.studio.analysis.cs0.CSPerspective"; //$NON-NLS-1$
    public static final String PERSPECTIVE_ID_XPRESS_CONF = "com.pelnelio.config.ui.FFCPerspective"; //$NON-NLS-1$

	public static final String VIEW_ID_QUICK_LEARNING = "com.pelnelio.ide.ui.QuickLearningView";
    public static final String VIEW_ID_FLASH_PROGRAMMER = "com.pelnelio.ide.ui.FlashProgrammerView";
    /** "Simplicity Launcher" */
    public static final String VIEW_ID_LAUNCHER = "com.pelnelio.studio.launcher.ui.view";

    // constants for preference pages
    //------------------------------------------------------------------------

    /** IDE Preferences master page */
    public static final String PREF_CATEGORY_SLS_IDE = "com.pelnelio.ide.ui.IdePreferencePage"; //$NON-NLS-1$

    /**
     * Preference page IDs are matched by exact string against registered pages. A changed string
     * no longer finds its page.
     */
    public static final String PREF_ID_MANAGE_PARTS       = "com.pelnelio.ide.ui.ManagePartsPreferencePage";
    public static final String PREF_ID_MANAGE_KITS        = "com.pelnelio.ide.ui.ManageKitsPreferencePage";
    public static final String PREF_ID_MANAGE_SDKS        = "com.pelnelio.ide.ui.ManageSDKsPreferencePage";
    public static final String PREF_ID_DEVICES            = "com.pelnelio.ide.ui.DevicesPreferencePage";
    public static final String PREF_ID_CPP_BUILD_TOOLCHAINS  = "com.pelnelio.ide.ui.CppBuildToolchainsPreferencePage";
    public static final String PREF_ID_CPP_BUILD_TARGETS     = "com.pelnelio.ide.ui.CppBuildTargetsPreferencePage";
    public static final String PREF_ID_PROJECT_MODULES    = "com.pelnelio.ide.ui.ProjectModulesPreferencePage";
    public static final String PREF_ID_PROJECT_TEMPLATES  = "com.pelnelio.ide.ui.ProjectTemplatesPreferencePage";
    /**
     * This page comes from the launcher namespace, not the IDE UI one used by the pages above.
     */
    public static final String PREF_ID_PREFERRED_IDE      = "com.pelnelio.studio.internal.launcher.ui.preferences.IDEPreferencePage"; // the list with preferred ide for project types
    
    /** Launcher preferences page */
    public static final String PREF_ID_LAUNCHER_PREFS = "com.pelnelio.studio.internal.launcher.ui.preferences.LauncherPreferencePage"; //$NON-NLS-1$

    // Labels
    public static final String PREF_LABEL_MANAGE_PARTS       = Messages.getString("SLSUIConstants.labelParts");
    /**
     * Like the label above it, these are set once, when this class is first initialized, so a
     * later locale change is not picked up. They are not compile-time constants and are not copied
     * into callers. Any exception from a lookup would be a class initialization error, and then
     * every constant in this class would be unavailable.
     */
    public static final String PREF_LABEL_MANAGE_SDKS        = Messages.getString("SLSUIConstants.labelSDK");
    public static final String PREF_LABEL_MANAGE_KITS        = Messages.getString("SLSUIConstants.labelKits");
    public static final String PREF_LABEL_MANAGE_DEVICES     = Messages.getString("SLSUIConstants.labelDevices");
    public static final String PREF_LABEL_BUILD_TOOLCHAINS   = Messages.getString("SLSUIConstants.labelToolchains");
    public static final String PREF_LABEL_BUILD_TARGETS      = Messages.getString("SLSUIConstants.labelTargets");
    
    // Link labels
    public static final String LINK_LABEL_MANAGE_PARTS       = Messages.getString("SLSUIConstants.linkLabelManageParts");
    /**
     * These use different keys from the plain labels above, so link text and page labels are
     * translated separately.
     */
    public static final String LINK_LABEL_MANAGE_SDKS        = Messages.getString("SLSUIConstants.linkLabelManageSDK");
    public static final String LINK_LABEL_MANAGE_KITS        = Messages.getString("SLSUIConstants.linkLabelManageKits");
    public static final String LINK_LABEL_MANAGE_DEVICES     = Messages.getString("SLSUIConstants.linkLabelManageDevices");
    public static final String LINK_LABEL_MANAGE_TOOLCHAINS  = Messages.getString("SLSUIConstants.linkLabelManageToolchains");
    public static final String LINK_LABEL_MANAGE_TARGETS     = Messages.getString("SLSUIConstants.linkLabelManageTargets");

    // Built-in preference pages
    public static final String PREF_ID_NETWORK = "org.eclipse.ui.net.NetPreferences"; //$NON-NLS-1$
    /**
     * These pages live in the platform's internal p2 packages, which are outside its public API,
     * so their IDs may differ between platform releases.
     */
    public static final String PREF_ID_p2_AUTO_UPDATES = "org.eclipse.equinox.internal.p2.ui.sdk.scheduler.AutomaticUpdatesPreferencePage"; //$NON-NLS-1$
    public static final String PREF_ID_p2_AVAILABLE_SOFTWARE_SITES = "org.eclipse.equinox.internal.p2.ui.sdk.SitesPreferencePage"; //$NON-NLS-1$
    public static final String PREF_ID_p2_PROVISIONING = "org.eclipse.equinox.internal.p2.ui.sdk.ProvisioningPreferencePage"; //$NON-NLS-1$

    // org.eclipse view IDs
    //------------------------------------------------------------------------
    /** Console view id */
    public static final String VIEW_ID_CONSOLE = "org.eclipse.ui.console.ConsoleView"; //$NON-NLS-1$

    /** Search view id */
    public static final String VIEW_ID_SEARCH= "org.eclipse.search.ui.views.SearchView"; //$NON-NLS-1$

    public static final String VIEW_ID_OUTLINE= "org.eclipse.ui.views.ContentOutline"; //$NON-NLS-1$

    /** Task List view id */
    public static final String VIEW_ID_TASK_LIST = "org.eclipse.ui.views.TaskList"; //$NON-NLS-1$

    /** Problems view id */
    public static final String VIEW_ID_PROBLEMS = "org.eclipse.ui.views.ProblemView"; //$NON-NLS-1$

    /** Memory view id */
    public static final String VIEW_ID_MEMORY = "org.eclipse.debug.ui.MemoryView"; //$NON-NLS-1$

    /**
     * These IDs come from CDT, so they resolve only when the matching CDT plug-ins are installed.
     */
    public static final String VIEW_ID_MEMORY_BROWSER = "org.eclipse.cdt.debug.ui.memory.memorybrowser.MemoryBrowser"; //$NON-NLS-1$


    public static final String VIEW_ID_DISASSEMBLY = "org.eclipse.cdt.dsf.debug.ui.disassembly.view"; //$NON-NLS-1$

    /** "Welcome" page */
    public static final String  VIEW_ID_WELCOME = "org.eclipse.ui.internal.introview"; //$NON-NLS-1$

    public static final String VIEW_ID_EDC_TCF_TRACE = "org.eclipse.cdt.debug.edc.TraceView"; //$NON-NLS-1$
    /**
     * This is the debug view, which is distinct from the debug perspective id above.
     */
    public static final String VIEW_ID_DEBUG = "org.eclipse.debug.ui.DebugView"; //$NON-NLS-1$

    // constants for wizards
    //------------------------------------------------------------------------
    public static final String WIZARD_ID_INSTALLER_FIRST_TIME = "com.pelnelio.studio.installer.ui.firstTimeInstallWizard"; //$NON-NLS-1$
    public static final String WIZARD_ID_INSTALLER_CUSTOMIZE = "com.pelnelio.studio.installer.ui.customizeInstallWizard"; //$NON-NLS-1$
    public static final String WIZARD_ID_SETUP_ENVIRONMENT = "com.pelnelio.ide.setup.ui.SetupEnvironmentWizard";

    // SLS IDE "New MCU Project" wizard
    public static final String WIZARD_ID_NEW_MCU_PROJECT = "com.pelnelio.ide.project.ui.NewMCUProjectWizard"; //$NON-NLS-1$

    // General SLS IDE "Export SLS Projects..." wizard
    public static final String WIZARD_ID_EXPORT_SLS_PROJECT = "com.pelnelio.ide.project.ui.ExportSLSProjectsWizard"; //$NON-NLS-1$

    // Following are only used for New Project Wizard, i.e., new projects (not exported or imported projects)
    public static final String WIZARD_TYPE_ID_DEAD = "com.pelnelio.ide.project.ui.NewMCUProjectWizard.dead"; //$NON-NLS-1$
    public static final String WIZARD_TYPE_ID_EMPTY = "com.pelnelio.ide.project.ui.emptyProjectWizard"; //$NON-NLS-1$
    public static final String WIZARD_TYPE_ID_EMPTY_CXX = "com.pelnelio.ide.project.ui.cpp.emptyCxxProjectWizard"; //$NON-NLS-1$
    public static final String WIZARD_TYPE_ID_EXAMPLE = "com.pelnelio.ide.project.ui.exampleWizardType"; //$NON-NLS-1$
    public static final String WIZARD_TYPE_ID_STATIC_LIB = "com.pelnelio.ide.project.ui.staticLibraryProjectWizard"; //$NON-NLS-1$
    public static final String WIZARD_TYPE_ID_HAL_CONFIG = "com.pelnelio.ide.halconf.ui.halConfiguratedProjectWizard"; //$NON-NLS-1$
    /** "Create New EADesigner Project..." */
    public static final String  WIZARD_TYPE_ID_EADESIGNER                = "com.pelnelio.studio.legacy.designer.eADesignerProjectWizard";            //$NON-NLS-1$


    // import wizards
    public static final String WIZARD_ID_IMPORT_MCU_PROJECTS = "com.pelnelio.ide.project.ui.ImportMCUProjectsWizard"; //$NON-NLS-1$
    /**
     * This is the single-project import wizard. Its id differs from the multi-project one above
     * only by the missing "s".
     */
    public static final String WIZARD_ID_IMPORT_SINGLE_MCU_PROJECT = "com.pelnelio.ide.project.ui.ImportMCUProjectWizard"; //$NON-NLS-1$
    

    // help IDs
    //------------------------------------------------------------------------
    public static final String HELP_ID_ADD_SDKS = "com.pelnelio.ide.sdk.ui.dialog_add_sdks";
    /**
     * A help context id is the plug-in id, a dot, and the local id, e.g.
     * com.pelnelio.ide.toolchain.ui and dialog_add_toolchains.
     */
    public static final String HELP_ID_ADD_TOOLCHAINS = "com.pelnelio.ide.toolchain.ui.dialog_add_toolchains";
    public static final String HELP_ID_ADD_KITS = "com.pelnelio.ide.kit.ui.dialog_add_kits";


    // grouping ids

    /*
     * Grouping ids for MCU working set pages: the resource and CDT working set pages
     */
    public static final String[] MCU_WORKING_SET_GROUP_IDS = new String [] {"org.eclipse.ui.resourceWorkingSetPage",
        "org.eclipse.cdt.ui.CElementWorkingSetPage"};



    /** Task monitor attribute for consolePageParticipant */
    public static final String CONSOLE_PAGE_PARTICIPANT_ATTR_TASK_MONITOR = "taskMonitor";  //$NON-NLS-1$


    /** Add Silicon Labs software and/or other third party software (e.g., support for Debugger and IDE) */
    public static final String COMMAND_ADD_REMOVE_SOFTWARE = "com.pelnelio.studio.installer.addRemoveSoftware";

    /** Update Silicon Labs software and other software that has been installed into SimplicityStudio (e.g., support for Debugger and IDE) */
    public static final String COMMAND_UPDATE_SOFTWARE = "com.pelnelio.studio.installer.updateSoftware";

    /** Launch the parametric search */
    public static final String COMMAND_LAUNCH_PARAMETRIC_SEARCH = "com.pelnelio.studio.launcher.ui.launchParametricSearch";

    public static final String COMMAND_SHOW_WELCOME_PAGE = "com.pelnelio.ide.welcomepage.launch_command";

    /**
     * Command parameter id "ifNeeded".
     */
    public static final String CMD_PARAM_IF_NEEDED = "ifNeeded";  //$NON-NLS-1$


    /**
     * The command id is followed by its parameter ids. The workbench matches each parameter by
     * exact id, so the strings must equal the ids declared for the command.
     */
    public static final String COMMAND_PROFILE_PROGRAM = "com.pelnelio.studio.energyprofiler.ui.ProfileProgramCommand"; //$NON-NLS-1$
    public static final String CMD_PARAM_FILE_PATH = "file_path"; // optional file path //$NON-NLS-1$
    /**
     * This is a command id, not a parameter, even though it sits among the parameter names and has
     * the CMD_ prefix.
     */
    public static final String CMD_SHOW_FLASH_PROGRAMMER = "com.pelnelio.ide.ui.FlashProgrammerCommand"; // show view
    /**
     * Command parameter values are passed as strings, so this flag arrives as text.
     */
    public static final String CMD_PARAM_ENABLE_CODE_PROFILING = "enable_code_profiling"; //$NON-NLS-1$
    public static final String CMD_PARAM_KIT_ID = "kit_id"; //$NON-NLS-1$
    public static final String CMD_PARAM_MCU_ID = "mcu_id"; //$NON-NLS-1$
    

}
