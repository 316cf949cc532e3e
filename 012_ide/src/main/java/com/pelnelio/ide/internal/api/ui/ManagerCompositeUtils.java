package com.pelnelio.ide.internal.api.ui;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.URIUtils;
import com.pelnelio.ide.internal.api.core.manager.IManager;
import com.pelnelio.ide.internal.api.core.manager.IRegistry;
import com.pelnelio.ide.internal.ui.Activator;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Static helpers that add registry refresh keys and location context menus to SWT controls.
 */
public final class ManagerCompositeUtils {

	/**
	 * Interface for a particular registry that provides a single suggested selection option.
	 */
	public interface RefreshSingleDescriptor<Descriptor extends IDescriptor> {
		/**
		 * Returns a suggested descriptor to refresh in the registry.
		 */
		Descriptor getCurrentDescriptor();
	}
	
	/**
	 * 
	 * @param registry main reference
	 * @param control where to add the registry support
	 * @param currentDescriptorProvider - interface for providing the auxilliary functionality
	 */
	public static <Descriptor extends IDescriptor> void addRefreshSupport(final IRegistry<Descriptor> registry, final Control control
			, final RefreshSingleDescriptor<Descriptor> currentDescriptorProvider) {
		// An empty label lets the other overload look one up from the manager configuration.
		addRefreshSupport(registry, control, "", currentDescriptorProvider);		
	}
	
	/**
	 * 
	 * @param registry main reference
	 * @param control where to add the registry support
	 * @param syncLabel Label to be used for the sync job. If empty, may be looked up from the registry manager to try to fetch the proper display string
	 * @param currentDescriptorProvider - interface for providing the auxilliary functionality
	 */
	public static <Descriptor extends IDescriptor> void addRefreshSupport(final IRegistry<Descriptor> registry, final Control control, String syncLabel
			, final RefreshSingleDescriptor<Descriptor> currentDescriptorProvider) {
		
		final String label;
		
		// Only an IManager carries a configured sync job label; a plain registry keeps whatever
		// was passed.
		if (TextUtils.isEmpty(syncLabel) && registry instanceof IManager) {
			syncLabel = ((IManager<?, ?>)registry).getConfig().getSyncJobLabel();
		}
		// The label is assigned exactly once and is final so that the anonymous runnables below
		// can capture it.
		if (TextUtils.isEmpty(syncLabel)) {
			label = "";
		}
		else {
			label = syncLabel;
		}
		
		control.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				switch (e.keyCode) {
				case SWT.F5:
					
					// Ctrl+F5 resets the registry before refreshing it, while plain F5 only
					// refreshes. Because only the Ctrl bit is tested, other modifiers held at the
					// same time do not change this.
					final boolean reset = (e.stateMask & SWT.CTRL) == SWT.CTRL;
					ProgressMonitorDialog dialog = new ProgressMonitorDialog(control.getShell());
					try {
						// With fork=true the work runs off the UI thread, and with
						// cancelable=false no cancel button is shown.
						dialog.run(true, false, new IRunnableWithProgress() {
							
							@Override
							public void run(IProgressMonitor monitor)
									throws InvocationTargetException,
									OperationCanceledException {
								monitor.beginTask(label, IProgressMonitor.UNKNOWN);
								doRefreshRegistry(registry, reset);
								monitor.done();
							}
						});
					} catch (InvocationTargetException e1) {
						// Exceptions thrown by the refresh reach this point wrapped in
						// InvocationTargetException.
						Activator.reporter.logAndShowError("Problem refreshing registry", e1);
					} catch (InterruptedException e1) {
						// Canceled
					}
					break;
					
				case SWT.F6:
					// F6 refreshes only the descriptor that currentDescriptorProvider suggests. When there is
					// none, no dialog is opened.
					final Descriptor desc = currentDescriptorProvider.getCurrentDescriptor();
					if (desc==null) {
						return;
					}
					dialog = new ProgressMonitorDialog(control.getShell());
					try {
						dialog.run(true, false, new IRunnableWithProgress() {
							
							@Override
							public void run(IProgressMonitor monitor)
									throws InvocationTargetException,
									OperationCanceledException {
								monitor.beginTask(label, IProgressMonitor.UNKNOWN);
								registry.refreshDescriptor(desc);
								monitor.done();
							}
						});
					} catch (InvocationTargetException e1) {
						Activator.reporter.logAndShowError("Problem refreshing registry", e1);
					} catch (InterruptedException e1) {
						// Canceled
					}
					break;
				}
			}
			
		});

	}

	
	/**
	 * Resetting comes before refresh so that refresh starts from the cleared state. An IManager is
	 * reset through its own reset() rather than resetRegistry(). ensureSync runs last.
	 */
	protected static void doRefreshRegistry(IRegistry<?> registry, boolean reset) {
		if (reset) {
			if (registry instanceof IManager) {
				((IManager<?, ?>) registry).reset();
			} else {
				registry.resetRegistry();
			}
		}
		registry.refresh();
		registry.ensureSync();
	}

	/**
	 * Returns the location URI of the descriptor, taken from the first of the given
	 * properties that holds a value.
	 * 
	 * @param descriptor
	 * @param propertyIds
	 * @return returns the location, or null if it's not found or not a proper URI syntax.
	 */
	public static <Descriptor extends IDescriptor> URI getDescriptorLocationURI(final IDescriptor descriptor, final String ...propertyIds) {
		// Properties are tried in the given order and the first usable value wins. A value that
		// cannot be parsed is logged and skipped, so a later property can still supply one.
		// Passing no property IDs returns null.
		for (String propertyId:propertyIds) {
			Object obj = descriptor.getProperty(propertyId);
			// A value that is already a URI is used as is; any other value is parsed from its
			// toString().
			if (obj!=null && !(obj instanceof URI)) {
				try {
					obj = URI.create(obj.toString());
				}
				catch (IllegalArgumentException e) {
					Activator.reporter.logError("invalid URI location in "+descriptor+"#"+propertyId + ": "+obj, e);
					continue;
				}
			}
			URI uri = (URI) obj;
			if (uri!=null) {
				return uri;
			}
		}
		return null;
	}
	/**
	 * Returns the location of the descriptor, taken from the first of the given
	 * properties that holds a value.
	 * 
	 * @param descriptor
	 * @param propertyIds the different property IDs to retrieve the location from
	 * @return returns "(none)" if it doesn't have a location. 
	 */
	public static <Descriptor extends IDescriptor> String getDescriptorLocationString(final IDescriptor descriptor, final String ...propertyIds) {
		URI uri = getDescriptorLocationURI(descriptor, propertyIds);
		return getLocationString(uri);
	}
	
	/**
	 * 
	 * @param uri
	 * @return "(none)" if the uri is null, "missing from ..." if it can't be resolved to a path, or the file system location
	 */
	public static String getLocationString(URI uri) {
		if (uri==null) {
			return "(none)";
		}
		try {
			final IPath path = URIUtils.resolveURIToPath(uri);
			return path.toOSString();
		} catch (IOException e) {
			// A URI that cannot be resolved still produces readable text instead of an exception.
			return "missing from " + uri;
		}
	}
	
	/**
	 * Adds a pop-up menu on the given control to open a browser to the file or location
	 * 
	 * @param control
	 */
	public static void addBrowseToLocationSupport(final Control control) {
		IContextMenuProvider contextMenuProvider = new IContextMenuProvider() {
			
			@Override
			public void addToMenu(final Menu menu, final Object target, final Object parent) {
				// Only descriptors get entries; any other target leaves the menu unchanged.
				if (!(target instanceof IDescriptor)) {
					return;
				}
				
				// Get the path
				final IPath path = getInstallationPath(target);
				// If the path is null or does not exist on disk, no items are added at all.
				if (path==null || !path.toFile().exists()) {
					return;
				}
				
				// If matching to an actual file, add "Open <file>"
				if (path.toFile().isFile()) {
					// Only a regular file gets an Open item, labelled with the message text
					// followed by the file name.
					MenuItem mi = new MenuItem(menu, SWT.NONE);
					mi.setText(com.pelnelio.ide.internal.api.ui.internationalization.Messages.getString("ManagerCompositeUtils.menuItemOpen")+path.lastSegment());
					mi.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							try {
								PlatformUtils.openInSystemFileBrowser(path);
							} catch (ExecutionException e1) {
								Activator.reporter.logAndShowError("Failed to browse to "+path, e1);
							}
						}
					});
				}
				
				// The new path will either be the same, or one directory level up
				final IPath dirPath = getDirPath(path);

				// Browser to dir
				MenuItem mi = new MenuItem(menu, SWT.NONE);
				mi.setText(com.pelnelio.ide.internal.api.ui.internationalization.Messages.getString("ManagerCompositeUtils.menuItemBrowse"));
				mi.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						try {
							PlatformUtils.openInSystemFileBrowser(dirPath);
						} catch (ExecutionException e1) {
							Activator.reporter.logAndShowError("Failed to browse to "+dirPath, e1);
						}
					}
				});

				// Copy path to dir 
				mi = new MenuItem(menu, SWT.NONE);
				mi.setText(com.pelnelio.ide.internal.api.ui.internationalization.Messages.getString("ManagerCompositeUtils.menuItemCopyLocation"));
				mi.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// The clipboard receives the directory path, not the file path.
						Clipboard cb = new Clipboard(menu.getDisplay());
						cb.setContents(new Object[]{dirPath.toOSString()}, new Transfer[]{TextTransfer.getInstance()});
					}
				});
			}

			// A directory is returned unchanged and a file gives its parent, e.g. /a/b/c.txt gives
			// /a/b.
			private IPath getDirPath(IPath path) {
				if (path.toFile().isDirectory()) {
					return path;
				}
				return path.removeLastSegments(1);
			}

			// An IOException counts as having no path, and the resulting null suppresses the menu.
			private IPath getInstallationPath(final Object target) {
				IPath path = null;
				try {
					path = ((IDescriptor) target).getInstallationPath();
				} catch (IOException e) {
					// No installation path available
				}
				return path;
			}
		};
		ContextMenuUtils.addContextMenu(control, contextMenuProvider);
	}

	
}
