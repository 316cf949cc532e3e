/*
 * Project tree node that is describable, compatibility-selectable and carries its own settings.
 */
package com.pelnelio.ide.internal.api.project.core.model;

import com.pelnelio.ide.internal.api.core.model.MDescribable;

public interface MEntry extends MDescribable, MSelectable, MSettingsSite {
}
