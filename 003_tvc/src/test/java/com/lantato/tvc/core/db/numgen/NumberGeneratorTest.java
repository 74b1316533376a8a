/*
 * Checks number allocation from a settings object the test creates itself, after adding the vault,
 * attributes, type and policy it needs, for the type Numbered Part.
 */
package com.lantato.tvc.core.db.numgen;

import static org.junit.Assert.assertEquals;

import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.util.junit.TxContextRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A TVC number generator kept in a settings object hands out blocks of names.
 */
@RunWith(TxContextRunner.class)
public class NumberGeneratorTest {

	@Test
	public void eachPassOverAnAllocatedBlockGivesItsNames() throws Exception {
		// The settings object stores 5 as the number, 3 digits, prefix N- and an empty suffix.
		MQLUtils.mql("add vault \"TVC Administration\";\nadd attribute \"TVC Number\" type string;\n"
				+ "add attribute \"TVC Digits\" type integer;\nadd attribute \"TVC Prefix\" type string;\n"
				+ "add attribute \"TVC Suffix\" type string;\nadd type \"TVC Number Generator Settings\" attribute \"TVC Number\""
				+ " attribute \"TVC Digits\" attribute \"TVC Prefix\" attribute \"TVC Suffix\";\n"
				+ "add policy \"TVC Number Generator Settings\" type \"TVC Number Generator Settings\" state Active;\n"
				+ "add type \"Numbered Part\";\n"
				+ "add bus \"TVC Number Generator Settings\" \"Numbered Part\" N policy \"TVC Number Generator Settings\""
				+ " vault \"TVC Administration\" \"TVC Number\" 5 \"TVC Digits\" 3 \"TVC Prefix\" N- \"TVC Suffix\" \"\";\n");
		// A block of three is allocated from the generator found most suitable for three names.
		NumberRange range = NumberGenerators.getTVCNumberGenerators("Numbered Part").findMostSuitable(3).allocate(3);
		List<String> first = new ArrayList<String>();
		for (Iterator<String> names = range.getNumbers(); names.hasNext();) {
			first.add(names.next());
		}
		List<String> second = new ArrayList<String>();
		for (String name : range) {
			second.add(name);
		}
		// From the stored 5 the block runs 6, 7, 8, each padded to three digits behind N-.
		assertEquals(Arrays.asList("N-006", "N-007", "N-008"), first);
		// The range walked a second time as an Iterable must give the same names.
		assertEquals(first, second);
	}
}
