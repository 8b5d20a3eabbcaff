/*
 * Feeds FileItem rows to a ListView. On first use it builds each row view from FileItemView and
 * caches its child views in a ViewHolder tag. getView then switches visibility between three
 * layouts: folder (icon and item count), file (icon by extension plus size and date) and separator
 * (text only). Separator rows report isEnabled false, so the list can't select them.
 */
package com.zenronia.honeypeach.easyviewer.fileexplore;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenronia.honeypeach.easyviewer.R;
import com.zenronia.honeypeach.easyviewer.fileexplore.util.ExtensionUtils;

import java.util.Collection;
import java.util.List;

public class FileItemListAdapter extends BaseAdapter {
	
	private List<FileItem> dirList;
	private Context context;
	
	public FileItemListAdapter(Context context,List<FileItem> items){
		this.context = context;
		// Keeps the caller's list itself, not a copy; addFileItems and the caller both change the
		// same list.
		this.dirList = items;
	}
	
	public void addFileItems(Collection<FileItem> col){
		// The ListView redraws only after notifyDataSetChanged, which this method leaves to the
		// caller.
		dirList.addAll(col);
	}

	@Override
	public int getCount() {
		return dirList.size();
	}

	@Override
	public Object getItem(int position) {
		return dirList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes when items are added before a row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		// Recycled rows come back with their ViewHolder in the tag, so the findViewById lookups
		// run only once per row view.
		if(convertView == null){
			convertView = new FileItemView(context);
			holder = new ViewHolder();
			holder.llRoot = (LinearLayout)convertView.findViewById(R.id.fe_ll_listitemroot);
			holder.ivIcon = (ImageView)convertView.findViewById(R.id.fe_iv_icon);
			holder.tvName = (TextView)convertView.findViewById(R.id.fe_tv_name);
			holder.tvItems = (TextView)convertView.findViewById(R.id.fe_tv_item);
			holder.tvUpdate = (TextView)convertView.findViewById(R.id.fe_tv_updatedate);
			holder.llSeparator = (LinearLayout)convertView.findViewById(R.id.fe_ll_separator);
			holder.tvSeparatorTitle = (TextView)convertView.findViewById(R.id.fe_tv_separatortext);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		FileItem item = dirList.get(position);
		
		// Each branch sets the visibility of every toggled view, because a recycled row may still
		// show the layout of its last item.
		if(!item.isSeparator){
			if(item.type == FileItem.TypeFolder){
				makeAsNormalFolderView(holder);
				holder.ivIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.filetype_folder));
				
				holder.tvItems.setText(item.getFolderItems());
			}else{
				makeAsNormalFileView(holder);
				// The icon resource comes from the file name, through ExtensionUtils.
				int drawableID = ExtensionUtils.getResIDFromName(item.name);
				holder.ivIcon.setImageDrawable(context.getResources().getDrawable(drawableID));
				
				holder.tvUpdate.setText(item.getSizeAndDateFormat());
			}
			
			holder.tvName.setText(item.name);
		}else{
			makeAsSeparator(holder);
			
			// feSeparator must be set for separator items; the FileItem(FESeparator) constructor
			// does this.
			holder.tvSeparatorTitle.setText(item.feSeparator.getSeparatorText());
			
		}
		
		return convertView;
	}
	
	/*
	 * Disable Separator View
	 * Constrain the Usage, ListView IS Disable This Item
	 * */
	@Override
	public boolean isEnabled(int position) {
		return !dirList.get(position).isSeparator;
	}

	
	/*
	 * All About Setting the UI to make it Visible/Invisible
	 * 
	*/
	private void makeAsSeparator(ViewHolder holder){
		holder.llRoot.setVisibility(View.GONE);
		
		holder.llSeparator.setVisibility(View.VISIBLE);	
	}
	
	private void makeAsNormalFolderView(ViewHolder holder){
		holder.llRoot.setVisibility(View.VISIBLE);
		
		holder.llSeparator.setVisibility(View.GONE);
		
		holder.tvItems.setVisibility(View.VISIBLE);
		holder.tvUpdate.setVisibility(View.GONE);
	}
	
	private void makeAsNormalFileView(ViewHolder holder){
		holder.llRoot.setVisibility(View.VISIBLE);
		
		holder.llSeparator.setVisibility(View.GONE);
		
		holder.tvItems.setVisibility(View.GONE);
		holder.tvUpdate.setVisibility(View.VISIBLE);
	}
	
}
