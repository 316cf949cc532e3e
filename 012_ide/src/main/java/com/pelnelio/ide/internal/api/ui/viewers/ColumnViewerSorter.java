/*
 * Sorts a JFace table or tree viewer by whichever registered column the user clicks, and keeps the
 * chosen column and direction in instance-scope preferences. Each added column gets a ColumnSorter
 * that listens for header selection and updates the shared sortColumn and sortDirection fields.
 * One ViewerComparator installed on the viewer reads those fields and delegates to the active
 * column's comparator, scaled by the direction. Columns should be added before loadSettings so the
 * first-added column can serve as the default, and saveSettings writes the state back.
 */
package com.pelnelio.ide.internal.api.ui.viewers;

import com.pelnelio.ide.internal.ui.Activator;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerColumn;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public class ColumnViewerSorter {

	/**
	 * Binds one column id to its comparator and header listener; it reads and writes the outer
	 * sorter's fields rather than holding sort state of its own.
	 */
	class ColumnSorter {
	    ViewerColumn column;
	    Comparator<Object> baseComparator;
	    Listener eventListener;
	    private String id;
	    
	    public ColumnSorter(String id, ViewerColumn column, Comparator<Object> baseComparator) {
	        this.id = id;
	        this.column = column;
	        this.baseComparator = baseComparator;
	        eventListener = new Listener() {
	            @Override
	            public void handleEvent(Event event) {
	                if (event.type == SWT.Selection) {
	                    // Clicking a different column only switches the active id and resets the
	                    // direction to 0; the previous column's indicator is redrawn, which with
	                    // direction 0 means no arrow.
	                    if (!id.equals(sortColumn)) {
	                        ColumnSorter prevSort = sortInfoMap.get(sortColumn);
	                        sortColumn = id;
	                        sortDirection = 0;
	                        if (prevSort != null)
	                            prevSort.updateSortIndicator();
	                    } else {
	                        // Repeated clicks on the active column cycle the direction 0 → 1 → -1
	                        // → 1 and so on; 1 shows SWT.DOWN and -1 shows SWT.UP.
	                        sortDirection = sortDirection == 0 ? 1 : -sortDirection;
	                        updateSortIndicator();
	                        // Setting the comparator again and refreshing makes the viewer re-sort
	                        // with the new direction.
	                        viewer.setComparator(comparator);
	                        viewer.refresh();
	                    }
	                }
	            }
	        };
	        // Only table and tree columns are accepted; any other ViewerColumn throws before the
	        // sorter is stored in the map.
	        if (column instanceof TableViewerColumn) {
	            TableViewerColumn tableViewerColumn = (TableViewerColumn) column;
	            tableViewerColumn.getColumn().addListener(SWT.Selection, eventListener);
	        } else if (column instanceof TreeViewerColumn) {
	            TreeViewerColumn treeViewerColumn = (TreeViewerColumn) column;
	            treeViewerColumn.getColumn().addListener(SWT.Selection, eventListener);
	        } else {
	            throw new IllegalArgumentException("unknown column type");
	        }
	        // Each new column is made the widget's sort column at once, so after several addColumn
	        // calls the last one holds the indicator until a click or loadSettings changes it.
	        updateSortIndicator();
	    }
	    
	    /**
	     * Casts the column to match the viewer's type, so a tree column on a table viewer, or the
	     * reverse, fails with ClassCastException.
	     */
	    protected void updateSortIndicator() {
	        if (viewer instanceof TableViewer) {
	            Table table = ((TableViewer) viewer).getTable();
	            table.setSortColumn(((TableViewerColumn) column).getColumn());
	            table.setSortDirection(sortDirection == 0 ? SWT.NONE : sortDirection == 1 ? SWT.DOWN : SWT.UP);
	        } else if (viewer instanceof TreeViewer) {
	            Tree tree = ((TreeViewer) viewer).getTree();
	            tree.setSortColumn(((TreeViewerColumn) column).getColumn());
	            tree.setSortDirection(sortDirection == 0 ? SWT.NONE : sortDirection == 1 ? SWT.DOWN : SWT.UP);
	        } 
	    }
	    
	}

    public static boolean SHOW_IMAGES = false;
	private String prefsId;
	
	/**
	 * Insertion-ordered, so loadSettings can take the first added column as the default.
	 */
	private Map<String, ColumnSorter> sortInfoMap = new LinkedHashMap<String, ColumnSorter>();
	private String sortColumn;
	/**
	 * 0 means unsorted, 1 keeps the base comparator's order and -1 reverses it, because the
	 * comparator multiplies every result by this value.
	 */
	private int sortDirection;
    private ViewerComparator comparator;
    private ColumnViewer viewer;
    
    public ColumnViewerSorter(String prefsId, ColumnViewer viewer) {
		this.prefsId = prefsId;
        this.viewer = viewer;
        comparator = new ViewerComparator() {
		    @Override
		    public int compare(Viewer viewer, Object e1, Object e2) {
		        // With no active column the default ViewerComparator ordering is used; either way
		        // a direction of 0 makes every pair compare as equal.
		        ColumnSorter sorter = sortInfoMap.get(sortColumn);
		        if (sorter == null) 
		            return sortDirection * super.compare(viewer, e1, e2);
		        
		        return sortDirection * sorter.baseComparator.compare(e1, e2);
		    }
		    
		    // Defers to shouldSort so subclasses can skip sorting; a skipped array keeps the order
		    // it arrived in.
		    @Override
		    public void sort(Viewer viewer, Object[] elements) {
		        if (shouldSort(viewer, elements))
		          super.sort(viewer, elements);
		    };
		
		    // Returning true makes any property change passed to the viewer's update trigger a
		    // re-sort.
		    public boolean isSorterProperty(Object element, String property) {
		        return true;
		    };
		};
        viewer.setComparator(comparator);
	}
	
	protected boolean shouldSort(Viewer viewer, Object[] elements) {
	    return true;
	}

    public void addColumn(String id, ViewerColumn column, Comparator<Object> baseComparator) {
        ColumnSorter sorter = new ColumnSorter(id, column, baseComparator);
        // A duplicate id throws IllegalArgumentException and the sorter already mapped to that id
        // stays in place.
        if (sortInfoMap.containsKey(id)) 
            throw new IllegalArgumentException("redefining sorter");
        sortInfoMap.put(id, sorter);
    }
    
	/**
	 * Orders rows by the text shown in the column at index, compared case-sensitively with
	 * String.compareTo, so "Zeta" sorts before "alpha".
	 */
	public void addColumn(String id, final ViewerColumn column, final int index) {
        addColumn(id, column, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                String label1 = getLabel(o1);
                String label2 = getLabel(o2);
                return label1.compareTo(label2);
            }

            private String getLabel(Object el) {
                IBaseLabelProvider labelProv = column.getViewer().getLabelProvider();
                // Table label providers give per-column text; otherwise the provider is cast to
                // ILabelProvider and its single label is used whatever the column.
                if (labelProv instanceof ITableLabelProvider) 
                    return ((ITableLabelProvider) labelProv).getColumnText(el, index);
                return ((ILabelProvider) labelProv).getText(el);
            }});
    }
	
	/**
	 * Removes only the map entry; the header listener stays attached, and if id was active the
	 * comparator falls back to the default ordering.
	 */
	public void removeColumn(String id) {
	    sortInfoMap.remove(id);
	}
	
	/**
	 * Returns the prefsId child of the plug-in's instance-scope node, or null when that node is
	 * unavailable.
	 */
	protected Preferences getPrefs() {
		IEclipsePreferences pluginPrefs = InstanceScope.INSTANCE.getNode("com.pelnelio.ide.ui");
		if (pluginPrefs != null) {
			return pluginPrefs.node(prefsId);
		}
		return null;

	}

	public void loadSettings() {
		Preferences prefs = getPrefs();
		if (prefs == null) 
			return;

		// With no columns added the default is null, leaving the comparator on its fallback
		// ordering.
		String defaultSortColumn = sortInfoMap.isEmpty() ? null : sortInfoMap.keySet().iterator().next();
		
        sortColumn = prefs.get("sortColumn", defaultSortColumn);
        // A missing direction defaults to 1; only the indicator is updated here, so the new order
        // appears on the viewer's next refresh.
        sortDirection = prefs.getInt("sortDirection", 1);
        ColumnSorter sorter = sortInfoMap.get(sortColumn);
        if (sorter != null) {
            sorter.updateSortIndicator();
        }
	}
	

	
	public void saveSettings() {
		Preferences prefs = getPrefs();
		if (prefs == null) 
			return;

		// Nothing is written until a column has been chosen by a click or by loadSettings; flush
		// still runs, and its failure is logged rather than thrown.
		if (sortColumn != null) {
			prefs.put("sortColumn", sortColumn);
			prefs.putInt("sortDirection", sortDirection);
		}
		
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			Activator.reporter.logError("failed to save prefs", e);
		}
	}
	
}
