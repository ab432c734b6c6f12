// Stand-in for Android's media provider (the "media" authority of MediaStore), which Robolectric
// lacks: it answers from the image and video files under the device's public folders. Its
// Images.Media.getBitmap shadow decodes the item as the framework does.
package beautycam.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Every query walks the external storage: each image or video file is a row, with a stable _id,
 * _data, _display_name, mime_type, date_added and date_modified (the file's time, in seconds),
 * _size, width and height, duration (a video's, in milliseconds, read from its MP4 with JCodec;
 * 0 for a picture or a file it cannot read) and datetaken (the file's time in milliseconds). A selection is
 * "col=?", "col = ?" or "col=value" terms joined by AND; a sort order is one column, ASC or DESC.
 * Insert registers the _data file (creating it empty when it is missing); delete removes the
 * matching files; opening an item opens its file.
 */
public class MediaProvider extends ContentProvider {
    private static final String[] IMAGES = {"jpg", "jpeg", "png", "webp", "gif", "bmp"};
    private static final String[] VIDEOS = {"mp4", "3gp", "webm", "mkv"};
    private static final String[] COLUMNS = {"_id", "_data", "_display_name", "mime_type",
            "date_added", "date_modified", "_size", "width", "height", "duration", "datetaken"};

    private final Map<String, Long> ids = new HashMap<>();

    /** MediaStore.Images.Media.getBitmap (named in robolectric.properties): the item's picture. */
    @Implements(MediaStore.Images.Media.class)
    public static class ImagesMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri url) throws IOException {
            try (InputStream in = resolver.openInputStream(url)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        List<Object[]> rows = rows(uri, selection, selectionArgs);
        sort(rows, sortOrder);
        String[] columns = projection == null ? COLUMNS : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row[column(columns[i])];
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String path = values.getAsString("_data");
        if (path == null) {
            String folder = values.getAsString("relative_path");
            path = new File(new File(publicRoot(),
                    folder == null ? Environment.DIRECTORY_PICTURES : folder),
                    values.getAsString("_display_name")).getPath();
        }
        File file = new File(path);
        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            return null;
        }
        return ContentUris.withAppendedId(collection(uri), id(file));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int deleted = 0;
        for (Object[] row : rows(uri, selection, selectionArgs)) {
            if (new File((String) row[1]).delete()) {
                deleted++;
            }
        }
        return deleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Here update changes nothing and always returns 0, unlike Android's media provider, which
        // applies the given values to the matching rows and returns how many it changed.
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<Object[]> rows = rows(uri, null, null);
        if (rows.isEmpty()) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File((String) rows.get(0)[1]),
                ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // Here getType always gives null, unlike Android's media provider, which returns the MIME
        // type of the item or collection the URI names.
        return null;
    }

    private List<Object[]> rows(Uri uri, String selection, String[] selectionArgs) {
        List<String> segments = uri.getPathSegments();
        String kind = segments.size() > 1 ? segments.get(1) : "file";
        String last = uri.getLastPathSegment();
        Long onlyId = last != null && last.matches("\\d+") ? Long.valueOf(last) : null;
        List<File> files = new ArrayList<>();
        collect(publicRoot(), kind, files);
        // ids follow the files' age, so the oldest file has the lowest id
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                int byTime = Long.compare(a.lastModified(), b.lastModified());
                return byTime != 0 ? byTime : a.getPath().compareTo(b.getPath());
            }
        });
        List<Object[]> rows = new ArrayList<>();
        for (File file : files) {
            Object[] row = row(file);
            if ((onlyId == null || onlyId.equals(row[0])) && matches(row, selection, selectionArgs)) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** The folder that holds the public folders (DCIM, Pictures, Movies…). */
    private static File publicRoot() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile();
    }

    private void collect(File dir, String kind, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, kind, out);
            } else if (("images".equals(kind) || "file".equals(kind)) && has(child, IMAGES)
                    || ("video".equals(kind) || "file".equals(kind)) && has(child, VIDEOS)) {
                out.add(child);
            }
        }
    }

    private static boolean has(File file, String[] extensions) {
        String name = file.getName().toLowerCase(Locale.US);
        for (String extension : extensions) {
            if (name.endsWith("." + extension)) {
                return true;
            }
        }
        return false;
    }

    private Object[] row(File file) {
        boolean image = has(file, IMAGES);
        String name = file.getName();
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        int width = 0;
        int height = 0;
        long duration = 0;
        if (image) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), bounds);
            width = Math.max(bounds.outWidth, 0);
            height = Math.max(bounds.outHeight, 0);
        } else {
            try (FileChannelWrapper in = NIOUtils.readableChannel(file)) {
                DemuxerTrackMeta meta = MP4Demuxer.createMP4Demuxer(in).getVideoTrack().getMeta();
                width = meta.getVideoCodecMeta().getSize().getWidth();
                height = meta.getVideoCodecMeta().getSize().getHeight();
                duration = Math.round(meta.getTotalDuration() * 1000);
            } catch (IOException | RuntimeException e) {
                // not an MP4 with a video track: nothing known
            }
        }
        long seconds = file.lastModified() / 1000;
        return new Object[]{id(file), file.getPath(), name,
                (image ? "image/" : "video/") + ("jpg".equals(extension) ? "jpeg" : extension),
                seconds, seconds, file.length(), width, height, duration, file.lastModified()};
    }

    private long id(File file) {
        String path = file.getAbsolutePath();
        Long id = ids.get(path);
        if (id == null) {
            id = (long) ids.size() + 1;
            ids.put(path, id);
        }
        return id;
    }

    private static Uri collection(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+")
                ? Uri.parse(uri.toString().substring(0, uri.toString().lastIndexOf('/'))) : uri;
    }

    private static int column(String name) {
        for (int i = 0; i < COLUMNS.length; i++) {
            if (COLUMNS[i].equalsIgnoreCase(name.trim())) {
                return i;
            }
        }
        throw new IllegalArgumentException("no column " + name);
    }

    /**
     * Unlike Android's media provider, which accepts any SQLite WHERE clause, this stub
     * understands only equality terms joined by AND. It compares each column's value as a string,
     * so `_id=?` with the argument "3" matches the row whose id is 3.
     */
    private static boolean matches(Object[] row, String selection, String[] args) {
        if (selection == null || selection.trim().isEmpty()) {
            return true;
        }
        int arg = 0;
        for (String term : selection.split("(?i)\\s+and\\s+")) {
            String[] sides = term.split("=", 2);
            String wanted = sides[1].trim();
            if (wanted.equals("?")) {
                wanted = args[arg++];
            } else if (wanted.startsWith("'") && wanted.endsWith("'")) {
                wanted = wanted.substring(1, wanted.length() - 1);
            }
            if (!String.valueOf(row[column(sides[0])]).equals(wanted)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Unlike Android's media provider, which accepts any SQLite ORDER BY clause, this stub reads
     * only a single column with an optional ASC or DESC. Ties fall back to the row id.
     */
    private static void sort(List<Object[]> rows, String sortOrder) {
        if (sortOrder == null || sortOrder.trim().isEmpty()) {
            return;
        }
        String[] words = sortOrder.trim().split("\\s+");
        final int column = column(words[0]);
        final boolean descending = words.length > 1 && words[1].equalsIgnoreCase("DESC");
        Collections.sort(rows, new Comparator<Object[]>() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public int compare(Object[] a, Object[] b) {
                int order = ((Comparable) a[column]).compareTo(b[column]);
                // rows come oldest first: within a tie the newer file counts as the larger
                if (order == 0) {
                    order = Long.compare((Long) a[0], (Long) b[0]);
                }
                return descending ? -order : order;
            }
        });
    }
}
