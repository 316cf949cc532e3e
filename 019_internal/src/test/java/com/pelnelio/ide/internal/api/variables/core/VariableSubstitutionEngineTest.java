/*
 * Runs VariableSubstitutionEngine with the core operators over operator chains, defaults,
 * conditionals, another reference token, recursion and unresolved references. The listener keeps
 * only error codes, so each test checks their exact sequence.
 */
package com.pelnelio.ide.internal.api.variables.core;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class VariableSubstitutionEngineTest {

	private VariableSubstitutionEngine engine;
	private Map<String, Object> vars;
	private List<Integer> errors;

	@Before
	public void setUp() {
		engine = new VariableSubstitutionEngine();
		engine.setOperatorHandler(CoreOperatorHandler.INSTANCE);
		errors = new ArrayList<Integer>();
		engine.setListener((code, msg, e) -> errors.add(code));
		vars = new HashMap<String, Object>();
		vars.put("projectName", "9 lives app");
		vars.put("debug", "true");
		// size is an Integer, not text, so toCHex below formats the number 255 as 0xff.
		vars.put("size", 255);
	}

	@Test
	public void substitutesWithOperatorsDefaultsAndConditionals() {
		// toIdentifier turns 9 lives app into _9_lives_app, and debug being true picks the part
		// before the colon.
		assertEquals("9 LIVES APP _9_lives_app 0xff -g none",
				engine.substitute("${projectName:toUpper} ${projectName:toIdentifier} ${size:toCHex} ${debug?-g:-O2} ${unset:default(none)}", vars));
		// parentheses keep separators inside the then-part
		assertEquals("-g:x", engine.substitute("${debug?(-g:x):-O2}", vars));
		vars.put("debug", "false");
		assertEquals("-O2", engine.substitute("${debug?(-g:x):-O2}", vars));
		assertEquals(0, errors.size());
	}

	@Test
	public void otherTokensSelectOtherReferenceForms() {
		// With ( as the token only $(debug) is a reference, and ${debug} stays as text.
		engine.setVariableToken('(');
		assertEquals("${debug} true", engine.substitute("${debug} $(debug)", vars));
	}

	@Test
	public void recursionExpandsNestedValuesAndStopsOnCycles() {
		vars.put("a", "${b}/x");
		vars.put("b", "v");
		vars.put("c", "${c}1");
		// Without recursion the value of a is inserted as it is, still holding ${b}.
		assertEquals("${b}/x", engine.substitute("${a}", vars));
		engine.allowRecursion(true);
		assertEquals("v/x", engine.substitute("${a}", vars));
		assertEquals(0, errors.size());
		// c refers to itself, so expansion stops with the text unexpanded and one
		// circular-expansion code.
		assertEquals("${c}1", engine.substitute("${c}", vars));
		assertEquals(List.of(VariableSubstitutionEngine.CODE_CIRCULAR_EXPANSION), errors);
	}

	@Test
	public void recursionExpandsAVariableReachedBothDirectlyAndThroughAnother() {
		vars.put("a", "${b}/x");
		vars.put("b", "v");
		engine.allowRecursion(true);
		// b is reached through a and again directly; neither visit counts as a cycle.
		assertEquals("v/x v", engine.substitute("${a} ${b}", vars));
		assertEquals(0, errors.size());
	}

	@Test
	public void unresolvedReferencesStayAndAreReported() {
		vars.put("nothing", null);
		// A key mapped to null reports a different code from a missing key; an operator on a
		// missing variable and an unknown operator each report an operation error, and debug:bogus
		// still yields the plain value.
		assertEquals("${missing} ${nothing} ${missing:toUpper} true",
				engine.substitute("${missing} ${nothing} ${missing:toUpper} ${debug:bogus}", vars));
		assertEquals(List.of(VariableSubstitutionEngine.CODE_UNDEFINED_VARIABLE, VariableSubstitutionEngine.CODE_NULL_VARIABLE,
				VariableSubstitutionEngine.CODE_OPERATION_ERROR, VariableSubstitutionEngine.CODE_OPERATION_ERROR), errors);
	}

	@Test
	public void aDollarBeforeAReferenceStaysAndTheReferenceIsSubstituted() {
		assertEquals("$true", engine.substitute("$${debug}", vars));
		assertEquals(0, errors.size());
	}

	@Test
	public void aOneCharacterOperationAtTheEndIsReportedNotDropped() {
		// A single-letter operator is unknown too: the value stays and exactly one error is
		// recorded.
		assertEquals("true", engine.substitute("${debug:x}", vars));
		assertEquals(List.of(VariableSubstitutionEngine.CODE_OPERATION_ERROR), errors);
	}
}
