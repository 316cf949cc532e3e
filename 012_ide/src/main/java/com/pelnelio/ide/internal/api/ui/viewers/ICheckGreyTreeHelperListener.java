/*
 * Callback receiving a batch of elements whose check state changed together.
 */
package com.pelnelio.ide.internal.api.ui.viewers;

import java.util.Collection;

public interface ICheckGreyTreeHelperListener<Element> {

    void changedState(Collection<Element> elements, boolean isChecked);
	
}
