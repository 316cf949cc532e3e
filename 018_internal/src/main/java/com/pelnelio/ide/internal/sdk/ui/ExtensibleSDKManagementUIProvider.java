/*
 * Serves both content and table labels for the SDK management tree by combining a fixed SDK level
 * with contributed decorators. The top level is the list of SDK descriptors from an
 * SDKDescriptorContentProvider that excludes the none SDK; everything below comes from decorators
 * loaded from an extension point and sorted by getOrder. Each tree and label query either answers
 * from the SDK level or walks the sorted decorators through doWithDecorators, taking the first
 * non-null answer or merging all answers. The viewer must call inputChanged so that the SDK
 * provider can attach its refresh listener.
 */
package com.pelnelio.ide.internal.sdk.ui;

import com.pelnelio.ide.internal.api.sdk.core.ISDKDescriptor;
import com.pelnelio.ide.internal.api.sdk.core.ISDKManager;
import com.pelnelio.ide.internal.api.sdk.core.SDK;
import com.pelnelio.ide.internal.api.sdk.ui.ISDKManagementUIDecorator;
import com.pelnelio.ide.internal.api.sdk.ui.SDKDescriptorContentProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;

/**
 * A content and label provider for the SDK management view.
 * 
 * This class uses the Decorator pattern to decorate the backend SDK content
 * providers with decorators contributed through an extension point.
 */
public class ExtensibleSDKManagementUIProvider extends LabelProvider implements
		ITreeContentProvider, ITableLabelProvider, ILabelProvider {

	private SDKDescriptorContentProvider sdkContentProvider;
	private SDKManagerTableLabelProvider sdkLabelProvider;
	/**
	 * Sorted ascending by getOrder after construction and emptied on dispose, so the order here
	 * decides which decorator wins a first-match query.
	 */
	private List<ISDKManagementUIDecorator> decorators;

	public ExtensibleSDKManagementUIProvider() {
		sdkContentProvider = new SDKDescriptorContentProvider(true);
		sdkLabelProvider = new SDKManagerTableLabelProvider();

		this.decorators = new ArrayList<ISDKManagementUIDecorator>();

		IConfigurationElement[] cfgs = Platform.getExtensionRegistry()
				.getConfigurationElementsFor(
						"com.pelnelio.ide.sdk.ui.sdkManagementUIDecorator");
		for (IConfigurationElement cfg : cfgs) {
			try {
				// Elements whose class does not implement the decorator interface are silently
				// ignored; a creation failure is logged and the rest still load.
				Object o = cfg.createExecutableExtension("class");
				if (o instanceof ISDKManagementUIDecorator) {
					decorators.add((ISDKManagementUIDecorator) o);
				}
			} catch (CoreException e) {
				Activator.reporter.logError("Could not create sdk provider", e);
			}
		}
		Collections.sort(decorators, new Comparator<ISDKManagementUIDecorator>() {
			@Override
			public int compare(ISDKManagementUIDecorator o1,
					ISDKManagementUIDecorator o2) {
				// Lower values come first: orders 5 and 10 put the decorator with order 5 ahead.
				return o1.getOrder() - o2.getOrder();
			}
		});
	}

	private void doWithDecorators(IDecoratorTask task) {
		for (ISDKManagementUIDecorator decorator : decorators) {
			// The stop check runs before each decorator, so a task that sets its flag in process
			// ends the walk right after the first hit.
			if (task.stopProcessing()) {
				break;
			}
			task.process(decorator);
		}
	}

	private ITableLabelProvider getLabelProvider(final Object element) {
		Object parent = getParent(element);
		// Items whose parent is the manager are SDK descriptors and use the SDK table labels;
		// otherwise the first decorator, in order, that returns a non-null provider wins, and null
		// is returned if none does.
		if (parent instanceof ISDKManager) {
			return sdkLabelProvider;
		}

		final ITableLabelProvider[] providers = new ITableLabelProvider[1];
		doWithDecorators(new IDecoratorTask() {
			boolean found = false;

			@Override
			public void process(ISDKManagementUIDecorator decorator) {
				ITableLabelProvider labelProvider = decorator
						.getLabelProvider(element);
				if (labelProvider != null) {
					providers[0] = labelProvider;
					found = true;
				}
			}

			@Override
			public boolean stopProcessing() {
				return found;
			}

		});

		return providers[0];
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldinput, Object newinput) {
		sdkContentProvider.inputChanged(viewer, oldinput, newinput);
	}

	@Override
	public void dispose() {
		sdkContentProvider.dispose();
		sdkLabelProvider.dispose();
		doWithDecorators(new IDecoratorTask() {

			@Override
			public void process(ISDKManagementUIDecorator extension) {
				extension.dispose();
			}

			@Override
			public boolean stopProcessing() {
				return false;
			}
		});
		decorators.clear();
	}

	@Override
	public Object[] getElements(Object inputElement) {
		return sdkContentProvider.getElements(inputElement);
	}

	@Override
	public Object[] getChildren(final Object parentElement) {
		// Special case: SDK level comes from SDK provider
		if (parentElement instanceof ISDKManager)
			return getElements(parentElement);

		final List<Object> children = new ArrayList<Object>();
		doWithDecorators(new IDecoratorTask() {

			@Override
			public void process(ISDKManagementUIDecorator decorator) {
				// Children from every decorator are concatenated in order: if one yields a1 and
				// the next yields b1 and b2, the result is a1, b1, b2.
				children.addAll(Arrays.asList(decorator
						.getChildren(parentElement)));
			}

			@Override
			public boolean stopProcessing() {
				return false;
			}

		});
		return children.toArray();
	}

	@Override
	public Object getParent(final Object element) {
		// Special case: SDK level comes from SDK provider
		if (element instanceof ISDKDescriptor) {
			// Descriptors take the viewer input as their parent, which getLabelProvider relies on
			// to pick the SDK labels.
			return sdkContentProvider.getParent(element);
		}

		final Object[] parents = new Object[1];
		doWithDecorators(new IDecoratorTask() {
			private boolean found = false;

			@Override
			public void process(ISDKManagementUIDecorator decorator) {
				Object parent = decorator.getParent(element);
				if (parent != null) {
					parents[0] = parent;
					found = true;
				}
			}

			@Override
			public boolean stopProcessing() {
				return found;
			}

		});
		return parents[0];
	}

	@Override
	public boolean hasChildren(Object element) {
		// If the SDK is disabled, then it should have no children in the UI
		if ((element instanceof ISDKDescriptor) &&
				!SDK.manager().isEnabled((ISDKDescriptor) element)) {
			return false;
		}
		
		// Other elements are expandable when any decorator contributes at least one child.
		if (getChildren(element).length > 0) {
			return true;
		}
		return false;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		ITableLabelProvider provider = getLabelProvider(element);
		// Without a provider the column shows an empty string, and getColumnImage likewise returns
		// null.
		return (provider != null) ? provider
				.getColumnText(element, columnIndex) : "";
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		ITableLabelProvider provider = getLabelProvider(element);
		return provider != null ? provider.getColumnImage(element, columnIndex)
				: null;
	}

	interface IDecoratorTask {
		public void process(ISDKManagementUIDecorator decorator);

		public boolean stopProcessing();
	}
}
