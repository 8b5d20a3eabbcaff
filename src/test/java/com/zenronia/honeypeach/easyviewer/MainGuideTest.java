package com.zenronia.honeypeach.easyviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.DocsService;

@RunWith(RobolectricTestRunner.class)
public class MainGuideTest {
	private DocsService service;

	@Before
	public void setUp() throws Exception {
		service = TestSupport.setUp();
	}

	@Test
	public void firstStartShowsEulaOverDashboard() {
		ActMainGuide main = Robolectric.buildActivity(ActMainGuide.class).setup().get();
		Intent eula = TestSupport.nextStarted(main);
		assertEquals(ActEula.class.getName(), eula.getComponent().getClassName());
		String texts = TestSupport.texts(main.getWindow().getDecorView());
		assertTrue(texts, texts.contains("Online documents"));
	}
}
