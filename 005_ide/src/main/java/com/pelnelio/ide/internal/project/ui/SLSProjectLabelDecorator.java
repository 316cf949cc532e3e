/*
 * Lightweight decorator that adds a configuration, part and SDK suffix to open projects and
 * colours them gray or red when the configuration refers to something disabled or missing. The
 * constructor registers listeners with the part, SDK, toolchain and project managers, and dispose
 * removes those four. A part, SDK or toolchain event looks for projects whose current
 * configuration names the changed object's id and fires one label-changed event for them. A change
 * of active configuration fires an event for that single project. Viewers then call decorate
 * again, which rebuilds the suffix and colour through computeLabel.
 */
package com.pelnelio.ide.internal.project.ui;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.Pair;
import com.pelnelio.ide.internal.api.core.ListenerList;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.manager.BaseManagerListener;
import com.pelnelio.ide.internal.api.core.manager.IEvent;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.internal.api.platform.ui.ResourceUtils;
import com.pelnelio.ide.internal.api.project.core.BaseProjectManagerListener;
import com.pelnelio.ide.internal.api.project.core.IBuildConfiguration;
import com.pelnelio.ide.internal.api.project.core.IProjectHandle;
import com.pelnelio.ide.internal.api.project.core.IProjectManagerListener;
import com.pelnelio.ide.internal.api.project.core.NatureUtils;
import com.pelnelio.ide.internal.api.project.core.Project;
import com.pelnelio.ide.internal.api.sdk.core.ISDK;
import com.pelnelio.ide.internal.api.sdk.core.ISDKDescriptor;
import com.pelnelio.ide.internal.api.sdk.core.ISDKManager;
import com.pelnelio.ide.internal.api.sdk.core.SDK;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchain;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchainDescriptor;
import com.pelnelio.ide.internal.api.toolchain.core.Toolchain;
import com.pelnelio.ide.internal.api.ui.ColorConstants;
import com.pelnelio.ide.internal.api.ui.DescribableLabelProvider;
import com.pelnelio.ide.part.core.IPart;
import com.pelnelio.ide.part.core.IPartDescriptor;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;

/**
 * Decorator to display project status.
 */
public class SLSProjectLabelDecorator implements ILightweightLabelDecorator {

  /**
   * Events without an object are ignored. Otherwise the part's id is matched against each
   * configuration's "partId" property; the SDK and toolchain listeners below do the same with
   * "sdkId" and "toolchainId".
   */
  private BaseManagerListener<IPartDescriptor, IPart> partListener =
      new BaseManagerListener<IPartDescriptor, IPart>() {

        @Override
        public void managerEventFired(IEvent<IPart> event) {
          if (event.getObject() != null) {
            refreshProjectLabels(event.getObject(), "partId");
          }
        }

      };

  private BaseManagerListener<ISDKDescriptor, ISDK> sdkListener =
      new BaseManagerListener<ISDKDescriptor, ISDK>() {

        @Override
        public void managerEventFired(IEvent<ISDK> event) {
          if (event.getObject() != null) {
            refreshProjectLabels(event.getObject(), "sdkId");
          }
        }

      };
  private BaseManagerListener<IToolchainDescriptor, IToolchain> toolchainListener =
      new BaseManagerListener<IToolchainDescriptor, IToolchain>() {

        @Override
        public void managerEventFired(IEvent<IToolchain> event) {
          if (event.getObject() != null) {
            refreshProjectLabels(event.getObject(),
                "toolchainId");
          }
        }

      };
  /**
   * Label-provider listeners added through addListener. refreshProjectLabels and the project
   * listener notify every one of them.
   */
  private ListenerList<ILabelProviderListener> listeners =
      new ListenerList<ILabelProviderListener>();

  /** A change of a project's active build configuration re-decorates that project. */
  private IProjectManagerListener projectListener = new BaseProjectManagerListener() {

    @Override
    public void activeBuildConfigurationChanged(IProjectHandle projectHandle, String oldConfigId, String newConfigId) {
      final LabelProviderChangedEvent event =
          new LabelProviderChangedEvent(SLSProjectLabelDecorator.this, projectHandle.getProject());
      listeners.fire(listener -> listener.labelProviderChanged(event));
    }

  };

  /**
   * Used only for the text of an SDK that is found and is not the "none" SDK.
   */
  private DescribableLabelProvider labelProvider = new DescribableLabelProvider();

  public SLSProjectLabelDecorator() {
    Part.manager().addListener(partListener);
    SDK.manager().addListener(sdkListener);
    Toolchain.manager().addListener(toolchainListener);
    Project.manager().addListener(projectListener);
  }

  /**
   * Scans every project handle and skips those with no current configuration. A project matches
   * when the configuration descriptor's property named propertyId equals object's id. For example,
   * an SDK event for id X with two projects configured to X fires one event carrying both
   * projects. The event is fired even when nothing matches, and then it carries an empty array.
   */
  protected void refreshProjectLabels(final IDescriptor object, String propertyId) {

    List<Object> projects = new ArrayList<Object>(1);

    for (final IProjectHandle handle : Project.manager().getAllProjectHandles()) {
      if (handle.getCurrentConfiguration() == null) {
        continue;
      }
      
      String configuredId = (String) handle.getCurrentConfiguration()
          .getDescriptor().getProperty(propertyId);
      if (!object.getId().equals(configuredId)) {
        continue;
      }
      
      projects.add(handle.getProject());
    }

    final LabelProviderChangedEvent event =
        new LabelProviderChangedEvent(this, projects.toArray());
    listeners.fire(new ListenerList.IFire<ILabelProviderListener>() {
      public void fire(ILabelProviderListener listener) {
        listener.labelProviderChanged(event);
      }
    });
  }

  public void dispose() {
    Part.manager().removeListener(partListener);
    SDK.manager().removeListener(sdkListener);
    Toolchain.manager().removeListener(toolchainListener);
    Project.manager().removeListener(projectListener);
  }

  public void addListener(ILabelProviderListener listener) {
    listeners.add(listener);
  }

  public void removeListener(ILabelProviderListener listener) {
    listeners.remove(listener);
  }

  public void decorate(Object element, IDecoration decoration) {
    // Anything that does not resolve to a project, a closed project, or a project without a handle
    // is left undecorated.
    IResource rsrc = ResourceUtils.getResourceFromObject(element);
    if (!(rsrc instanceof IProject)) {
      return;
    }

    IProject project = (IProject) rsrc;
    if (!project.isOpen()) {
      return;
    }

    IProjectHandle projHandle = Project.manager().getProjectHandle(project);

    if (projHandle == null) {
      return;
    }

    Pair<String, Integer> info = computeLabel(projHandle);
    if (info == null) {
      return;
    }

    decoration.addSuffix(info.first);

    // OK keeps the default colour, ERROR shows red, and any other severity, which is WARNING here,
    // shows gray.
    if (info.second != IStatus.OK) {
      decoration.setForegroundColor(info.second == IStatus.ERROR ? ColorConstants.red
          : ColorConstants.gray);
    }

  }

  /**
   * Returns null when there is no current configuration. A project without the SLS nature gets
   * only " [config]" with OK. For the others, severity starts at OK: something disabled raises it
   * to WARNING and something missing sets ERROR. Math.max keeps the worse of the two, because
   * IStatus.ERROR (4) is greater than IStatus.WARNING (2).
   */
  protected Pair<String, Integer> computeLabel(IProjectHandle projHandle) {
    IBuildConfiguration config = projHandle.getCurrentConfiguration();
    if (config == null) {
      return null;
    }

    if (!NatureUtils.isNatureInProject(projHandle.getProject(),
        "com.pelnelio.ide.project.core.SLSProjectNature")) {
      return new Pair<String, Integer>(" [" + config.getLabel() + "]", IStatus.OK);
    }

    List<String> errors = new ArrayList<String>(1);

    String partLabel;
    int severity = IStatus.OK;

    IPartDescriptor part =
        Part.manager().findCompatibleDescriptor(
            config.getDescriptor().getPartId());

    if (part != null) {
      partLabel = part.getLabel();

      if (Part.manager().find(part) == null) {
        severity = IStatus.WARNING;
        errors.add("part is not enabled");
      }
    } else {
      // A part that cannot be found has no label, so its raw id from the configuration is shown
      // instead.
      partLabel = config.getDescriptor().getPartId();

      severity = IStatus.ERROR;
      errors.add("part is unavailable");
    }

    String sdkLabel;

    ISDKDescriptor sdk =
        SDK.manager().findCompatibleDescriptor(
            config.getDescriptor().getSdkId());

    // The "none" SDK is shown by its plain label and is never checked for being enabled.
    if (sdk != null && sdk.getId().equals(ISDKManager.NONE_SDK_ID)) {
      sdkLabel = sdk.getLabel();
    } else if (sdk != null) {
      sdkLabel = labelProvider.getText(sdk);

      if (SDK.manager().find(sdk.getId()) == null) {
        severity = Math.max(severity, IStatus.WARNING);
        errors.add("SDK is not enabled");
      }
    } else {
      sdkLabel = config.getDescriptor().getSdkId();

      severity = IStatus.ERROR;
      errors.add("SDK is unavailable");
    }

    IToolchainDescriptor tc =
        Toolchain.manager().findCompatibleDescriptor(
            config.getDescriptor().getToolchainId());

    // The toolchain adds no text to the label itself, only severity and a note in the error list.
    if (tc != null) {
      if (Toolchain.manager().find(tc.getId()) == null) {
        severity = Math.max(severity, IStatus.WARNING);
        errors.add("toolchain is not enabled");
      }
    } else {
      severity = IStatus.ERROR;
      errors.add("toolchain is unavailable");
    }
    
    // Example: configuration Debug, part P1, an SDK shown as S2 and a disabled toolchain give "
    // [Debug] [P1 - S2] (toolchain is not enabled)" with WARNING.
    String label = MessageFormat.format(" [{0}] [{1} - {2}]", config.getLabel(),
        partLabel, sdkLabel);
    if (!errors.isEmpty()) {
      label += " (" + TextUtils.catenateStrings(errors, ", ") + ")";
    }
    return new Pair<String, Integer>(label, severity);
  }

  /**
   * No property change alone causes redecoration; updates arrive only through the label-changed
   * events fired above.
   */
  public boolean isLabelProperty(Object element, String property) {
    return false;
  }

}
