/*
 * Binds a list of ListItemSingleValue rows to recycled row views and supplies an alphabetical
 * fast-scroll index. getView reuses or inflates a row and caches its child views in a ViewHolder
 * stored as the view's tag. It then resets the image to a placeholder, sets separators and
 * background from showAlphaSearch, and fills the distance text when showDistances is on. For a row
 * with a photo URL it starts a ListViewImageDownloader. Each task keeps the holder and the
 * position it was started for, and sets the bitmap only if the holder still shows that position.
 * The setters change nothing on screen until the next getView call.
 */
package com.telmevel.visitkc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.telmevel.visitkc.R;
import com.telmevel.visitkc.model.ListItemSingleValue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

public class FullItemListAdapter extends ArrayAdapter<ListItemSingleValue> implements SectionIndexer {
	
	/**
	 * Index 0 is '#' and 'a' to 'z' sit at 1 to 26; getSections and getPositionForSection both
	 * read this string, so their section numbers line up.
	 */
	protected static final String SECTIONS = "#abcdefghijklmnopqrstuvwxyz";
	/**
	 * Holds only the most recently started download, because each getView overwrites it. It belongs
	 * to the adapter, so a closed screen's download does not outlive it here.
	 */
	public AsyncTask<String, Void, Bitmap> listViewImageDownloader = null;
	
	protected Context context;
	/**
	 * Only the first constructor sets this; the second leaves it 0.
	 */
	protected int filterId;
	protected boolean showDistances = false;
	/**
	 * Both constructors leave this true, so alpha mode is the default until
	 * setShowAlphaSearch(false) is called.
	 */
	protected boolean showAlphaSearch = true;
	protected LayoutInflater mInflater;

	public FullItemListAdapter(Context context, int resourceId, int filterId, List<ListItemSingleValue> rowItems) {
		super(context, resourceId, rowItems);
		
		this.context = context;
		this.filterId = filterId;
		mInflater = LayoutInflater.from(context);
	}
	
	public FullItemListAdapter(Context context, int resourceId, List<ListItemSingleValue> rowItems, boolean showDistances) {
		super(context, resourceId, rowItems);
		
		this.context = context;
		this.showDistances = showDistances;
		mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * position records which item the holder currently shows; the download task compares against
	 * it before setting its bitmap.
	 */
	public static class ViewHolder {

		int position;
		TextView mTxtTitle;
		TextView mTxtMeta;
		TextView mTxtDistance;
		ImageView mPhotoMain;
		View mViewSeparatorDate;
		View mViewSeparatorAlpha;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ListItemSingleValue rowItem = getItem(position);

		View newViewItem = null;
		ViewHolder viewHolder;
		int layoutId = R.layout.list_row_item;
		
		if (convertView == null) {
			
			newViewItem = mInflater.inflate(layoutId, null);
			
			viewHolder = new ViewHolder();
			
			viewHolder.position = position;
			viewHolder.mTxtTitle = (TextView)newViewItem.findViewById(R.id.list_item_detail_title);
			viewHolder.mTxtDistance = (TextView)newViewItem.findViewById(R.id.list_item_detail_distance);
			viewHolder.mTxtMeta = (TextView)newViewItem.findViewById(R.id.list_item_detail_meta);
			viewHolder.mPhotoMain = (ImageView)newViewItem.findViewById(R.id.list_item_image);
			viewHolder.mViewSeparatorDate = newViewItem.findViewById(R.id.list_item_separator_date);
			viewHolder.mViewSeparatorAlpha = newViewItem.findViewById(R.id.list_item_separator_alpha);
			
			// Colours are set only when a row is first inflated under a parent with id list_view,
			// so a recycled row keeps the colours it was created with.
			if (parent.getId() == R.id.list_view) {
				viewHolder.mTxtTitle.setTextColor((context.getResources().getColor(R.color.COLOR_KC_MEDIUM_GREY)));
				viewHolder.mTxtMeta.setTextColor((context.getResources().getColor(R.color.COLOR_KC_BLUE)));
			}

			newViewItem.setTag(viewHolder);
		} else {
			
			viewHolder = (ViewHolder)convertView.getTag();
			viewHolder.mPhotoMain = (ImageView)convertView.findViewById(R.id.list_item_image);
			// Reassigning position here makes any download still pending for the row's previous
			// item fail its check in onPostExecute.
			viewHolder.position = position;
			
			newViewItem = convertView;
		}
		
		// The placeholder clears a recycled row's previous bitmap, for a row with no URL as well as
		// before a new download finishes.
		viewHolder.mPhotoMain.setImageResource(R.drawable.ic_photo_placeholder);
		viewHolder.mPhotoMain.setVisibility(View.VISIBLE);
		
		// Both branches set both separators and the background, so a recycled row never keeps the
		// other mode's look.
		if (showAlphaSearch == true) {
			viewHolder.mViewSeparatorDate.setVisibility(View.GONE);
			viewHolder.mViewSeparatorAlpha.setVisibility(View.VISIBLE);
			newViewItem.setBackgroundColor(Color.TRANSPARENT);
		}
		else {
			viewHolder.mViewSeparatorDate.setVisibility(View.VISIBLE);
			viewHolder.mViewSeparatorAlpha.setVisibility(View.GONE);
			
			newViewItem.setBackgroundColor(Color.parseColor(context.getString(R.color.COLOR_KC_LIGHT)));
		}
		
		viewHolder.mTxtTitle.setText(rowItem.getTitle());
		viewHolder.mTxtMeta.setText(rowItem.getMeta());
		
		if (showDistances == true) {
			String distanceText = "";
			
			// A distance of -1 shows the not-available string; otherwise "[MILES]" in the item's
			// label is replaced by the number's string form, so "[MILES] mi" with 3 gives "3 mi".
			if (rowItem.getDistance() == -1) {
				distanceText = context.getResources().getString(R.string.VAL_DISTANCE_MILES_NA);
			}
			else {
				distanceText = rowItem.getDistanceLabel().replace("[MILES]", String.valueOf(rowItem.getDistance()));
			}
			
			viewHolder.mTxtDistance.setText(distanceText);
			viewHolder.mTxtDistance.setVisibility(View.VISIBLE);
		}
		else {
			viewHolder.mTxtDistance.setVisibility(View.GONE);
		}
		
		if (!TextUtils.isEmpty(rowItem.getPhotoURL())) {
			// A new task starts on every bind, including rebinding the same row while scrolling.
			listViewImageDownloader = new ListViewImageDownloader(position, viewHolder).execute(rowItem.getPhotoURL());
		}
			 
		return newViewItem;
	}
	
	public void setShowDistances(boolean show) {
		this.showDistances = show;
	}
	
	public void setShowAlphaSearch(boolean show) {
		this.showAlphaSearch = show;
	}
	
	/**
	 * Linear scan from the top; section must be 0 to 26 or charAt throws. With no match the result
	 * is 0, the first row. For example, section 3 is 'c' and returns the first row whose
	 * lowercased title starts with "c".
	 */
	public int getPositionForSection(int section) {
		
		for (int i = 0; i < getCount(); i++) {
		
		    // The first title, lowercased, whose first character equals the section letter wins,
		    // so titles are assumed to be sorted. An empty title matches no section.
		    String item = getItem(i).getTitle().toLowerCase(Locale.ENGLISH);
		    if (item.startsWith(String.valueOf(SECTIONS.charAt(section)))) {
		      return i;
		    }
		}
		return 0;
		}
	
	public int getSectionForPosition(int position){
		  return 0;
		}
	
	public Object[] getSections()
	{
		// Builds a fresh 27-element array of one-character strings on each call.
		String[] sections = new String[SECTIONS.length()];
		
		for (int i = 0; i < SECTIONS.length(); i++) {
			sections[i] = "" + SECTIONS.charAt(i);
		}
		return sections;
	}
	
/**
 * Not static, so each task holds a reference to its adapter as well as to the holder.
 */
public class ListViewImageDownloader extends AsyncTask<String, Void, Bitmap> {
		
		protected int position;
		protected ViewHolder viewHolder;
		
		public ListViewImageDownloader(int position, ViewHolder holder){
			this.position = position;
			viewHolder = holder;
		}
		
		// This is running in a background thread
		@Override
		protected Bitmap doInBackground(String... params) {
			
			return downloadBitmap(params[0]);
		}

		// onPostExecute runs in the main UI thread, the way that
		// this AsyncTask is used, this code won't be called if
		// cancel() has been called on this object
		@Override
		protected void onPostExecute(Bitmap img) {
			
			if (viewHolder.position == position){
				viewHolder.mPhotoMain.setImageBitmap(img);
			}
		}

		/**
		 * Synchronized locks only this task instance, and each row bind creates its own task, so
		 * downloads are not serialized against each other. The result is null on a non-200 status,
		 * on any exception, or when decoding fails. The finally block disconnects on every path,
		 * including the early return.
		 */
		protected synchronized Bitmap downloadBitmap(String url) {
			
			Bitmap bitmap = null;

			// If cancelled right away, don't bother
			if (!isCancelled()) {

				HttpURLConnection urlConnection = null;
				try {
				
					URL uri = new URL(url);
					urlConnection = (HttpURLConnection)uri.openConnection();
					int statusCode = urlConnection.getResponseCode();
					if (statusCode != HttpURLConnection.HTTP_OK) {
						return null;
					}
					
					InputStream inputStream = urlConnection.getInputStream();
					if (inputStream != null) {
						bitmap = BitmapFactory.decodeStream(inputStream);
					}
				} catch (Exception e) {
					if (urlConnection != null) {
						urlConnection.disconnect();
					}
					Log.w("ListViewImageDownloader", "Error downloading image from " + url);
				} finally {
					if (urlConnection != null) {
						urlConnection.disconnect();
					}
				}
			}
			
			return bitmap;
		}
	}
}
