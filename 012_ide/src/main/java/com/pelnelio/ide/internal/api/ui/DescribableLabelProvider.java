package com.pelnelio.ide.internal.api.ui;

import com.pelnelio.ide.core.IDescribable;
import com.pelnelio.ide.core.IVersionedDescriptor;
import com.pelnelio.ide.internal.api.core.TextUtils;

import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Font;

/**
 * Labels describables by their label; versioned descriptors also show their version. Anything
 * else is labelled by its string form.
 */
public class DescribableLabelProvider extends LabelProvider implements IFontProvider {

	@Override
	public String getText(Object element) {
		if (element instanceof IVersionedDescriptor) {
			return getVersionedDescriptorText((IVersionedDescriptor) element);
		}
		if (element instanceof IDescribable) {
			return ((IDescribable) element).getLabel();
		}
		return super.getText(element);
	}

	/**
	 * Label followed by the version label, e.g. "GNU ARM 4.9.3"; just the label when there is no
	 * version. Subclasses may override to change the text of versioned descriptors.
	 */
	protected String getVersionedDescriptorText(IVersionedDescriptor element) {
		String version = element.getVersionLabel();
		if (TextUtils.isEmpty(version)) {
			return element.getLabel();
		}
		return element.getLabel() + " " + version; //$NON-NLS-1$
	}

	/**
	 * The viewer's font for every element; subclasses may override.
	 */
	@Override
	public Font getFont(Object element) {
		return null;
	}
}
