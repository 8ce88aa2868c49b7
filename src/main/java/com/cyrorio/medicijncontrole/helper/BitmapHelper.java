/*
 * Static image helpers that decode a photo file at reduced size into an ImageView, write a small
 * JPEG thumbnail of a bitmap, turn content URIs into file paths and delete image files.
 * getBitmapFromPath reads the image bounds first and asks scaleDownBitmap for a sample size.
 * setImage shows either that decoded bitmap or a placeholder drawable. Most failures are logged
 * instead of thrown; the two URI lookups let exceptions reach the caller.
 */
package com.cyrorio.medicijncontrole.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import com.cyrorio.medicijncontrole.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class BitmapHelper {
    /**
     * Target edge in pixels that getBitmapFromPath passes to scaleDownBitmap.
     */
    public final static int IMAGE_SIZE = 300;

    /*
    * Bitmap op maat droppen
    * */
    public static Bitmap getBitmapFromPath(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode only fills outWidth and outHeight without allocating pixels, so the
        // sample size is known before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        options.inSampleSize = scaleDownBitmap(options.outWidth, options.outHeight, IMAGE_SIZE);
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        return BitmapFactory.decodeFile(imagePath, options);
    }

    public static String storeThumb(Bitmap bitmap, File thumbFile) {
        if (bitmap != null && thumbFile != null) {
            try {
                // Scales and center-crops to 120 by 120 pixels, and the result is written as JPEG
                // at quality 50.
                Bitmap thumb = ThumbnailUtils.extractThumbnail(bitmap, 120, 120);
                FileOutputStream fos = new FileOutputStream(thumbFile);
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                try {
                    thumb.compress(Bitmap.CompressFormat.JPEG, 50, bos);
                    bos.flush();
                } finally {
                    bos.close();
                }
                // Returns the thumbnail's file path. Null comes back when either argument is null
                // or writing throws.
                return Uri.fromFile(thumbFile).getPath();
            } catch (Exception e) {
                Log.e("BitmapHelper.storeThumb", e.toString());
            }
        }
        return null;
    }

    /*
    * Bitmap op maat droppen
    * */
    public static void setImage(Context context, ImageView imageView, String path, boolean isPhoto) {
        try {
            // An empty path shows the placeholder only when isPhoto is true; otherwise the view
            // keeps its current image.
            if (!(path.equals(""))) {
                imageView.setImageBitmap(BitmapHelper.getBitmapFromPath(path));
            } else {
                if (isPhoto) {
                    @SuppressLint("NewApi") Drawable drawable = context.getResources().getDrawable(R.drawable.nophoto_trans);
                    imageView.setImageDrawable(drawable);
                }
            }
        } catch (Exception e) {
            Log.e(".setPhoto", e.toString());
        }
    }

    public static int scaleDownBitmap(int width, int height, int scale) {
        int inSampleSize = 1;
        // Each pass divides the already reduced size by the current factor, so the reduction
        // compounds. For 1000x800 with scale 300, the passes leave 1000x800, 500x400 and 125x100
        // while the factor grows to 2, 4 and 8, so 8/2 = 4 is returned. An image already within
        // scale gives 0, which BitmapFactory treats like 1.
        while (width > scale || height > scale) {
            width = width / inSampleSize;
            height = height / inSampleSize;
            inSampleSize = inSampleSize * 2;
        }
        return inSampleSize / 2;
    }

    @SuppressWarnings("unused")
    public static String uriToPath(Context activity, Uri uri) {
        // Reads the DATA column of the first row. When the resolver returns no cursor, the URI's
        // own path is used instead.
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String path = cursor.getString(column_index);
            cursor.close();
            return path;
        } else
            return uri.getPath();
    }

    @SuppressWarnings("unused")
    public static String getRealPathFromURI_API19(Context context, Uri uri){
        String filePath = "";
        // Only URIs from the media provider host are resolved; for any other host the empty string
        // is returned.
        if (uri.getHost().contains("com.android.providers.media")) {
            String wholeID = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                wholeID = DocumentsContract.getDocumentId(uri);
            }
            // Split at colon, use second item in the array
            String id = wholeID.split(":")[1];
            String[] column = { MediaStore.Images.Media.DATA };
            // where id is equal to
            String sel = MediaStore.Images.Media._ID + "=?";
            // The row id after the colon selects the _ID in the external images table, so a
            // document id ending in ":42" looks up _ID 42. When no row matches, the path stays
            // empty.
            Cursor cursor = context.getContentResolver().
                    query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            column, sel, new String[]{ id }, null);
            int columnIndex = cursor.getColumnIndex(column[0]);
            if (cursor.moveToFirst()) {
                filePath = cursor.getString(columnIndex);
            }
            cursor.close();
        }
        return filePath;
    }

    /*
    * Delete image op device
    * */
    public static void deleteImage(String path) {
        // File.delete reports failure by returning false, and that result is ignored, so the info
        // log is written even when nothing was deleted.
        try {
            //noinspection ResultOfMethodCallIgnored
            new File(path).delete();
            Log.i("BitmapHelper.del",path);
        } catch (Exception e) {
            Log.e("BitmapHelper.del", e.toString());
        }
    }
}
