/*
 * Groups image, text and layout widget references in package-visible fields, with no behaviour of
 * its own.
 */
package com.zenronia.honeypeach.easyviewer;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ViewHolder {
    ImageView ivIcon;
    ImageView ivStar;
    LinearLayout llRoot;
    LinearLayout llSeparator;
    TextView tvName;
    TextView tvSeparatorTitle;
    TextView tvUpdate;

    /**
     * Every field starts out null until something assigns it.
     */
    ViewHolder() {
    }
}
