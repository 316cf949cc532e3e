package com.pelnelio.ide.internal.api.ui;

import com.pelnelio.ide.core.IDescribable;
import com.pelnelio.ide.internal.api.core.TextUtils;

import org.eclipse.swt.widgets.Composite;

/**
 * Shows the description of a describable as rich text: an optional prefix, the describable's own
 * description (HTML) and an optional suffix, one paragraph after another. With no describable it
 * shows the nothing-selected message.
 */
public class DescriptionComposite extends InfoComposite {

	private IDescribable describable;
	private String prefixText;
	private String suffixText;
	private String nothingSelectedMessage;

	public DescriptionComposite(Composite parent, int style) {
		super(parent, style, true);
	}

	/**
	 * Subclasses may override to adjust the prefix or suffix for each new describable before
	 * calling this.
	 */
	public void setDescribable(IDescribable describable) {
		this.describable = describable;
		updateText();
	}

	/**
	 * HTML shown above the description; null or empty for none.
	 */
	public void setPrefixText(String prefixText) {
		this.prefixText = prefixText;
		updateText();
	}

	/**
	 * HTML shown below the description; null or empty for none.
	 */
	public void setSuffixText(String suffixText) {
		this.suffixText = suffixText;
		updateText();
	}

	public void setNothingSelectedMessage(String nothingSelectedMessage) {
		this.nothingSelectedMessage = nothingSelectedMessage;
		updateText();
	}

	protected void updateText() {
		StringBuilder body = new StringBuilder();
		if (describable == null) {
			append(body, nothingSelectedMessage);
		} else {
			append(body, prefixText);
			append(body, describable.getDescription());
			append(body, suffixText);
		}
		// The head is given so that the stylesheet is put into it.
		setText("<html><head></head><body>" + body + "</body></html>"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static void append(StringBuilder body, String html) {
		if (TextUtils.isEmpty(html)) {
			return;
		}
		if (body.length() > 0) {
			body.append("<p/>"); //$NON-NLS-1$
		}
		body.append(html);
	}
}
