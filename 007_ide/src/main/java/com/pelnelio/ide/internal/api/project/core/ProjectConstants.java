package com.pelnelio.ide.internal.api.project.core;

/**
 * Defines common project constants withough exposing a corresponding class
 * from the implementing bundle/project.
 *
 */
public class ProjectConstants {

    /**
     * The project ID for the old Simplicity Studio cpp projects.
     */
    public final static String SLS_CPP_PROJECT_TYPE_ID = "com.pelnelio.ide.project.core.cdtMbsProjectType";

    /**
     * The project ID for cpp projects used in CDT managed build mode.
     */
    public final static String CDT_MBS_SLS_PROJECT_TYPE_ID = "com.pelnelio.ide.project.core.cdt.cdtMbsProjectType";

    /**
     * Filesystem Configurator (FFC) project ID.
     */
    public static final String FFC_PROJECT_TYPE_ID = "com.pelnelio.config.ui.projectType.FFCProjectType";

}
