/*
 * Toggles the page currently shown by the owning activity in or out of the shared
 * FavoriteStore.favorites list when its view is clicked. A click counts only if more than 500 ms
 * have passed since owner.lastClickTime, a timestamp that the other click listeners in this
 * package also check and reset. The path comes from owner.imagePaths at
 * owner.pageTracker.currentPosition. A path containing ".mp4" is looked up in the MediaStore video
 * table for its date added and duration; any other path is looked up in the image table for its
 * date added only. A path already in the list is removed, otherwise a new Image is appended, and
 * owner.isFavorite and the favorite button icon are set to match.
 */
package com.image.singleselector;

import android.database.Cursor;
import android.view.View;

import beautycam.image.photo.editor.R;

import com.base.common.toast.ToastUtils;
import com.image.singleselector.data.FavoriteStore;
import com.image.singleselector.entry.Image;

import java.io.File;

final class ShowProductionImageActivity$27
        implements View.OnClickListener
{

    ShowProductionImageActivity$27( ShowProductionImageActivity showproductionimageactivity )
    {
        owner = showproductionimageactivity;
    }

    public final void onClick( View view )
    {
        // Debounce: if lastClickTime was set 300 ms ago, 300 > 500 is false and the click does
        // nothing, not even update the timestamp; after 600 ms it goes ahead.
        if ( System.currentTimeMillis() - owner.lastClickTime > 500L )
        {
            // Any exception in the lookup or the list edits is swallowed, and the timestamp below
            // is still refreshed.
            try
            {

                // Built up front but added to the list only on the add path; for non-video paths
                // its duration is set to 0.
                Image image = new Image();
                int i = owner.pageTracker.currentPosition;
                // An out-of-range position, such as 0 on an empty list, does nothing apart from
                // the timestamp refresh at the end.
                if ( i >= 0 && i < owner.imagePaths.size() )
                {
                    // Stored on the owner rather than in a local, so the activity keeps the path
                    // of the page just toggled.
                    owner.currentPath = (String)owner.imagePaths.get( i );
                    image.path = owner.currentPath;
                    // This is a substring test, so a path such as "/a.mp4.jpg" also takes the
                    // video branch.
                    if ( owner.currentPath.contains( ".mp4" ) )
                    {

                        // Both stay 0 when no MediaStore row matches the path.
                        long dateAdded = 0L;
                        long duration = 0L;
                        String as1[] = new String[3];
                        as1[0] = "_data";
                        as1[1] = "duration";
                        as1[2] = "date_added";
                        // Queries every row of the external video table with no selection; the
                        // path is matched in Java below.
                        Cursor cursor = owner.getContentResolver().query( android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, as1, null, null, null );
                        File file = new File( owner.currentPath );
                        if ( cursor != null )
                        {
                            // The loop never breaks, so if several rows share the path, the values
                            // of the last matching row win.
                            while ( cursor.moveToNext() )
                            {

                                // Exact string match of File.getPath() against the _data column;
                                // the same file spelled another way is not found.
                                if ( file.getPath().equals( cursor.getString( cursor.getColumnIndexOrThrow( "_data" ) ) ) )
                                {
                                    dateAdded = cursor.getLong( cursor.getColumnIndexOrThrow( "date_added" ) );
                                    duration = cursor.getLong( cursor.getColumnIndexOrThrow( "duration" ) );
                                }
                            }

                            cursor.close();
                        }
                        // The two branches differ only in the search loop; an empty list goes
                        // straight to adding.
                        if ( FavoriteStore.favorites.size() > 0 )
                        {
                            int j = FavoriteStore.favorites.size();
                            // Stops at the first entry with this path, so a later duplicate entry
                            // stays in the list.
                            for ( int i1 = 0; i1 < j; i1++ )
                                if ( FavoriteStore.favorites.get( i1 ).path.equals( owner.currentPath ) )
                                {
                                    // Returning right after the removal means the loop never runs
                                    // on with the stale count j.
                                    FavoriteStore.favorites.remove( i1 );
                                    owner.favoriteButton.setImageResource( R.drawable.ic_favorite_default );
                                    owner.isFavorite = false;
                                    // This early return skips the lastClickTime refresh at the
                                    // end, so a removal does not restart the debounce window.
                                    return;
                                }

                            // No entry matched, so the new Image takes the values read from the
                            // cursor.
                            image.dateAdded = dateAdded;
                            image.duration = duration;
                            FavoriteStore.favorites.add( image );
                            owner.favoriteButton.setImageResource( R.drawable.ic_favorite_select );
                            owner.isFavorite = true;
                            // onFavoriteAdded is called only when an entry is added, never when
                            // one is removed.
                            owner.onFavoriteAdded();
                            ToastUtils.makeText( owner, "\u5DF2\u6DFB\u52A0\u5230\u201C\u6211\u7684\u6536\u85CF\u5939\u201D\u6587\u4EF6\u5939", 0 ).show();
                        } else
                        {
                            image.dateAdded = dateAdded;
                            image.duration = duration;
                            FavoriteStore.favorites.add( image );
                            owner.favoriteButton.setImageResource( R.drawable.ic_favorite_select );
                            owner.isFavorite = true;
                            owner.onFavoriteAdded();
                            ToastUtils.makeText( owner, "\u5DF2\u6DFB\u52A0\u5230\u201C\u6211\u7684\u6536\u85CF\u5939\u201D\u6587\u4EF6\u5939", 0 ).show();
                        }
                    } else
                    {
                        // Non-video path: the same flow against the image table, with duration
                        // fixed at 0.
                        long dateAdded = 0L;
                        File file2;
                        String as[] = new String[2];
                        as[0] = "_data";
                        as[1] = "date_added";
                        Cursor cursor1 = owner.getContentResolver().query( android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, as, null, null, null );
                        file2 = new File( owner.currentPath );
                        if ( cursor1 != null )
                        {
                            // As in the video branch, every row is scanned and the last row with a
                            // matching path sets dateAdded.
                            while ( cursor1.moveToNext() ) {
                                if (file2.getPath()
                                        .equals(cursor1.getString(cursor1.getColumnIndexOrThrow("_data")))) {
                                    dateAdded = cursor1.getLong(cursor1.getColumnIndexOrThrow("date_added"));
                                }
                            }

                            cursor1.close();
                        }
                        if ( FavoriteStore.favorites.size() > 0 )
                        {
                            int k1 = FavoriteStore.favorites.size();
                            int l1 = 0;
                            // A do/while with an explicit break that walks the list the same way
                            // as the for loop in the video branch.
                            do
                            {
                                if ( l1 >= k1 )
                                    break;
                                if ( FavoriteStore.favorites.get( l1 ).path.equals( owner.currentPath ) )
                                {
                                    FavoriteStore.favorites.remove( l1 );
                                    owner.favoriteButton.setImageResource( R.drawable.ic_favorite_default );
                                    owner.isFavorite = false;
                                    return;
                                }
                                l1++;
                            } while ( true );
                            image.dateAdded = dateAdded;
                            image.duration = 0L;
                            FavoriteStore.favorites.add( image );
                            owner.favoriteButton.setImageResource( R.drawable.ic_favorite_select );
                            owner.isFavorite = true;
                            owner.onFavoriteAdded();
                            ToastUtils.makeText( owner, "\u5DF2\u6DFB\u52A0\u5230\u201C\u6211\u7684\u6536\u85CF\u5939\u201D\u6587\u4EF6\u5939", 0 ).show();
                        } else
                        {
                            image.dateAdded = dateAdded;
                            image.duration = 0L;
                            FavoriteStore.favorites.add( image );
                            owner.favoriteButton.setImageResource( R.drawable.ic_favorite_select );
                            owner.isFavorite = true;
                            owner.onFavoriteAdded();
                            ToastUtils.makeText( owner, "\u5DF2\u6DFB\u52A0\u5230\u201C\u6211\u7684\u6536\u85CF\u5939\u201D\u6587\u4EF6\u5939", 0 ).show();
                        }
                    }
                }
            }
            catch ( Exception exception ) { }
            // Reached after an add, after an out-of-range position or after a swallowed exception,
            // but not after a removal.
            owner.lastClickTime = System.currentTimeMillis();
        }
    }

    /**
     * The activity whose fields, views and shared list state this listener reads and changes.
     */
    final ShowProductionImageActivity owner;
}
