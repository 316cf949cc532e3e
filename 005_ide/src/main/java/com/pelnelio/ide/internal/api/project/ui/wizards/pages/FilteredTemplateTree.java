/*
 * Extends the standard filtered tree by moving its filter text area into a new two-column row
 * above the tree. The row also holds an empty composite where callers can place their own buttons
 * through getButtons. isFilterSet tells a real filter apart from an empty box or one still showing
 * the initial prompt text.
 */
package com.pelnelio.ide.internal.api.project.ui.wizards.pages;

import com.pelnelio.ide.internal.api.core.TextUtils;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;

public class FilteredTemplateTree extends FilteredTree
{
   private Composite buttons;
   
   public FilteredTemplateTree(Composite parent, int treeStyle, PatternFilter filter, boolean useNewLook)
   {
      super(parent, treeStyle, filter, useNewLook);
   }

   /**
    * Tells whether the filter text is set (non-empty) and is not the
    * initial text.
    * @return true if a filter is set
    */
   public boolean isFilterSet() {
      String filterString = getFilterString();
      
      // Text equal to the initial prompt counts as no filter, just like empty text.
      if (!TextUtils.isEmpty(filterString) 
            && !filterString.equals(getInitialText())) {
         // Search predicate has been set
         return true;
      }
      else {
         return false;
      }
   }
   
   @Override
   protected void createControl(Composite parent, int treeStyle)
   {
      super.createControl(parent, treeStyle);

      // filterComposite and treeComposite are created by super.createControl, so this reparenting
      // has to come after that call. The new row takes the filter's old parent, the filter moves
      // into the row's first column, and moveAbove keeps the row above the tree.
      Composite filterArea = new Composite(filterComposite.getParent(), SWT.NONE);
      GridLayoutFactory.fillDefaults().numColumns(2).applyTo(filterArea);
      ((GridData) filterComposite.getLayoutData()).verticalAlignment = SWT.CENTER;
      filterComposite.setParent(filterArea);
      filterArea.moveAbove(treeComposite);
      
      buttons = new Composite(filterArea, SWT.NONE);
      GridLayoutFactory.swtDefaults().margins(-1, -1).applyTo(buttons);
      GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).applyTo(buttons);
      
      GridDataFactory.fillDefaults().grab(true, false).applyTo(filterArea);
   }

   /**
    * Composite in the second column of the filter row, which callers fill with their own buttons.
    */
   public Composite getButtons()
   {
      return buttons;
   }
   
}
