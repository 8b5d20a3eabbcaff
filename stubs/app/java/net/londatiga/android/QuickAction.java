/*
 * Replacement for the QuickAction popup menu library, which no package registry serves: a popup
 * window at its anchor view with one row per ActionItem (icon and title); tapping a row runs that
 * item's listener.
 */
package net.londatiga.android;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class QuickAction {
	/** Animation styles for setAnimStyle; AUTO takes the side of the screen the anchor is on. */
	public static final int ANIM_GROW_FROM_LEFT = 1;
	public static final int ANIM_GROW_FROM_RIGHT = 2;
	public static final int ANIM_GROW_FROM_CENTER = 3;
	public static final int ANIM_AUTO = 4;

	private final View anchor;
	private final LayoutInflater inflater;
	private final ViewGroup tracks;
	private final PopupWindow window;
	private final List<ActionItem> actionItems = new ArrayList<ActionItem>();
	private int animStyle = ANIM_AUTO;

	public QuickAction(View anchor) {
		this.anchor = anchor;
		inflater = LayoutInflater.from(anchor.getContext());
		View root = inflater.inflate(R.layout.quickaction, null);
		tracks = (ViewGroup) root.findViewById(R.id.tracks);
		window = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside the popup close it.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem item) {
		actionItems.add(item);
	}

	public void setAnimStyle(int animStyle) {
		this.animStyle = animStyle;
	}

	public void show() {
		for (ActionItem item : actionItems) {
			View row = inflater.inflate(R.layout.action_item, tracks, false);
			((ImageView) row.findViewById(R.id.icon)).setImageDrawable(item.icon);
			((TextView) row.findViewById(R.id.title)).setText(item.title);
			row.setOnClickListener(item.listener);
			tracks.addView(row);
		}
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		View screen = anchor.getRootView();
		// The popup opens above an anchor in the lower half of the screen, below one in the upper.
		boolean above = location[1] > screen.getHeight() / 2;
		int side = animStyle;
		if (side == ANIM_AUTO) {
			int center = location[0] + anchor.getWidth() / 2;
			side = (center < screen.getWidth() / 3) ? ANIM_GROW_FROM_LEFT
					: (center > screen.getWidth() * 2 / 3) ? ANIM_GROW_FROM_RIGHT : ANIM_GROW_FROM_CENTER;
		}
		switch (side) {
		case ANIM_GROW_FROM_LEFT:
			window.setAnimationStyle(above ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
			break;
		case ANIM_GROW_FROM_RIGHT:
			window.setAnimationStyle(above ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
			break;
		default:
			window.setAnimationStyle(above ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
			break;
		}
		window.showAsDropDown(anchor);
	}

	public void dismiss() {
		window.dismiss();
	}
}
