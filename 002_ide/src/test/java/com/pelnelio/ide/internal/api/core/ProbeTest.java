package com.pelnelio.ide.internal.api.core;

import org.junit.Test;
import com.pelnelio.ide.core.IType;

public class ProbeTest {
	@Test
	public void probe() throws Exception {
		CoreTestSetup.ensure();
		for (String n : new String[] {"string","boolean","int","uri","class","version","stringToStringMap","intType","uint","uintHex","stringList","uriList"}) {
			IType t = TypeRegistry.INSTANCE.realizeType(n);
			System.out.println(n + " -> " + t + " default=" + (t == null ? null : t.getDefaultValue()));
		}
		System.out.println("M=" + PropertyRegistry.INSTANCE.findMProperty("keywords")); System.out.println("D=" + PropertyRegistry.INSTANCE.findDescriptor("keywords")); try { System.out.println(PropertyRegistry.INSTANCE.realizeProperty(PropertyRegistry.INSTANCE.findMProperty("keywords"))); } catch (Throwable t) { t.printStackTrace(System.out); }
		for (com.pelnelio.ide.internal.api.core.model.MPropertyGroup g : PropertyRegistry.INSTANCE.getAllMPropertyGroups()) System.out.println("group " + g.getId() + " " + g.getChildren());
		System.out.println(org.eclipse.core.runtime.RegistryFactory.getRegistry().getConfigurationElementsFor("com.pelnelio.ide.core.propertySupport").length);
	}
}
