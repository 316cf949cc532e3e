/*
 * Extends the project location page with a radio group for choosing how project files are
 * imported. Each time the page is shown, the template on the wizard's new-project descriptor
 * decides which modes are offered, and the button section is rebuilt with one radio per allowed
 * mode. The chosen mode is restored from dialog settings, passed to the descriptor on selection
 * and validation, and saved when the page is disposed. If the descriptor is not a new project, has
 * no template or allows no modes, the options are hidden and validation forces COPY.
 */
package com.pelnelio.ide.internal.api.project.ui.wizards.pages;

import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.project.core.INewProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.IWriteableProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.ImportMode;
import com.pelnelio.ide.internal.api.project.core.templates.ITemplate;
import com.pelnelio.ide.internal.api.project.core.templates.TemplateUtils;
import com.pelnelio.ide.internal.api.ui.LayoutUtils;
import com.pelnelio.ide.internal.project.ui.Activator;
import com.pelnelio.ide.internal.project.ui.internationalization.Messages;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Project location page that additionally lets the user choose the import mode for the project files.
 */
public class ProjectLocationAndImportModePage extends ProjectLocationSelectionPage {


  /**
   * Dialog-settings key holding the enum name of the last mode; loadPrefs reads it and savePrefs
   * writes it.
   */
  private static final String SETTING_IMPORT_MODE_OPTION = "settingImportModeOption";

  /**
   * Stays null until loadPrefs or validatePage assigns it; validatePage reports the page
   * incomplete while it is null.
   */
  protected ImportMode       importMode;

  /**
   * Holds only the modes the template allows, so a lookup for any other mode returns null.
   */
  protected Map<ImportMode, Button> importModeButtonMap;

  /**
   * Replaced by a new composite on every rebuild, so other code must not keep the old reference.
   */
  private Composite importModeButtonSection;

  private Label importModeLabel;


  @Override
  public void createControl(final Composite parent) {
    super.createControl(parent);
  }


  @Override
  protected void doCreateControls(final Composite container) {
    super.doCreateControls(container);

    Composite importSection = new Composite(container, SWT.NONE);
    GridLayoutFactory.fillDefaults().applyTo(importSection);
    GridDataFactory.fillDefaults().span(2, 1).applyTo(importSection);

    importModeLabel = new Label(importSection, SWT.WRAP);
    importModeLabel.setText(Messages.getString("ProjectLocationAndImportModePage.labelWithProjectFiles"));
    GridDataFactory.fillDefaults().applyTo(importModeLabel);
    // Created empty so that createImportSection can find the parent through getParent before it
    // disposes this section the first time.
    importModeButtonSection = new Composite(importSection, SWT.NONE);
  }


  @Override
  public void setVisible(final boolean visible) {
    if (visible) {
      // Runs before super.setVisible, which calls validatePage; validatePage reads the label's
      // visibility, so that visibility must be settled first.
      setVisibleButtons();
    }
    super.setVisible(visible);
  }


  private void setVisibleButtons() {
    IWriteableProjectDescriptor proj = getProjectWizard().getWriteableProjectDescriptor();
    if (!(proj instanceof INewProjectDescriptor)) {
      importModeLabel.setVisible(false);
      importModeButtonSection.setVisible(false);
      return;
    }

    ITemplate template = ((INewProjectDescriptor) proj).getTemplate();
    if (template == null) {
      importModeLabel.setVisible(false);
      importModeButtonSection.setVisible(false);
      return;
    }

    String compat = (String) template.getProperty("importModeCompatibility");
    Set<ImportMode> importModes = TemplateUtils.getValidImportModes(compat);

    /* No valid import modes: warn and hide the import options. */
    if (importModes == null || importModes.size() == 0) {
      Activator.reporter.logWarning(MessageFormat.format(
          Messages.getString("ProjectLocationAndImportModePage.textNoValidImportModes"), template.getId()));
      importModeLabel.setVisible(false);
      importModeButtonSection.setVisible(false);
      return;
    }

    importModeLabel.setVisible(true);

    createImportSection(importModes);
  }


  private void createImportSection(final Collection<ImportMode> validModes) {
    Composite parent = importModeButtonSection.getParent();
    // Disposing the old section also drops its radios and their listeners, so showing the page
    // again does not stack duplicate buttons.
    importModeButtonSection.dispose();

    importModeButtonSection = new Composite(parent, SWT.NONE);
    GridLayoutFactory.fillDefaults().applyTo(importModeButtonSection);
    LayoutUtils.createIndented(importModeButtonSection.getParent()).applyTo(importModeButtonSection);

    importModeButtonMap = new HashMap<>();
    // Iterating the enum rather than validModes keeps the radios in declaration order, whatever
    // order the set returns.
    for (ImportMode mode : ImportMode.values()) {
      if (validModes.contains(mode)) {
        Button radio = new Button(importModeButtonSection, SWT.RADIO);
        radio.setText(mode.getLabel());
        radio.setToolTipText(mode.getDescription());
        GridDataFactory.fillDefaults().grab(true, false).applyTo(radio);
        radio.setVisible(true);
        importModeButtonMap.put(mode, radio);
      }
    }

    setupEvents();
    go();

    // Resizing and relaying out the parent gives the new radios room; without it they may stay
    // hidden in a zero-size area.
    parent.setSize(parent.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    parent.layout(true, true);
  }


  protected void setupEvents() {
    for (Map.Entry<ImportMode, Button> ent : importModeButtonMap.entrySet()) {
      final ImportMode mode = ent.getKey();
      Button radio = ent.getValue();
      radio.addSelectionListener(new SelectionAdapter() {

        @Override
        public void widgetSelected(final SelectionEvent e) {
          importMode = mode;
          setPageComplete(validatePage());
        }
      });
    }
  }


  protected void go() {
    loadPrefs();
    // If the stored mode is not offered, the lookup returns null and the loop takes the first key
    // in HashMap order. The map is never empty here because setVisibleButtons returns before
    // rebuilding when no modes are valid.
    Button radio = importModeButtonMap.get(importMode);
    if (radio == null) {
      /* The stored mode has no button; fall back to the first mode that has one. */
      for (ImportMode mode : importModeButtonMap.keySet()) {
        if (importModeButtonMap.get(mode) != null) {
          radio = importModeButtonMap.get(mode);
          importMode = mode;
          break;
        }
      }
    }
    // Setting the selection in code does not fire the selection listener, so setImportMode is
    // called directly to pass the mode to the descriptor.
    radio.setSelection(true);
    setImportMode();
  }


  protected void loadPrefs() {
    String impStr = getDialogSettings().get(SETTING_IMPORT_MODE_OPTION);
    // A missing or empty setting falls back to LINK_LIBRARIES; a stored name with no matching
    // constant makes valueOf throw and is caught below.
    if (TextUtils.isEmpty(impStr)) {
      impStr = ImportMode.LINK_LIBRARIES.toString();
    }

    try {
      importMode = ImportMode.valueOf(impStr);
    } catch (IllegalArgumentException e) {
      importMode = ImportMode.LINK_LIBRARIES;
      Activator.reporter.logError("failed to recover setting", e);
    }
  }


  private void setImportMode() {
    /* The import mode is only stored on a new project descriptor. */
    INewProjectDescriptor proj = null;
    if (getProjectWizard().getWriteableProjectDescriptor() instanceof INewProjectDescriptor) {
      proj = (INewProjectDescriptor) getProjectWizard().getWriteableProjectDescriptor();
    }

    if (proj != null) {
      proj.setImportMode(importMode);
    }
  }


  protected void savePrefs() {
    if (importMode != null) {
      getDialogSettings().put(SETTING_IMPORT_MODE_OPTION, importMode.toString());
    }
  }


  @Override
  protected boolean validatePage() {

    // A visible label means the template offers modes; when it is hidden, COPY is used regardless
    // of any stored choice.
    if (importModeLabel.isVisible()) {
      setImportMode();
    } else {
      importMode = ImportMode.COPY;
    }

    // The parent's check covers the project name and location; this page adds only the requirement
    // that a mode is set.
    if (super.validatePage() && importMode != null) {
      return true;
    }

    return false;
  }


  @Override
  public void dispose() {
    // Saves only while the options are shown, so a COPY forced on a hidden section does not
    // overwrite the user's stored choice.
    if (importModeLabel != null && importModeLabel.getVisible()) {
      savePrefs();
    }
    super.dispose();
  }

}
