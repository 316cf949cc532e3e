package com.pelnelio.ide.internal.api.tcf.ui;

import com.pelnelio.ide.internal.tcf.ui.Activator;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A simplified text editor that is specific for dealing with IPv4 network addresses.
 * Displays 4 text fields with periods between.  Each text field allows up to 3 
 * numeric digits, that are constrained to be in the range 0-255.
 * 
 */
public class NetworkAddressEditor extends Composite {
	
	private int boxWidth;
	private Text[] editors;
	
	public NetworkAddressEditor(Composite parent, int style) {
		super(parent, style);
		
		editors = new Text[4];
		
		// Seven columns: four fields and three dot labels, with no spacing between them.
		GridLayoutFactory.fillDefaults().numColumns(7).spacing(0, 0).applyTo(this);
		
		GC gc = new GC(parent.getDisplay());
		// Four average character widths give room for three digits plus some margin.
		boxWidth = gc.getFontMetrics().getAverageCharWidth() * 4;
		gc.dispose();
		
		editors[0] = createEditor();
		createSeparator();
		editors[1] = createEditor();
		createSeparator();
		editors[2] = createEditor();
		createSeparator();
		editors[3] = createEditor();

		// Tab moves only between the four fields, skipping the dot labels.
		setTabList(editors);
	}

	private Text createEditor() {
		
		final Text editor = new Text(this, SWT.SINGLE | SWT.BORDER | SWT.CENTER);
		
		editor.setTextLimit(3);
		
		editor.addFocusListener(new FocusAdapter() {
			
			@Override
			public void focusGained(FocusEvent e) {
				editor.selectAll();				
			}
			
			@Override
			public void focusLost(FocusEvent e) {
				// An emptied field becomes "0" when it loses focus, so no part is left blank.
				if (editor.getText().isEmpty()) {
					editor.setText("0");
				}
			}
			
		});
		
		editor.addVerifyListener(new VerifyListener() {
			
			public void verifyText(VerifyEvent e) {
				// Rejected by default and accepted only if every check below passes.
				e.doit = false;
				
				try {
					// The result is built by replacing the affected range with the new text.
					// An empty result is allowed. Non-digits fail parseInt, and "25" followed
					// by "6" gives 256, which is rejected.
					String current = editor.getText();
					String text = current.substring(0, e.start) + e.text + current.substring(e.end);
					if (text.isEmpty()) {
						e.doit = true;
						return;
					}
					int value = Integer.parseInt(text);
					if (value < 0 || value > 255) {
						return;
					}
				} catch (NumberFormatException ex) {
					return;
				}
				
				e.doit = true;
			}
		});		
		GridDataFactory.fillDefaults().hint(boxWidth, SWT.DEFAULT).applyTo(editor);
		return editor;
	}
	
	private void createSeparator() {
		Label separator = new Label(this, SWT.NONE);
		separator.setText(".");
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.END).applyTo(separator);
	}
	
	/**
	 * @return string representation of address
	 */
	public String getValue() {
		return editors[0].getText() + "." + editors[1].getText() + "." + 
			editors[2].getText() + "." + editors[3].getText();
	}
	
	/**
	 * @param value if not in <code>a.b.c.d</code> format, then value is reset
	 */
	public void setValue(String value) {
		
		try {
			// Splits on a literal dot. "1.2.3" yields three parts and resets the fields.
			String[] values = value.split("\\.");
			if (values.length != 4) {
				throw new Exception("invalid address: " + value);
			}
			
			// Validate values so that an exception is thrown if things are wrong.
			for (String part : values) {
				int partValue = Integer.parseInt(part);
				if (partValue < 0 || partValue > 255) {
					throw new Exception("invalid address: " + value);
				}
			}
			
			for (int i = 0; i < 4; i++) {
				editors[i].setText(values[i]);
			}
			
		} catch (Throwable t) {
			for (int i = 0; i < 4; i++) {
				editors[i].setText("0");
			}
			Activator.reporter.logException(t);
		}
		
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		// Only the children are enabled or disabled, not the composite itself.
		for (Control child : getChildren()) {
			child.setEnabled(enabled);
		}		
	}

}
