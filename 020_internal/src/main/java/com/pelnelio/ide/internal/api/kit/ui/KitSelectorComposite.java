/*
 * Lets the user pick a kit in a combo built by the generic selector base class, which this
 * subclass supplies with the kit manager, labels, a preference page id and a sort order. A null
 * selection becomes the kit found under the none id.
 */
package com.pelnelio.ide.internal.api.kit.ui;

import com.pelnelio.ide.internal.api.kit.core.IKit;
import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.kit.core.IKitManagerListener;
import com.pelnelio.ide.internal.api.kit.core.Kit;
import com.pelnelio.ide.internal.api.ui.BaseSelectorComposite;
import com.pelnelio.ide.internal.kit.ui.internationalization.Messages;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.widgets.Composite;

public class KitSelectorComposite extends BaseSelectorComposite <IKitDescriptor, IKit, IKitManagerListener, IKitSelectorListener>
{
	public KitSelectorComposite(Composite parent, int style)
	{
		super(parent, style, Kit.manager());
	}
	
	@Override public void setSelectedEntity(IKit selectedEntity)
	{
		if (selectedEntity==null) {
			selectedEntity = Kit.manager().find("com.pelnelio.ide.kit.none");
		}
		
		super.setSelectedEntity(selectedEntity);
	}
	
	@Override
	protected String getEntityLabel()
	{
		return "kit";
	}
	
	@Override
	protected String getManagePrefsLinkLabel()
	{
		return Messages.getString("KitSelectorComposite.linkLabelManageKits");
	}

	@Override
	protected String getPreferencePageId()
	{
		return "com.pelnelio.ide.ui.ManageKitsPreferencePage";
	}
	
	@Override
	protected void createCombo()
	{
		super.createCombo();
		// Keeps the "none" kit at the end of the list
		getComboViewer().setComparator(new ViewerComparator() {
			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {
				// A none kit as e1 returns 1 and sorts after e2; as e2, -1 puts it after e1; so
				// none against kit A places none last, while two ordinary kits use the default
				// label order.
				if (e1 instanceof IKit && ((IKit) e1).isNoneKit()) {
					return 1;
				} else if (e2 instanceof IKit && ((IKit) e2).isNoneKit()) {
					return -1;
				}
				return super.compare(viewer, e1, e2);
			}
		});
	}
	
}
