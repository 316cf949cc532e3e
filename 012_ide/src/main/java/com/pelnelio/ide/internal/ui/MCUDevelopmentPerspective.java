package com.pelnelio.ide.internal.ui;

import com.pelnelio.ide.internal.api.ui.SLSUIConstants;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The development perspective ({@code SLSUIConstants.PERSPECTIVE_ID_MCU_DEVELOPMENT}): the editor area with
 * the Project Explorer on its left and the Console and Problems views below it.
 */
public class MCUDevelopmentPerspective implements IPerspectiveFactory {
    @Override
    public void createInitialLayout(IPageLayout layout) {
        String editorArea = layout.getEditorArea();
        layout.addView(IPageLayout.ID_PROJECT_EXPLORER, IPageLayout.LEFT, 0.25f, editorArea);
        IFolderLayout bottom = layout.createFolder("bottom", IPageLayout.BOTTOM, 0.7f, editorArea); //$NON-NLS-1$
        bottom.addView(SLSUIConstants.VIEW_ID_CONSOLE);
        bottom.addView(IPageLayout.ID_PROBLEM_VIEW);
    }
}
