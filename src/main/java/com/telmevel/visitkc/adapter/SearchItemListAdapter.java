/*
 * Binds search results to rows, with header rows and result rows drawn from two different layouts.
 * getView never reuses convertView: each call inflates a new view and creates a new ViewHolder.
 * For a row with a photo URL it shows a placeholder and starts a ListViewImageDownloader, which
 * fetches the bitmap off the UI thread and sets it when done.
 */
package com.telmevel.visitkc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmevel.visitkc.R;
import com.telmevel.visitkc.model.ListItemSingleValue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class SearchItemListAdapter extends ArrayAdapter<ListItemSingleValue> {
	
	public AsyncTask<String, Void, Bitmap> listViewImageDownloader = null;
	
	protected Context context;
	protected LayoutInflater mInflater;

	public SearchItemListAdapter(Context context, int resourceId, List<ListItemSingleValue> rowItems) {
		super(context, resourceId, rowItems);
		
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}
	
	public static class ViewHolder {

		int position;
		TextView mTxtTitle;
		TextView mTxtMeta;
		ImageView mPhotoMain;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ListItemSingleValue rowItem = getItem(position);

		View newViewItem = null;
		ViewHolder viewHolder;
		int layoutId = 0;
		
		// The layout is picked per row from the header flag. Because every row is inflated fresh,
		// a header view is never handed back for a result row or the other way round.
		if (rowItem.getIsHeader()) {
			layoutId = R.layout.list_row_search_header_item;
		}
		else {
			layoutId = R.layout.list_row_search_item;
		}
		
		newViewItem = mInflater.inflate(layoutId, null);		
		viewHolder = new ViewHolder();
			
		// This holder is created here and never reused for another item, so the position check in
		// onPostExecute always passes for it.
		viewHolder.position = position;
		viewHolder.mTxtTitle = (TextView)newViewItem.findViewById(R.id.list_item_detail_title);
		viewHolder.mTxtMeta = (TextView)newViewItem.findViewById(R.id.list_item_detail_meta);
		viewHolder.mPhotoMain = (ImageView)newViewItem.findViewById(R.id.list_item_image);

		newViewItem.setTag(viewHolder);
		
		viewHolder.mTxtTitle.setText(rowItem.getTitle());
		viewHolder.mTxtMeta.setText(rowItem.getMeta());
		
		// The placeholder is set only when there is a URL; a row without one shows whatever image
		// its layout defines.
		if (!TextUtils.isEmpty(rowItem.getPhotoURL())) {
			viewHolder.mPhotoMain.setImageResource(R.drawable.ic_photo_placeholder);
			// Only the latest task is kept in the adapter's field; earlier tasks keep running until
			// they finish.
			listViewImageDownloader = new ListViewImageDownloader(position, viewHolder).execute(rowItem.getPhotoURL());
		}
			 
		return newViewItem;
	}
	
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
		 * As in FullItemListAdapter, the lock is on this task only. The result is null on a
		 * non-200 status, on any exception, or when decoding fails, and the connection is
		 * disconnected in finally on every path.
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
