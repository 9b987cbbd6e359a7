/*
 * Fetches the address given to the constructor on a background thread, decodes it to a Bitmap and
 * sets it on the view on the UI thread. Any I/O failure is logged and yields null, leaving the
 * view untouched.
 */
package com.solretix.shared.cs.userinterfaces;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.solretix.shared.cs.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image in the background and shows it in the given view. A failed download leaves
 * the view as it was.
 */
public class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {

    private static final String TAG = "ImageDownloadTask";

    private final ImageView imageView;
    private final String imageUrl;

    public ImageDownloadTask(ImageView imageView, String imageUrl) {
        this.imageView = imageView;
        this.imageUrl = imageUrl;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            // The address comes from the field, not from the execute arguments; a malformed
            // address raises MalformedURLException, an IOException, so it is logged like a network
            // failure.
            connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            try (InputStream in = connection.getInputStream()) {
                // decodeStream returns null for data it cannot decode, which onPostExecute treats
                // like a failed download.
                return BitmapFactory.decodeStream(in);
            }
        } catch (IOException e) {
            Logger.getInstance().logException(TAG, "Image not loaded", e);
            return null;
        } finally {
            if (connection != null) {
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
