package com.pelnelio.ide.internal.api.platform.ui;

import com.pelnelio.ide.internal.api.ui.PlatformUtils;

import java.net.URL;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Utilities for building form components.
 */
public class FormUtils {

    /**
     * Creates a section inside the specified parent composite.
     * @param toolkit the form toolkit used to create the widgets
     * @param parent the parent composite
     * @param title the title of the section
     * @param description the description of the section
     * @param titleFont font used on the title
     * @param collapsible flag to make the section collapsible
     * @param withTitleBarDecoration flag to make the section decorated with a title bar (separator)
     * @return content client of the section
     */
    public static Composite createSection(FormToolkit toolkit, Composite parent, String title, String description,
            Font titleFont, boolean collapsible, boolean withTitleBarDecoration) {
        // The style bits are combined. For example, collapsible with a description gives
        // DESCRIPTION | EXPANDED | TWISTIE, so the section starts expanded.
        int style = 0;
        if (withTitleBarDecoration) {
            style |= Section.TITLE_BAR;
        }
        // A null description leaves out the description area entirely, not just its text.
        if (description != null) {
            style |= Section.DESCRIPTION;
        }
        if (collapsible) {
            style |= Section.EXPANDED | Section.TWISTIE;
        }
        Section section = toolkit.createSection(parent, style);
        // The section fills horizontally but does not take extra vertical space.
        GridDataFactory.fillDefaults().grab(true, false).applyTo(section);
        toolkit.paintBordersFor(section);
        section.setText(title);
        if (titleFont != null) {
            section.setFont(titleFont);
        }

        if (description != null) {
            section.setDescription(description);
        }

        Composite composite = toolkit.createComposite(section, SWT.NONE);
        toolkit.paintBordersFor(composite);
        // Setting the composite as the client makes it collapse and expand with the section.
        section.setClient(composite);
        composite.setLayout(new GridLayout(1, false));
        // The content takes the parent's background rather than the toolkit's, so it blends with
        // the parent.
        composite.setBackground(parent.getBackground());
        return composite;
    }

    /**
     * Creates a hyper link inside the specified parent composite.
     * @param toolkit the form toolkit used to create the link
     * @param parent the parent composite
     * @param text the text associated with the hyper link
     * @param task the task to run when the hyper link is executed
     * @return a new hyper link
     */
    public static Hyperlink createHyperlink(FormToolkit toolkit, Composite parent, String text, final Runnable task) {
        // Only activation runs the task. A null task causes a NullPointerException on the first
        // click, not here.
        Hyperlink link = toolkit.createHyperlink(parent, text, SWT.NONE);
        link.addHyperlinkListener(new IHyperlinkListener() {
            @Override
            public void linkActivated(HyperlinkEvent e) {
                task.run();
            }

            @Override
            public void linkEntered(HyperlinkEvent e) {
            }

            @Override
            public void linkExited(HyperlinkEvent e) {
            }
        });
        toolkit.paintBordersFor(link);
        return link;
    }

    /**
     * Creates a hyper link inside the specified parent composite.
     *
     * @param toolkit the form toolkit used to create the link
     * @param parent the parent composite
     * @param text the text associated with the hyper link
     * @param useExternalBrowser whether or not to use the external web browser
     * @param url the URL associated with this link
     * @return a new hyper link
     */
    public static Hyperlink createHyperlinkToWeb(FormToolkit toolkit, Composite parent, String text,
            final boolean useExternalBrowser, final URL url) {
        // The browser choice and the URL are fixed when the link is created.
        return createHyperlink(toolkit, parent, text, new Runnable() {
            @Override
            public void run() {
                if (useExternalBrowser) {
                    PlatformUtils.showWebPageInExternalBrowser(url);
                } else {
                    PlatformUtils.showWebPageInInternalBrowser(url);
                }
            }
        });
    }

    /**
     * Creates a hyper link inside the specified parent composite.
     *
     * @param toolkit the form toolkit used to create the link
     * @param parent the parent composite
     * @param text the text associated with the hyper link
     * @param helpTopic the help topic to associate with this link
     * @return a new hyper link
     */
    public static Hyperlink createHyperlinkToHelpTopic(FormToolkit toolkit, Composite parent, String text, final String helpTopic) {
        return createHyperlink(toolkit, parent, text, new Runnable() {
            @Override
            public void run() {
                // The topic is passed to the help system as given, with no check.
                PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(helpTopic);
            }
        });
    }
}
