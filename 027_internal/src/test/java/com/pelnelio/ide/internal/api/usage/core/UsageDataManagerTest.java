package com.pelnelio.ide.internal.api.usage.core;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class UsageDataManagerTest {

	@Test
	public void wizardOpenedReachesListenersUntilRemoved() {
		List<IUsageDataEvent> events = new ArrayList<IUsageDataEvent>();
		IUsageDataListener listener = events::add;
		IUsageDataManager.INSTANCE.addListener(listener);
		IUsageDataManager.INSTANCE.fireWizardOpened("some.wizard");
		IUsageDataManager.INSTANCE.removeListener(listener);
		IUsageDataManager.INSTANCE.fireWizardOpened("other.wizard");

		assertEquals(1, events.size());
		assertEquals("opened", events.get(0).getWhat());
		assertEquals("wizard", events.get(0).getKind());
		assertEquals("some.wizard", events.get(0).getDescription());
	}
}
