// Stand-in for Android's external storage documents provider (the storage access framework's
// "com.android.externalstorage.documents" authority), which Robolectric lacks: the document
// "primary:PATH" is the file PATH under the device's public folders' root.
package beautycam.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Answers DocumentsContract.createDocument (a new empty file in the folder the document names,
 * under a free name) and opens a document's file for reading or writing.
 */
public class ExternalStorageDocuments extends ContentProvider {
    public static final String AUTHORITY = "com.android.externalstorage.documents";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"android:createDocument".equals(method)) {
            return super.call(method, arg, extras);
        }
        Uri parent = extras.getParcelable("uri");
        String parentId = DocumentsContract.getDocumentId(parent);
        String name = extras.getString(DocumentsContract.Document.COLUMN_DISPLAY_NAME);
        File folder = file(parentId);
        File file = new File(folder, name);
        for (int i = 1; file.exists(); i++) {
            file = new File(folder, name.replaceFirst("(\\.[^.]*)?$", " (" + i + ")$1"));
        }
        try {
            if (!file.createNewFile()) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        String id = parentId + (parentId.endsWith(":") ? "" : "/") + file.getName();
        Bundle out = new Bundle();
        out.putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(parent, id));
        return out;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(DocumentsContract.getDocumentId(uri)),
                ParcelFileDescriptor.parseMode(mode));
    }

    private static File file(String documentId) {
        // the device's public folders, as MediaProvider sees them
        File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile();
        return new File(root, documentId.substring(documentId.indexOf(':') + 1));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
