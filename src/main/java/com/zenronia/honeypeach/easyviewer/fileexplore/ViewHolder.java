package com.zenronia.honeypeach.easyviewer.fileexplore;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/*
	 * 
	 * 记录下列控件：
	 * 
	 *                         Root
	 *    Separator                                         common
	 *                   Icon | Detail                      Detail: Name
	 *                  Name Name                                     | Items
	 *                 DateSize Items
	 * */
	class ViewHolder {
		
		//整体UI组
		LinearLayout llRoot;
		
		//代表图标
		ImageView ivIcon;
		
		//名称
		TextView tvName;
		
		//项目数/更新时间大小
		TextView tvItems;
		/**
		 * tvItems shows a folder's entry count and tvUpdate a file's size and date; the adapter
		 * makes only one of them visible.
		 */
		TextView tvUpdate;
		
		//显示分割板
		LinearLayout llSeparator;
		TextView tvSeparatorTitle;
	}
