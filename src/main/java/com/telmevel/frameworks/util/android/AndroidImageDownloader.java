/*
 * An AsyncTask that shows a placeholder resource in an ImageView, fetches the first URL over HTTP
 * on a background thread, decodes the response into a bitmap and then swaps the bitmap in on the
 * UI thread. A non-200 answer or any error yields null, which leaves the placeholder showing.
 */
package com.telmevel.frameworks.util.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image into an ImageView, which shows the placeholder until the image arrives; a
 * failed download leaves the placeholder.
 */
public class AndroidImageDownloader extends AsyncTask<String, Void, Bitmap> {

	protected ImageView imageView;
	protected int placeholder;

	public AndroidImageDownloader(ImageView imageView, int placeholder) {
		this.imageView = imageView;
		this.placeholder = placeholder;
	}

	@Override
	protected void onPreExecute() {
		imageView.setImageResource(placeholder);
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		HttpURLConnection connection = null;
		try {
			// Only the first URL passed to execute is used.
			connection = (HttpURLConnection) new URL(urls[0]).openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		} finally {
			if (connection != null) {
				// Runs on every path, including the early return for a non-200 answer.
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
