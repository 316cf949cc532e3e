/*
 * Shows a tree content provider's categories as expand-bar sections, each holding a wrapping row
 * of fixed-size tiles painted by hand. On a new input the viewer disposes every section and builds
 * one per category that has children, then fills titles, images, banners and text from the label
 * provider and queues an asynchronous relayout. One mouse listener, shared by all tiles, tracks
 * press and hover state and fires an open event when a press is released inside a tile. Selection
 * is never reported, and the tile font and banner image live as long as the expand bar.
 */
package com.pelnelio.ide.internal.api.ui.tile;

import com.pelnelio.ide.internal.api.core.HostUtils;
import com.pelnelio.ide.internal.api.ui.ColorConstants;
import com.pelnelio.ide.internal.api.ui.FontUtils;
import com.pelnelio.ide.internal.api.ui.ImageUtils;
import com.pelnelio.ide.internal.api.ui.custom.CExpandBar;
import com.pelnelio.ide.internal.api.ui.custom.CExpandItem;
import com.pelnelio.ide.internal.ui.Activator;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.layout.RowDataFactory;
import org.eclipse.jface.layout.RowLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;

/**
 * Class for viewing content as a series of buttons. 
 *
 */
public class TileButtonViewer extends StructuredViewer {

	/**
	 * Root control returned by getControl; each item's control is a Composite whose children are
	 * all TileButtons.
	 */
	private CExpandBar expandBar;
	/**
	 * Initial expanded state for sections created after it is set; existing sections keep their
	 * state.
	 */
	private boolean autoExpand;
	/**
	 * One instance serves every tile; it learns which tile is involved from the event source.
	 */
	private TileButtonListener tileButtonListener;
	/**
	 * Read only in inputChanged, so it must be set before the input to take effect.
	 */
	private String noItemsMessage;
	/**
	 * The same map instance is given to every section.
	 */
	private Map<String, Object> expanderAttributes;
	/**
	 * Owned by the viewer and shared by all tiles, which never dispose it; freed by the expand
	 * bar's dispose listener.
	 */
	private Font tileFont;
	/**
	 * Shared banner image handed to tiles whose element wants it; only the viewer disposes it.
	 */
	private Image newIndicatorImage;

	static class TileButtonListener extends MouseAdapter implements MouseTrackListener {
		/**
		 * Set by a press inside a tile and cleared on the next release, so a release without a
		 * press does nothing.
		 */
		private TileButton pressedTile;
		private TileButton enteredTile;
		private TileButtonViewer viewer;

		public TileButtonListener(TileButtonViewer viewer) {
			this.viewer = viewer;
		}
		@Override
		public void mouseDown(MouseEvent e) {
			// Coordinates are relative to the tile, so only points within its own size count as a
			// press.
			if (!pointInBounds(e)) {
				return;
			}
			pressedTile = getTileButton(e);
			pressedTile.setPressed(true);
		}

		@Override
		public void mouseUp(MouseEvent e) {
			if (pressedTile == null) {
				return;
			}
			pressedTile.setPressed(false);
			// The open fires only when the release point is also inside the tile.
			if (pointInBounds(e)) {
				viewer.handlePressed(pressedTile.getData());
			}
			pressedTile = null;
		}

		private TileButton getTileButton(MouseEvent e) {
			return (TileButton) e.getSource();
		}

		/**
		 * On a 102x102 tile, (101,50) is inside while (102,50) is not, because Rectangle.contains
		 * excludes the far edges.
		 */
		private boolean pointInBounds(MouseEvent e) {
			Point size = getTileButton(e).getSize();
			Rectangle bounds = new Rectangle(0, 0, size.x, size.y);
			return bounds.contains(e.x, e.y);
		}

		@Override
		public void mouseEnter(MouseEvent e) {
			enteredTile = getTileButton(e);
			enteredTile.setEntered(true);
		}

		@Override
		public void mouseExit(MouseEvent e) {
			if (enteredTile == null) {
				return;
			}
			enteredTile.setEntered(false);
		}

		@Override
		public void mouseHover(MouseEvent e) {
		}
	}

	/**
	 * Holds the tile's scaled icon and its text, and draws both itself in drawBackground.
	 */
	static class TileButton extends Canvas {
		/**
		 * Also serves as the row layout size hint and the basis for the scroll increments.
		 */
		private static final Point TILE_SIZE = new Point(102,102);
		private static final Point IMAGE_SIZE = new Point(36,36);
		/**
		 * With a 36-pixel icon this leaves 32 pixels on the left and 34 on the right of the
		 * 102-pixel tile.
		 */
		private static final Point IMAGE_LOC = new Point(32,16);
		/**
		 * The y value is where text starts; the x value is subtracted from the tile width, giving
		 * a 90-pixel wrap width.
		 */
		private static final Point TEXT_LOC = new Point(12,64);
		private boolean entered;
		private boolean pressed;
		/**
		 * Owned by this tile: disposed when replaced and when the tile is disposed.
		 */
		Image image;
		/**
		 * Borrowed from the viewer and never disposed here.
		 */
		private Image newIndicatorImage;
		private String text;

		private TileButton(Composite composite, Object item, TileButtonListener tileButtonListener) {
			super(composite, SWT.DOUBLE_BUFFERED | 8);
			addMouseListener(tileButtonListener);
			addMouseTrackListener(tileButtonListener);
			setData(item);
			setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
			addDisposeListener(new DisposeListener() {
				
				@Override
				public void widgetDisposed(DisposeEvent e) {
					if (image != null) {
						image.dispose();
					}
				}
			});
		}

		public void setEntered(boolean entered) {
			this.entered = entered;
			redraw();
		}

		public void setPressed(boolean pressed) {
			this.pressed = pressed;
			redraw();
		}

		/**
		 * A null argument keeps the current image. Otherwise it stores the result of scaling to
		 * IMAGE_SIZE and disposes the previous one; the argument itself is not disposed.
		 */
		public void setImage(Image image) {
			if (image != null) {
				if (this.image != null) {
					this.image.dispose();
				}
				this.image = ImageUtils.scaleImage(getDisplay(), image, IMAGE_SIZE);
			}
		}
		
		/**
		 * Unlike setEntered and setPressed, this setter and setText do not call redraw.
		 */
		public void setNewIndicatorImage(Image newIndicatorImage) {
			this.newIndicatorImage = newIndicatorImage;
		}

		public void setText(String text) {
			this.text = text;
		}


		/**
		 * Called by the paint listener with the full tile size. It draws a tinted fill, then the
		 * icon, the banner at the top-left corner, and the centered wrapped text.
		 */
		@Override
		public void drawBackground(GC gc, int x, int y, int width, int height) {
			super.drawBackground(gc, x, y, width, height);
			gc.setAdvanced(true);
			gc.setAntialias(SWT.ON);
			gc.setForeground(ColorConstants.black);
			Rectangle r = getClientArea();
			// Pressed takes priority over hover, and hover over the resting color.
			gc.setBackground(pressed ? ColorConstants.launcherTilePressed : entered ? ColorConstants.launcherTileHover : ColorConstants.launcherTileRest);
			// After truncation the alpha is 191 when pressed, 255 on hover and 178 at rest.
			gc.setAlpha((int) (pressed ? 255 * .75 : entered ? 255 * 1.0 : 255 * .70));
			gc.fillRectangle(r.x, r.y, r.width - 1, r.height - 1);
			// Restores opacity so the icon, banner and text are not drawn translucent.
			gc.setAlpha(0xFF);
			if (image != null) {
				gc.drawImage(image, x + IMAGE_LOC.x, y + IMAGE_LOC.y);
			}
			if (newIndicatorImage != null) {
				gc.drawImage(newIndicatorImage, x, y);
			}
			gc.setFont(getFont());
			drawText(gc,x,y);
		}

		/**
		 * Wraps the text at 90 pixels and stacks the lines from y+64, each line advancing by its
		 * own height. Each line is centered on the full 102-pixel width, so a 60-pixel line starts
		 * at x+21, and it is drawn transparent so the tint shows through.
		 */
		private void drawText(GC gc, int x, int y) {
			y += TEXT_LOC.y;
			String[] lines = FontUtils.splitTextIntoLines(getDisplay(), gc.getFont(), text, TILE_SIZE.x - TEXT_LOC.x);
			for(String s : lines){
				Point extent = gc.stringExtent(s);
				gc.drawString(s, x + (TILE_SIZE.x - extent.x)/2, y, true);
				y += extent.y;
			}
		}
	}

	public TileButtonViewer(Composite parent) {
		Font dialogFont = JFaceResources.getDialogFont();
		int height = getTileFontHeight(dialogFont, parent.getDisplay());
		// The font and banner are created once per viewer and freed when the expand bar is
		// disposed, so their lifetime matches the control.
		tileFont = FontUtils.createResizedFont(dialogFont, height, SWT.NORMAL);
		newIndicatorImage = Activator.getImageDescriptor("icons/new_banner.png").createImage();
		// The dispose override also frees any background image set on the bar.
		expandBar = new CExpandBar(parent, SWT.V_SCROLL | SWT.DOUBLE_BUFFERED) {
			@Override
			protected void checkSubclass() {
			}
			@Override
			public void dispose() {
				Image image = getBackgroundImage();
				if(image != null) {
					image.dispose();
				}
				super.dispose();
			}
		};
		expandBar.setSpacing(5);
		expandBar.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				if (tileFont != null) {
					tileFont.dispose();
				}
				if (newIndicatorImage != null) {
					newIndicatorImage.dispose();
				}
			}
		});
		expandBar.setFocus();
		// A resize changes how many tiles fit per row, so section heights are recomputed.
		expandBar.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				layout();
			}
		});
		// Created before any input arrives, because createGroupElement attaches it to every tile.
		tileButtonListener = new TileButtonListener(this);
		initExpanderAttributes();
	}

	/**
	 * On Windows, integer arithmetic gives 864/96 = 9 at 96 DPI and 864/120 = 7 at 120 DPI; other
	 * hosts always use 9.
	 */
	private int getTileFontHeight(Font dialogFont, Display display) {
		if (HostUtils.isWindows()) {
			Point dpi = display.getDPI();
			return 12 * 72 / dpi.y;
		} else {
			return 9;
		}
	}

	private void initExpanderAttributes() {
		expanderAttributes = new HashMap<String, Object>();
		expanderAttributes.put("COLOR_TITLE_FOREGROUND", ColorConstants.launcherExpanderForeground);
		expanderAttributes.put("COLOR_TITLE_BACKGROUND_FILL", ColorConstants.launcherExpanderBackground);
		expanderAttributes.put("FLAG_INDICATOR_RIGHT", false);
		expanderAttributes.put("FLAG_OPAQUE", false);
		// Integer arithmetic makes these 25 and 128.
		expanderAttributes.put("ALPHA_TITLE_BACKGROUND_FILL", new Integer(256 * 10 / 100));
		expanderAttributes.put("ALPHA_TITLE_BORDER", new Integer(256 * 50 / 100));
	}

	public void setNoItemsMessage(String noItemsMessage) {
		this.noItemsMessage = noItemsMessage;
	}

	/**
	 * Wraps the element in a one-item selection and notifies open listeners. It does nothing once
	 * the control is gone.
	 */
	public void handlePressed(Object element) {
		Control control = getControl();
		if (control == null || control.isDisposed()) {
			return;
		}
		ISelection selection = new StructuredSelection(element);
		this.fireOpen(new OpenEvent(this, selection));
	}

	@Override
	protected void inputChanged(Object input, Object oldInput) {
		// Clears all old sections first so repeated input changes don't stack up.
		removeAll();
		ITreeContentProvider content = (ITreeContentProvider) getContentProvider();
		Object[] groups = content.getElements(input);
		if(groups.length > 0){
			for (Object group : groups) {
				// Categories without children get no section. If every category is childless, no
				// section appears at all, not even the no-items one.
				if(content.hasChildren(group)){
					createGroupElement(group);
				}				
			}
		}else{
			// An empty category list yields one section built from the no-items message.
			createGroupElement(noItemsMessage);
		}
		// Sections only have structure at this point; the refresh fills in titles and tile
		// content.
		internalRefresh(input);
	}

	@Override
	public void setContentProvider(IContentProvider provider) {
		// Enforced because the rest of the viewer casts the provider to these types without
		// checking.
		if(provider instanceof ITreeContentProvider == false){
			throw new IllegalArgumentException("TileButtonViewer requires an ITreeContentProvider");
		}
		super.setContentProvider(provider);
	}
	@Override
	public void setLabelProvider(IBaseLabelProvider labelProvider) {
		if(labelProvider instanceof TileButtonViewerLabelProvider == false){
			throw new IllegalArgumentException("TileButtonViewer requires an TileButtonViewerLabelProvider");
		}
		super.setLabelProvider(labelProvider);
	}


	/**
	 * Builds a RowLayout composite with one TileButton per child, each hinted to 102x102 so rows
	 * wrap. Each tile is painted entirely by its paint listener. Tiles hold only their element at
	 * this point; doUpdateItem later sets text, image and banner. The section stores the group,
	 * which internalRefresh passes back to doUpdateItem.
	 */
	private void createGroupElement(Object group) {
		Composite c = new Composite(expandBar, SWT.DOUBLE_BUFFERED | 8);
		RowLayoutFactory.swtDefaults().applyTo(c);
		ITreeContentProvider content = (ITreeContentProvider) getContentProvider();
		for (Object item : content.getChildren(group)) {
			Canvas canvas = new TileButton(c, item, tileButtonListener);
			canvas.setFont(tileFont);
			canvas.addPaintListener(new PaintListener() {

				@Override
				public void paintControl(PaintEvent e) {
					Canvas source = (Canvas) e.getSource();
					Point size = source.getSize();
					source.drawBackground(e.gc, 0, 0, size.x, size.y);
				}
			});
			RowDataFactory.swtDefaults().hint(TileButton.TILE_SIZE).applyTo(canvas);
		}
		CExpandItem expander = new CExpandItem(expandBar, SWT.DOUBLE_BUFFERED);
		expander.setAttributes(expanderAttributes);
		expander.setControl(c);
		expander.setData(group);
		expander.setExpanded(autoExpand);
	}

	/**
	 * Disposing the composite also disposes its tiles, and each tile frees its scaled image.
	 */
	private void removeAll() {
		for (CExpandItem item : expandBar.getItems()) {
			item.getControl().dispose();
			item.dispose();
		}
	}

	/**
	 * Any non-null element refreshes every section, not just the given element's. Scrolling moves
	 * 34 pixels per line and 102 per page.
	 */
	@Override
	protected void internalRefresh(Object element) {
		if(element == null) {
			return;
		}
		for (CExpandItem expander : expandBar.getItems()) {
			doUpdateItem(expander, expander.getData(), false);
		}
		layout();
		expandBar.getVerticalBar().setIncrement(TileButton.TILE_SIZE.y/3);
		expandBar.getVerticalBar().setPageIncrement(TileButton.TILE_SIZE.y);		
	}

	/**
	 * Only an element equal to the current input maps to the control.
	 */
	@Override
	protected Widget doFindInputItem(Object element) {
		if (element.equals(getInput())) {
			return getControl();
		}
		return null;
	}

	/**
	 * Returns the first tile whose data equals the element. It assumes every child of the bar is a
	 * Composite.
	 */
	@Override
	protected Widget doFindItem(Object element) {
		for (Control expandComposite : expandBar.getChildren()) {
			for (Control button : ((Composite) expandComposite).getChildren()) {
				if (element.equals(button.getData())) {
					return button;
				}
			}
		}
		return null;
	}

	/**
	 * Widgets other than CExpandItem, including single tiles, are left unchanged.
	 */
	@Override
	protected void doUpdateItem(Widget item, Object element, boolean fullMap) {

		TileButtonViewerLabelProvider labelProvider = (TileButtonViewerLabelProvider) getLabelProvider();

		if (item instanceof CExpandItem) {
			CExpandItem e = (CExpandItem) item;
			String text = labelProvider.getText(element);
			if(e.getText().equals(text) == false) {
				e.setText(text);
			}
			Composite c = (Composite) e.getControl();
			for (Control control : c.getChildren()) {
				Object data = control.getData();
				// Relies on every child of a section composite being a TileButton.
				TileButton tileButton = (TileButton)control;
				tileButton.setImage(labelProvider.getImage(data));	
				// The banner is either the viewer's shared image or cleared, so a tile never keeps
				// a stale banner.
				if(labelProvider.wantsNewIndicator(data)){
					tileButton.setNewIndicatorImage(newIndicatorImage);
				} else {
					tileButton.setNewIndicatorImage(null);
				}
				tileButton.setText(labelProvider.getText(data));
				tileButton.setToolTipText(labelProvider.getToolTipText(data));
			}				
		}
	}

	/**
	 * Selection is not tracked: it always reads as empty, and setting it has no effect.
	 */
	@Override
	protected List getSelectionFromWidget() {
		return Collections.EMPTY_LIST;
	}

	@Override
	protected void setSelectionToWidget(List selection, boolean reveal) {
	}

	/**
	 * Focuses the first tile whose data equals the element and expands its section if it is
	 * collapsed. An unknown element changes nothing.
	 */
	@Override
	public void reveal(Object element) {
		CExpandItem theExpander = null;
		for (CExpandItem expander : expandBar.getItems()) {
			Composite expandComposite = (Composite) expander.getControl();
			for (Control button : expandComposite.getChildren()) {
				if (element.equals(button.getData())) {
					theExpander = expander;
					button.setFocus();
					break;
				}
			}
			if (theExpander != null) {
				break;
			}
		}
		if (theExpander != null && theExpander.getExpanded() == false) {
			theExpander.setExpanded(true);
		}
	}

	public Control getControl() {
		return expandBar;
	}

	public void setAutoExpand(boolean autoExpand) {
		this.autoExpand = autoExpand;
	}

	/**
	 * The work is deferred with asyncExec so it runs after pending events. Disposal is checked
	 * again inside the runnable because the bar may be gone by then.
	 */
	private void layout() {
		if(expandBar == null || expandBar.isDisposed()){return;}
		expandBar.getDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {
				if(expandBar == null || expandBar.isDisposed()){return;}
				for (CExpandItem expander : expandBar.getItems()) {
					Composite c = (Composite) expander.getControl();
					c.layout(true);
					// The height is measured at the composite's current width, so it covers
					// however many rows the tiles wrap into.
					int height = c.computeSize(c.getSize().x, SWT.DEFAULT,	true).y;
					expander.setHeight(height);
				}
			
			}
		
		});
	}
}
