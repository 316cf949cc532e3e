package com.pelnelio.ide.internal.project.core.mbs;

import static org.junit.Assert.assertEquals;

import com.pelnelio.ide.internal.api.toolchain.core.IToolOption;
import com.pelnelio.ide.internal.api.toolchain.core.ToolOption;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The build passes the compiler the values of the configuration's options whose tool id pattern
 * matches the compiler, list values included, and no others.
 */
public class CompilerFlagsTest {

	@Test
	public void onlyOptionsOfTheCompilerBecomeFlags() {
		List<IToolOption> options = Arrays.<IToolOption>asList(
				new ToolOption("gcc", "optimization", "-O0"),
				new ToolOption("gc.*", "debugging", "-g3  -ggdb"),
				new ToolOption("ld", "script", "-Tlink.ld"),
				new ToolOption("gcc", "defines", "", new String[] { "-DA=1", "-DB" }));
		assertEquals(Arrays.asList("-O0", "-g3", "-ggdb", "-DA=1", "-DB"), MbsProjectBuilder.getToolFlags(options, MbsProjectBuilder.COMPILER_TOOL_ID));
	}
}
