/*
 * Runs the start screens in one Robolectric test with native graphics, so that views draw real
 * pixels into a bitmap. Sample data comes first: a folder with a starred document in it, entries
 * of several kinds and ages, a local report.pdf and a published brochure. The main activity is
 * then built, and the EULA intent it starts is built in turn. show prints each screen's texts and
 * saves its picture.
 */
package com.zenronia.honeypeach.easyviewer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stub.DocsService;
import stub.Renderer;

/**
 * The app's start (see README): the document service replacement with a device account holding a
 * few documents, then ActMainGuide launched as the launcher would, with the EULA screen it asks
 * for on a first run. Prints what each screen shows and writes its screenshot under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		DocsService service = TestSupport.setUp();
		DocsService.Account account = TestSupport.addDeviceAccount(service, TestSupport.ACCOUNT, TestSupport.WRITELY, TestSupport.WISE);
		// Ages are offsets from now in milliseconds: one hour, two hours, one day, 40 days and 400
		// days.
		long now = System.currentTimeMillis();
		// add returns the new entry's id, which becomes Plan's parent.
		String folder = account.add("folder", "Projects", now - 3600000L, null, false, null, new byte[0]);
		account.add("document", "Plan", now - 7200000L, folder, true, null, "Plan\fMilestones".getBytes(StandardCharsets.UTF_8));
		account.add("spreadsheet", "Budget", now - 86400000L, null, false, null, "Rent 100\nFood 50".getBytes(StandardCharsets.UTF_8));
		account.add("pdf", "Manual", now - 40 * 86400000L, null, false, "application/pdf", Renderer.textPdf("Manual\fChapter 2"));
		account.add("drawing", "Sketch", now - 400 * 86400000L, null, false, null, "Sketch".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(TestSupport.storageRoot(), "report.pdf").toPath(), Renderer.textPdf("Report\fPage 2\fPage 3"));
		String url = service.publish("brochure.pdf", Renderer.textPdf("Brochure\fPrices"));
		System.out.println("Service replacement running; account " + TestSupport.ACCOUNT + "; sample URL " + url);

		ActMainGuide main = Robolectric.buildActivity(ActMainGuide.class).setup().get();
		// Robolectric doesn't launch started activities, so the EULA intent is taken and built by
		// hand.
		Intent eulaIntent = Shadows.shadowOf(main).getNextStartedActivity();
		ActEula eula = Robolectric.buildActivity(ActEula.class, eulaIntent).setup().get();
		show("eula", eula);
		show("dashboard", main);
	}

	private static void show(String name, Activity activity) throws Exception {
		// Draws the decor view at its laid-out size, so the activity must already be set up; a
		// zero width or height makes createBitmap throw.
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
		System.out.print(TestSupport.texts(root));
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		// Creates target/screens under the working directory if needed; a screenshot from an
		// earlier run is overwritten.
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file.getPath());
	}
}
