/*
 * Callbacks for an SLSToolTip popup: when it is shown, disposed (with whether it was clicked) and
 * clicked.
 */
package com.pelnelio.ide.internal.api.ui.custom;

import org.eclipse.swt.events.SelectionEvent;

public interface ISLSToolTipListener {

  public void popupShown(SLSToolTip slsToolTip);

  public void popupDisposed(SLSToolTip slsToolTip, boolean wasClicked);

  public void popupClicked(SLSToolTip slsToolTip, SelectionEvent e);
}
