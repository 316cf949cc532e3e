/*
 * Empty implementation of every ISLSToolTipListener callback, so a listener can override only the
 * events it needs.
 */
package com.pelnelio.ide.internal.api.ui.custom;

import org.eclipse.swt.events.SelectionEvent;

///////////////////////////////////////////////////////////////////////////////
//This is a helper class for ISLSToolTipListener.
///////////////////////////////////////////////////////////////////////////////
public class SLSToolTipAdapter implements ISLSToolTipListener {
	//--------------------------------------------------
	// Overrides / Implements
	//--------------------------------------------------
	@Override
	public void popupShown(SLSToolTip popup) {

	}
	/**
	 * wasClicked is true when SLSToolTip closed after a click on the balloon.
	 */
	@Override
	public void popupDisposed(SLSToolTip popup, boolean wasClicked) {

	}
	@Override
	public void popupClicked(SLSToolTip popup, SelectionEvent e) {

	}

}
