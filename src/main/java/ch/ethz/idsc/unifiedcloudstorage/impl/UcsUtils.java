package ch.ethz.idsc.unifiedcloudstorage.impl;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v7.app.NotificationCompat;

/**
 * Resolves the local file behind a Uri and posts or removes the progress notifications of uploads
 * and downloads.
 */
public class UcsUtils {

    /**
     * file:// gives its path, a document of the external storage provider such as
     * ".../document/primary:DIR/NAME" gives "<external storage>/DIR/NAME" and
     * ".../document/VOLUME:DIR/NAME" gives "/storage/VOLUME/DIR/NAME", and any other content
     * Uri gives its _data column. Returns null when none of these applies.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme()))
            return uri.getPath();
        if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("primary".equalsIgnoreCase(split[0]))
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            // Any other volume, such as an SD card, is mounted under /storage by its id.
            return "/storage/" + split[0] + "/" + split[1];
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor == null)
                return null;
            try {
                if (cursor.moveToFirst())
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * @return the id under which the notification was posted, for cancelNotification
     */
    public static int postNotification(Context context, int icon, String title, String text,
                                       int priority, boolean ongoing) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(icon);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setPriority(priority);
        builder.setOngoing(ongoing);

        // A random id keeps notifications of parallel transfers apart.
        int id = (int) (Integer.MAX_VALUE * Math.random());
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(id, builder.build());
        return id;
    }

    public static void cancelNotification(Context context, int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }
}
