/*
 * Shows the properties of a selected service context as a two-column name/value table. The
 * listener returned by getSelectionRefresher feeds the chosen context into the viewer. The content
 * provider then reads the context's property map, wraps each entry in a holder and sorts the
 * holders by key. The label provider prints the key and a JSON rendering of the value. The
 * viewer's input is the only state: it is null until a context is selected, and it becomes null
 * again whenever a selection is not a context.
 */
package com.pelnelio.ide.internal.tcf.ui;

import com.pelnelio.ide.internal.api.core.InternalJSON;
import com.pelnelio.ide.internal.tcf.ui.internationalization.Messages;
import com.pelnelio.ide.tcf.services.ISLSService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Manages the properties content section
 */
public class PropertiesSection {

	/**
	 * Pairs one property key with its value; ordering uses only the key, so rows are listed by
	 * name in String order, where upper case sorts before lower case.
	 */
	static class PropertyHolder implements Comparable<PropertyHolder>{
		private String key;
		private Object value;
		public PropertyHolder(String key, Object value) {
			super();
			this.key = key;
			this.value = value;
		}
		
		@Override
		public int compareTo(PropertyHolder o) {
			return this.key.compareTo(o.key);
		}
	}
	
	private static class PropertyLabelProvider extends BaseLabelProvider implements ITableLabelProvider {

		private InternalJSON json = new InternalJSON(null);

		@Override
		public String getColumnText(Object element, int columnIndex) {
			if(element instanceof PropertyHolder) {
				PropertyHolder holder = (PropertyHolder) element;
				if(columnIndex == 0) {
					return holder.key;
				} else {
					String value;
					try {
						// The value column shows the value serialized by the JSON helper; if that
						// throws IOException, String.valueOf is used instead.
						value = json.toJSON(holder.value);
					} catch (IOException e) {
						value = String.valueOf(holder.value);
					}
					return value;
				}
			}
			return "";
		}
		/**
		 * No image
		 */
		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}
	}
	
	
	private static class PropertyContentProvider implements IStructuredContentProvider {

		private ISLSService.Context context;

		PropertyContentProvider() {};
		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// The viewer passes every new input here, including null; the cast means any non-null
			// input must be a service context, and getElements reads this field rather than its
			// argument.
			context = (ISLSService.Context) newInput;
		}
		
		public void dispose() {
			
		}
		
		@Override
		public Object[] getElements(Object inputElement) {
			// With no context the table shows no rows.
			if(context == null) {
				return new Object[0];
			}
			List<PropertyHolder> props = new ArrayList<PropertyHolder>();
			for(Map.Entry<String, Object> ent : context.getProperties().entrySet()) {
				props.add(new PropertyHolder(ent.getKey(), ent.getValue()));
			}
			
			Collections.sort(props);
			return props.toArray(new PropertyHolder[props.size()]);
		}
	}

	
	private TableViewer properties;
	public PropertiesSection(Composite parent) {
		this.properties = new TableViewer(parent);
		Table table = properties.getTable();
		TableColumn name = new TableColumn(table, SWT.NONE);
		name.setText(Messages.getString("PropertiesSection.textName")); //$NON-NLS-1$
		TableColumn value = new TableColumn(table, SWT.NONE);
		value.setText(Messages.getString("PropertiesSection.textValue")); //$NON-NLS-1$
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		// Hash lookup lets the viewer find rows by element quickly on refresh.
		properties.setUseHashlookup(true);
		properties.setLabelProvider(new PropertyLabelProvider());
		properties.setContentProvider(new PropertyContentProvider());
		properties.setInput(null);
	}
	
	public ISelectionChangedListener getSelectionRefresher() {
		return 		new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				Object ent = ((IStructuredSelection)event.getSelection()).getFirstElement();
				if(ent instanceof DeviceAgentSessionView.ContextHolder) {
					ent = ((DeviceAgentSessionView.ContextHolder)ent).getContext();
				}
				
				if(ent instanceof ISLSService.Context) {
					// Columns are sized only when the table goes from no input to a context, that
					// is on first display and after each reset, not on every selection.
					boolean needsPack = properties.getInput() == null;
					properties.setInput(ent);
					if(needsPack) {
						boolean first = true;
						int width = 0;
						// The first column is packed to its contents and the second takes the rest
						// of the client width; for example, a 400-pixel client area with a
						// 120-pixel first column gives the second 280 pixels.
						for(TableColumn col : properties.getTable().getColumns()) {
							if(first) {
								col.pack();
								width = col.getWidth();
								first = false;
							} else {
								col.setWidth(properties.getTable().getClientArea().width - width);
							}
						}
					}
				} else {
					// Any other selection, including an empty one whose first element is null,
					// clears the table, so the next context selected re-sizes the columns.
					setContext(null);
				}
			}
		};
		
	}
	public void setContext(ISLSService.Context context) {
		if(context == null) {
			properties.setInput(null);
		} else {
			properties.setInput(context);
		}
	}
	
	/**
	 * Refresh the properties view.
	 *  Will use contentprovider to query the Context object for property changes
	 *  and the label provider to format the information.
	 */
	public void refresh() {
		properties.refresh();
	}
	/**
	 * Get the properties controls widget associated with this section
	 * @return the control, never null.
	 */
	public Control getControl() {
		return properties.getControl();
	}
	/**
	 * Get the current context associated with this properties view.
	 * @return Context, might be null.
	 */
	public ISLSService.Context getContext() {
		return (ISLSService.Context) properties.getInput();
	}
}
