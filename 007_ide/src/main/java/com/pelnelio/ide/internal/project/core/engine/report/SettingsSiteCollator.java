/*
 * Collects pairs of converted options, an external option and the internal option it maps to, and
 * renders them as HTML table rows. addMapping turns each option into a tool, option and value
 * triple via the property registry and groups the pairs by external property. flush writes one
 * six-column row per external property, sorted by group label then property label, and empties the
 * map so the collator can gather again. The constructor flag decides whether ids or labels are
 * shown.
 */
package com.pelnelio.ide.internal.project.core.engine.report;

import com.pelnelio.ide.core.IProperty;
import com.pelnelio.ide.core.IPropertyGroup;
import com.pelnelio.ide.core.Pair;
import com.pelnelio.ide.internal.api.core.PropertyConversionUtils;
import com.pelnelio.ide.internal.api.core.PropertyRegistry;
import com.pelnelio.ide.internal.api.core.html.HtmlContainerNode;
import com.pelnelio.ide.internal.api.core.html.HtmlTable;
import com.pelnelio.ide.internal.api.core.html.HtmlText;
import com.pelnelio.ide.internal.api.core.html.IHtmlNode;
import com.pelnelio.ide.internal.api.project.core.model.MConvertedOption;
import com.pelnelio.ide.internal.project.core.Activator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class SettingsSiteCollator {
	/**
	 * Responsible for collating site that represent "compatible"
	 * settings, and formatting them on one line.
	 */
	
	static class SettingEntry {
		IProperty property;
		String tool;
		String option;
		String value;
	
		public SettingEntry(IProperty property, String tool, String option,
				String value) {
			super();
			this.property = property;
			this.tool = tool;
			this.option = option;
			this.value = value;
		}
		
	}
	
	/**
	 * Three columns for the external tool, option and value, then three for the internal side.
	 */
	private static final int NUM_COLUMNS = 6;
	private HtmlTable table;
	/**
	 * Keyed by external property in insertion order, though flush sorts the keys before writing
	 * rows.
	 */
	private Map<IProperty,List<Pair<SettingEntry, SettingEntry>>> settingMaps;
	private boolean showIds;

	public SettingsSiteCollator(HtmlTable table, boolean useIds) {
		this.table = table;
		this.showIds = useIds;
		settingMaps = new LinkedHashMap<IProperty, List<Pair<SettingEntry, SettingEntry>>>();
	}

	/**
	 * An external option that can't be resolved drops the mapping; the assert only trips when
	 * assertions are enabled. Example: mapping external A to internal X with value 1, then again
	 * with value 2, updates the stored pair to value 2; mapping A to Y afterwards appends a second
	 * pair, and both appear in A's row.
	 */
	public void addMapping(MConvertedOption extOpt, MConvertedOption internalOption) {
		SettingEntry incoming = getSettingEntry(extOpt);
		if(incoming==null) {
			assert(false); 
			return;
		}
		SettingEntry outgoing = getSettingEntry(internalOption);
		// second entry could be null (sites that are provisioned but not mapped)
		List<Pair<SettingEntry, SettingEntry>> list = settingMaps.get(incoming.property);
		if(list==null) {
			list = new ArrayList<Pair<SettingEntry,SettingEntry>>(1);
			settingMaps.put(incoming.property, list);
		}
		Pair<SettingEntry, SettingEntry> pair = new Pair<SettingEntry, SettingEntry>(incoming, outgoing);
		// update existing value if mapping exists
		for(Pair<SettingEntry, SettingEntry> exist:list) {
			// A pair matches when its internal property equals the new one, or when neither pair
			// has an internal side.
			if(exist.first!=null && exist.first.property.equals(incoming.property) && 
					((exist.second!=null && outgoing!=null && exist.second.property.equals(outgoing.property)) || 
							(exist.second==null && outgoing==null))) {
				// found an existing mapping, update the text by just taking the first one
				exist.first.value = incoming.value;
				// A match with no internal entry means outgoing is null too, so only the external
				// value changes.
				if(exist.second!=null) {
					exist.second.value = outgoing.value;
				}
				return;
			}
		}
		
		list.add(pair);
	}
	
	/**
	 * Returns null for a null spec, or after logging an error when the tool or option isn't
	 * registered.
	 */
	protected SettingEntry getSettingEntry(MConvertedOption spec) {
        if(spec == null) return null;
        
        IPropertyGroup specTool = PropertyRegistry.INSTANCE.findPropertyGroup(spec.getToolId());
        IProperty specOpt = PropertyRegistry.INSTANCE.findDescriptor(spec.getOptionId());
        if (specTool == null || specOpt == null) {
            Activator.reporter.logError("unregistered setting for option: " + spec);
            return null;
        }
       
        // With showIds set, tool and option ids are returned with the stringized value as is,
        // skipping label and enum lookup.
        String value = PropertyConversionUtils.stringizeValue(specOpt, spec.getValue());
        
        // quick and dirty, use ids instead of labels, the caller can replace where necessary
        if(showIds) 
        	return new SettingEntry(specOpt, spec.getToolId(), spec.getOptionId(), value);
        
        String tool = specTool.getLabel();
        String option = specOpt.getLabel();
        // Enum values map to labels by position: with values [a, b] and labels [Alpha, Beta],
        // value b is at index 1 and shows as Beta. The value stays unchanged when it isn't listed
        // or the label list is missing or shorter.
        if (specOpt.getType().isEnum()) {
        	// if enum value have associated label
        	List<String> enums = specOpt.getType().getEnumValues();
        	int idx = enums.indexOf(value);
        	List<String> enumLabels = specOpt.getType().getEnumLabels();
        	if(idx>=0 && enumLabels!=null && idx<enumLabels.size()) {
        		value = enumLabels.get(idx);
        	}
        }
        return new SettingEntry(specOpt, tool, option, value);
    }
	
	public void flush() {
		// Orders rows by the property group's label, then by the property's own label.
		Comparator<IProperty> comparator = new Comparator<IProperty>() {
			@Override
			public int compare(IProperty o1, IProperty o2) {
				int diff = o1.getParent().getLabel().compareTo(o2.getParent().getLabel());
				if(diff!=0) 
					return diff;
				return o1.getLabel().compareTo(o2.getLabel());
			}
		};
		IProperty[] keys = settingMaps.keySet().toArray(new IProperty[settingMaps.keySet().size()]);
		Arrays.sort(keys, comparator);
		for(IProperty key:keys) {
			// create the new row
			List<Pair<SettingEntry, SettingEntry>> list = settingMaps.get(key);
			
			// one column data per column
			@SuppressWarnings("unchecked")
            Collection<String>[] columnDatas = new Collection[NUM_COLUMNS];
			// Columns keep first-seen order; the first five drop repeated text, so a shared tool
			// or option shows once, while the last keeps every internal value, duplicates
			// included.
			for (int col = 0; col < columnDatas.length; col++) {
				if(col==NUM_COLUMNS-1)  // last column has to preserve the order
					columnDatas[col] = new ArrayList<String>(1);
				else
					columnDatas[col] = new LinkedHashSet<String>(1);
			}
			for(Pair<SettingEntry, SettingEntry> pair:list) {
				updateRow(columnDatas, pair.first, pair.second);
			}
			
			IHtmlNode[]	columns = new IHtmlNode[columnDatas.length];
			for (int col = 0; col < columns.length; col++) {
				columns[col] = makeColumnNode(columnDatas[col]);
			}
			table.addRow(columns);
		}
		// Clearing lets the same collator gather a new batch; a second flush without new mappings
		// adds no rows.
		settingMaps.clear();
	}
	
	/**
	 * An empty column becomes empty text, a single value plain text, and several values a bulleted
	 * ul list.
	 */
	private IHtmlNode makeColumnNode(Collection<String> collection) {
		if(collection.isEmpty())
			return new HtmlText("");
		if(collection.size()==1)
			return new HtmlText(collection.iterator().next());

		HtmlContainerNode node = new HtmlContainerNode("", "ul");
		for (String text : collection) {
			HtmlContainerNode sub = new HtmlContainerNode("", "li");
			sub.add(new HtmlText(text));
			node.add(sub);
		}
		return node;
	}
	
	private void updateRow(Collection<String>[] columns, SettingEntry first, SettingEntry second) {
		if(first!=null) {		
			columns[0].add(first.tool);
			columns[1].add(first.option);
			columns[2].add(first.value);
		}
		// A null internal entry, for options provisioned but not mapped, leaves the last three
		// columns empty.
		if(second!=null) {
			columns[3].add(second.tool);
			columns[4].add(second.option);
			columns[5].add(second.value);
		}
	}
}
