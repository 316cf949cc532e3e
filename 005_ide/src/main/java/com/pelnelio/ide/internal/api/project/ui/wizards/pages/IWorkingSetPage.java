/*
 * Contract for pages that supply working sets through getWorkingSets.
 */
package com.pelnelio.ide.internal.api.project.ui.wizards.pages;

import org.eclipse.ui.IWorkingSet;

public interface IWorkingSetPage {

   public IWorkingSet[] getWorkingSets();
   
}
