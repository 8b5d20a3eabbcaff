package com.zenronia.honeypeach.easyviewer.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.zenronia.honeypeach.easyviewer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The page images the viewer shows. Natively drawn, so that a page file that is missing decodes
 * to nothing, as on a device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewTest {
	@Test
	public void unreadablePagesShowErrorAndUnfinishedOnesCancelled() {
		Context context = RuntimeEnvironment.getApplication();
		ImageSwitcher switcher = new ImageSwitcher(context);
		switcher.setFactory(() -> new ImageView(context));
		ImageView progress = new ImageView(context);
		progress.setBackgroundResource(R.drawable.process);
		String folder = context.getCacheDir().getPath();
		DocHost host = new DocHost(context, folder, new GDocsFetchTarget("pdf:none", null), null);
		host.getSheetHostList().add(new PreCreateSheetHost(0, new File(folder, "missing.png").getPath()));
		PreviewCreator creator = new PreviewCreator(context, progress, 3, host, 1000, 320);
		creator.ntyDocsRenderBegin();
		creator.ntyDocsRenderPageFinished(0);
		creator.loadPage(switcher, 0);
		assertEquals(R.drawable.error, shown(switcher));

		creator.ntyDocsRenderError(0, 1);
		creator.loadPage(switcher, 1);
		assertNull(((ImageView) switcher.getCurrentView()).getDrawable());
		assertEquals(View.VISIBLE, progress.getVisibility());
		creator.ntyDocsRenderFinished();
		creator.loadPage(switcher, 1);
		assertEquals(R.drawable.error, shown(switcher));

		creator.ntyDocsRenderCancelled();
		creator.loadPage(switcher, 2);
		assertEquals(R.drawable.cancelled, shown(switcher));
	}

	private static int shown(ImageSwitcher switcher) {
		return shadowOf(((ImageView) switcher.getCurrentView()).getDrawable()).getCreatedFromResId();
	}
}
