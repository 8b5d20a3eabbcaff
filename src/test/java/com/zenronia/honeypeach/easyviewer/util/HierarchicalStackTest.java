package com.zenronia.honeypeach.easyviewer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The navigation levels of the online list. */
public class HierarchicalStackTest {
	@Test
	public void levelsAreCutBackToRootLevelOneOrThePreviousLevel() {
		HierarchicalStack stack = new HierarchicalStack();
		assertNull(stack.downToRootLevel());
		assertNull(stack.downToLevel1());
		for (String level : new String[] { "root", "one", "two", "three" }) {
			stack.push(level);
		}
		assertEquals("two", stack.downToPrevLevel());
		assertEquals("one", stack.downToLevel1());
		assertEquals(2, stack.getLevels());
		assertEquals("root", stack.peekLevel0());
		assertNull(stack.peekLevel(2));
		assertEquals("root", stack.downToRootLevel());
		assertEquals(1, stack.getLevels());
		assertNull(stack.downToPrevLevel());
	}
}
