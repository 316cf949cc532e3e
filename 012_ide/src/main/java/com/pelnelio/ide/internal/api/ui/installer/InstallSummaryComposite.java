/*
 * Shows a caption and a tree of installable-unit ids grouped under the keys of a profile map, with
 * readable labels fetched from p2 and cached. setProfileToIUs drops empty entries and hands the
 * map to the tree later on the UI thread. Two special elements, studio and programmer, get fixed
 * product names, and studio sorts first; nested ids without a real label are hidden.
 */
package com.pelnelio.ide.internal.api.ui.installer;

import com.pelnelio.ide.internal.api.installer.core.P2InstallerUtils;
import com.pelnelio.ide.internal.api.ui.LayoutUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class InstallSummaryComposite extends Composite {

    /**
     * Cache from unit id to display label, filled on demand; ids with no p2 label map to
     * themselves.
     */
    private Map<String, String> iuLabels = new HashMap<String, String>();

    private IProvisioningAgent agent;

    private Map<String, Collection<String>> profileToIUs;

    private static final String SIMPLICITY_STUDIO = "Simplicity Studio";
    private static final String SIMPLICITY_PROGRAMMER = "Simplicity Programmer";

    private TreeViewer iuTreeViewer;

    public InstallSummaryComposite(Composite parent, IProvisioningAgent agent, String labelText) {
        super(parent, SWT.NONE);
        this.agent = agent;

        GridLayoutFactory.fillDefaults().margins(6, 6).applyTo(this);

        Label label = new Label(this, SWT.WRAP);
        label.setText(labelText);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(label);

        iuTreeViewer = new TreeViewer(this, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        // Expands three levels when input is set, so the grouped ids show without clicking.
        iuTreeViewer.setAutoExpandLevel(3);
        iuTreeViewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                if ("studio".equals(element))
                    return SIMPLICITY_STUDIO;
                if ("programmer".equals(element))
                    return SIMPLICITY_PROGRAMMER;

                // Labels are trimmed for display only; the filter below compares the untrimmed
                // cached value.
                return findOrFetchLabel((String) element).trim();

            }
        });

        iuTreeViewer.addFilter(new ViewerFilter() {

            // hide child IUs that have no label of their own
            @Override
            public boolean select(Viewer viewer, Object parentElement, Object element) {
                // A String parent means a nested element; an id equal to its label means the
                // lookup fell back to the id, so that element is hidden.
                if (parentElement instanceof String) {
                    String label = findOrFetchLabel((String) element);
                    if (element.equals(label))
                        return false;
                }

                return true;
            }

        });

        iuTreeViewer.setComparator(new ViewerComparator() {
            @Override
            public int compare(Viewer viewer, Object e1, Object e2) {
                if ("studio".equals(e1))
                    return -1;
                if ("studio".equals(e2))
                    return 1;

                return super.compare(viewer, e1, e2);
            }
        });

        iuTreeViewer.setContentProvider(new ProfileAndIUsContentProvider());

        LayoutUtils.createIndented(this).indent(6, 6).applyTo(iuTreeViewer.getControl());
    }

    /**
     * The first lookup of an id queries p2 on the calling thread, which for the label provider and
     * filter is the UI thread; later lookups hit the cache, misses included.
     */
    protected String findOrFetchLabel(String iu) {
        String label = iuLabels.get(iu);
        if (label == null) {
            label = P2InstallerUtils.getLabel(agent, iu, new NullProgressMonitor());
            if (label == null)
                label = iu;
            iuLabels.put(iu, label);
        }
        return label;
    }

    public void setProfileToIUs(Map<String, ? extends Collection<String>> rawProfileToIUs) {
        // Only non-empty entries are kept; the collections themselves are stored as given.
        profileToIUs = new HashMap<String, Collection<String>>();
        for (Entry<String, ? extends Collection<String>> ent : rawProfileToIUs.entrySet()) {
            if (!ent.getValue().isEmpty())
                profileToIUs.put(ent.getKey(), ent.getValue());
        }

        // The tree update is deferred to the UI thread, so getProfileToIUs already returns the new
        // map before the tree shows it.
        Display.getDefault().asyncExec(new Runnable() {

            @Override
            public void run() {
                iuTreeViewer.setInput(profileToIUs);
                iuTreeViewer.refresh();
            }
        });
    }

    public Map<String, Collection<String>> getProfileToIUs() {
        return profileToIUs;
    }

}
