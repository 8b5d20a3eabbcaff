package com.zenronia.honeypeach.easyviewer;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets ViewAnimator run its own code. Robolectric's shadow keeps the shown child apart from the
 * field ViewSwitcher.getNextView reads, so an ImageSwitcher would fill the wrong view.
 */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
