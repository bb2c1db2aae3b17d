// Stand-in for android.support.v4.content.FileProvider (support-v4). The support library can't be
// had here, so this serves the files of the app's external files folder, read only, as content
// links that other apps are granted; a link that leads out of that folder is refused.
package android.support.v4.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileProvider extends ContentProvider {

    /**
     * The library reads roots from XML meta-data and prefixes the root's name; here the path is
     * relative to the external files folder only.
     */
    public static Uri getUriForFile(Context context, String authority, File file) {
        String root = context.getExternalFilesDir(null).getPath() + "/";
        if (!file.getPath().startsWith(root)) {
            throw new IllegalArgumentException("Failed to find configured root that contains " + file.getPath());
        }
        return new Uri.Builder().scheme("content").authority(authority).path(file.getPath().substring(root.length())).build();
    }

    private File getFileForUri(Uri uri) {
        File root = getContext().getExternalFilesDir(null);
        File file = new File(root, uri.getPath());
        try {
            if (file.getCanonicalPath().startsWith(root.getCanonicalPath() + "/")) {
                return file;
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file.getPath(), e);
        }
        throw new SecurityException("Resolved path jumped beyond configured root");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Mode is ignored; the library honours write modes.
        return ParcelFileDescriptor.open(getFileForUri(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = getFileForUri(uri);
        // Projection is ignored; the library returns only requested columns.
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.getPath()));
        return type == null ? "application/octet-stream" : type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The library deletes the file instead.
        throw new UnsupportedOperationException("No external deletes");
    }
}
