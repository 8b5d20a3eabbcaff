/*
 * Adapter that shows a list of EntryBind items, mixing document entries with date-group
 * separators. Every row is a GDocsEntryView holding both an entry layout and a separator layout.
 * getView shows one of the two and fills it from the bound item. Separator rows report disabled
 * through isEnabled, which is also what getView uses to choose the kind of row.
 */
package com.zenronia.honeypeach.easyviewer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenronia.honeypeach.easyviewer.fileexplore.util.ExtensionUtils;
import com.zenronia.honeypeach.gdocsaccess.docsmodel.Entry;
import com.zenronia.honeypeach.gdocsaccess.util.DateDivide;

import java.util.List;

public class GDocsEntryViewAdapter extends BaseAdapter
{
	/**
	 * Resource type whose icon comes from the entry's content MIME type through ExtensionUtils
	 * instead of the table.
	 */
	private static final int	Gdocs_Archive = 5;
	
	/**
	 * Indexed by Entry.getResType(), so the type must be 0 to 7. For example, 2 gives the
	 * spreadsheet icon.
	 */
	private final static int[] GDocsResTypeToIconID = 	{	R.drawable.ext_gdocs_unknown,			//Gdocs_Unknown 
																									R.drawable.ext_gdocs_text, 				//Gdocs_Document
																									R.drawable.ext_gdocs_spreadsheet, 	//Gdocs_Spreadsheet
																									R.drawable.ext_gdocs_presentation,	//Gdocs_Presentation
																									R.drawable.ext_pdf, 							//Gdocs_Pdf
																									R.drawable.ext_gdocs_unknown,		// Gdocs_Archive
																									R.drawable.filetype_folder,	// Gdocs_Folder
																									R.drawable.ext_gdocs_drawing};  	//Gdocs_Drawing
	
	/**
	 * Indexed by DateDivide.ordinal(), so the order must match the order of the enum constants.
	 */
	private final static int[] GDocsSeparaotrTextResID = { R.string.gdocs_list_separator_today, R.string.gdocs_list_separator_yesterday, R.string.gdocs_list_separator_thisweek,
																							R.string.gdocs_list_separator_thismonth, R.string.gdocs_list_separator_thisyear, R.string.gdocs_list_separator_earlymore };

	private Context context;

	private List<EntryBind> entryBindList;

	public GDocsEntryViewAdapter(Context context, List<EntryBind> feed)
	{
		this.context = context;
		entryBindList = feed;
	}

	/**
	 * Replaces the backing list and notifies the list so it redraws with the new rows.
	 */
	public void setEntryBindList(List<EntryBind> bindList)
	{
		entryBindList = bindList;
		notifyDataSetChanged();
	}

	public int getCount()
	{
		// A null list gives zero rows. getItem, isEnabled and getView index the list without a
		// null check.
		return (entryBindList != null) ? entryBindList.size() : 0;
	}

	public Object getItem(int position)
	{
		return entryBindList.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		View root = null;
		ViewHolder holder = null;
		// The holder caches views found inside the GDocsEntryView so recycled rows skip the
		// lookups.
		if (convertView == null)
		{
			root = new GDocsEntryView(context);
			holder = new ViewHolder();
			holder.llRoot = (LinearLayout)root.findViewById(R.id.gdocs_ll_listitemroot);
			holder.ivStar = (ImageView)root.findViewById(R.id.gdocs_iv_star);
			holder.ivIcon = (ImageView)root.findViewById(R.id.gdocs_iv_icon);
			holder.tvName = (TextView)root.findViewById(R.id.gdocs_tv_name);
			holder.tvUpdate = (TextView)root.findViewById(R.id.gdocs_tv_updatedate);
			
			holder.llSeparator = (LinearLayout)root.findViewById(R.id.gdocs_ll_separator);
			holder.tvSeparatorTitle = (TextView)root.findViewById(R.id.gdocs_tv_separatortext);
			
			root.setTag(holder);
		} 
		else
		{
			root = convertView;
			holder = (ViewHolder) root.getTag();
		}

		if (isEnabled(position))
		{
			this.makeAsNormalView(holder);
			Entry curEntry = entryBindList.get(position).entry;
			// The star icon switches between the starred and unstarred drawables on every bind,
			// because a recycled row may still show the other state.
			if (curEntry.isStarredLable())
			{
				holder.ivStar.setImageDrawable(this.context.getResources().getDrawable(R.drawable.gdocs_star));
			}
			else
			{
				holder.ivStar.setImageDrawable(this.context.getResources().getDrawable(R.drawable.gdocs_star_unstarred));
			}
			int restype = curEntry.getResType();
			// Archive entries (type 5) use the MIME type lookup; every other type indexes the icon
			// table directly.
			if (restype != Gdocs_Archive)
			{
				holder.ivIcon.setImageDrawable(this.context.getResources().getDrawable(GDocsResTypeToIconID[restype]));
			}
			else
			{
				holder.ivIcon.setImageDrawable(this.context.getResources().getDrawable(ExtensionUtils.getResIDFromMimetype(curEntry.content.type)));
			}
			
			holder.tvName.setText(entryBindList.get(position).entry.title);
			holder.tvUpdate.setText(entryBindList.get(position).entry.getDisplayLastUpdate());
		}
		else
		{
			this.makeAsSeparator(holder);
			// A separator's title comes from its DateDivide. For example, the enum's first
			// constant maps to gdocs_list_separator_today.
			holder.tvSeparatorTitle.setText(GDocsSeparaotrTextResID[entryBindList.get(position).dateDivede.ordinal()]);
		}
		return root;
	}
	
	@Override
	public boolean isEnabled(int position)
	{
		return !(entryBindList.get(position).isSeparator);
	}
	
	/**
	 * A recycled row may have been either kind, so both visibilities are set on every bind.
	 */
	private void makeAsSeparator(ViewHolder holder)
	{
		holder.llRoot.setVisibility(View.GONE);
		holder.llSeparator.setVisibility(View.VISIBLE);
	}
	
	private void makeAsNormalView(ViewHolder holder)
	{
		holder.llRoot.setVisibility(View.VISIBLE);
		holder.llSeparator.setVisibility(View.GONE);
	}
	
	/**
	 * Maps a DateDivide to its separator title resource, the same lookup getView does inline.
	 */
	private static int getTextResId(DateDivide divede)
	{
		return GDocsSeparaotrTextResID[divede.ordinal()];
	}
}
