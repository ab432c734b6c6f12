/*
 * Deletes the media file at owner.currentPath off the main thread, then updates the pager and the
 * favorites on the main thread. doInBackground calls deleteMediaFile, which uses the MediaStore
 * video table or the image table depending on whether the path contains ".mp4". It deletes the
 * matching row by _id, deletes the file, and removes a default-preference entry keyed by the path.
 * onPostExecute acts only on TRUE: it drops the page or finishes the activity, removes the path
 * from FavoriteStore.favorites, saves the store under owner.favoritesKey, and refreshes the title,
 * favorite state and views.
 */
package com.image.singleselector;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.base.common.media.MediaFileUtils;
import com.image.singleselector.data.FavoriteStore;

import java.io.File;

final class ShowProductionImageActivity$8$2$1$1 extends AsyncTask
{

    ShowProductionImageActivity$8$2$1$1( ShowProductionImageActivity$8$2$1 showproductionimageactivity$8$2$1 )
    {
        // The Runnable that started this task; through it the task reaches the dialog, the page
        // index and the activity.
        this$3 = showproductionimageactivity$8$2$1;
    }

    /**
     * Runs on a background thread; the argument array is not used.
     */
    protected final Object doInBackground(Object aobj[])
    {
        return deleteMediaFile();
    }

    protected final void onPostExecute( Object obj )
    {
        Boolean boolean1 = (Boolean)obj;
        super.onPostExecute( boolean1 );
        // Any exception here is swallowed, which leaves the later UI and favorite updates undone.
        try
        {
            // A reference comparison works here because deleteMediaFile returns only
            // Boolean.valueOf results or Boolean.FALSE, and both are the cached Boolean instances.
            if(boolean1 == Boolean.TRUE)
            {
                // With one path left, or a null list, no page is removed. Instead the screen
                // broadcasts "finish_activity" and finishes.
                if ( this$3.this$2.this$1.owner.imagePaths != null && this$3.this$2.this$1.owner.imagePaths.size() > 1 )
                {
                    // Deleting the last page, for example index 3 of 4: the adapter is reset and
                    // the pager is hidden until the posted Runnable selects index-1; if only one
                    // page remains, the alpha is left as it is.
                    if ( this$3.this$2.index == this$3.this$2.this$1.owner.imagePaths.size() - 1 )
                    {
                        this$3.this$2.this$1.owner.imagePaths.remove( this$3.this$2.index );
                        // The adapter gets the same list object and is then told that its data
                        // changed.
                        this$3.this$2.this$1.owner.pagerAdapter.paths = this$3.this$2.this$1.owner.imagePaths;
                        this$3.this$2.this$1.owner.pagerAdapter.notifyDataSetChanged();
                        // Setting the adapter again resets the pager, so the position is chosen
                        // afterwards by the posted Runnable.
                        this$3.this$2.this$1.owner.viewPager.setAdapter( this$3.this$2.this$1.owner.pagerAdapter );
                        if ( this$3.this$2.this$1.owner.imagePaths.size() > 1 )
                            this$3.this$2.this$1.owner.viewPager.setAlpha( 0.0F );
                        // ShowProductionImageActivity$8$2$1$1$1 runs 100 ms later via the pager's
                        // message queue.
                        this$3.this$2.this$1.owner.viewPager.postDelayed( new ShowProductionImageActivity$8$2$1$1$1(this), 100L );
                    } else
                    {
                        // Deleting an earlier page only shrinks the list and notifies the adapter;
                        // no position change is posted.
                        this$3.this$2.this$1.owner.imagePaths.remove( this$3.this$2.index );
                        this$3.this$2.this$1.owner.pagerAdapter.paths = this$3.this$2.this$1.owner.imagePaths;
                        this$3.this$2.this$1.owner.pagerAdapter.notifyDataSetChanged();
                    }
                } else
                {
                    // Sent through LocalBroadcastManager, so only receivers registered in this
                    // process for "finish_activity" get it.
                    LocalBroadcastManager.getInstance(this$3.this$2.this$1.owner).sendBroadcast(new Intent("finish_activity"));
                    this$3.this$2.this$1.owner.finish();
                }
                // Set after every successful delete, including the case where the activity is
                // finishing.
                this$3.this$2.this$1.owner.hasDeleted = true;
                if ( FavoriteStore.favorites.size() > 0 )
                {
                    int j = FavoriteStore.favorites.size();
                    // walk backwards so removals do not shift entries still to be checked
                    for ( int i = j - 1; i >= 0; i-- )
                        if ( FavoriteStore.favorites.get( i ).path.equals( this$3.this$2.this$1.owner.currentPath ) )
                            FavoriteStore.favorites.remove( i );

                }
                // Saved once the deleted path is out of the list.
                FavoriteStore.save( this$3.this$2.this$1.owner, this$3.this$2.this$1.owner.favoritesKey );
                // These refresh calls run even after finish() above.
                this$3.this$2.this$1.owner.updateTitle();
                this$3.this$2.this$1.owner.updateFavoriteState();
                this$3.this$2.this$1.owner.updateViews();
            }
        }
        catch ( Exception exception ) { }
    }

    /**
     * Adds nothing beyond the superclass behavior.
     */
    protected final void onPreExecute()
    {
        super.onPreExecute();
    }

    /**
     * Returns TRUE when the file existed and the steps ran without throwing, and FALSE when the
     * file was missing or any step threw; the result of File.delete itself is not checked.
     */
    private Boolean deleteMediaFile()
    {
        try
        {
            // Stays true unless the file is found missing.
            boolean flag = true;
            // The same ".mp4" substring test as the favorite toggle picks the video table.
            if ( this$3.this$2.this$1.owner.currentPath.contains( ".mp4" ) )
            {
                // The File is stored on the activity's currentFile field, not in a local.
                this$3.this$2.this$1.owner.currentFile = new File( this$3.this$2.this$1.owner.currentPath );
                if ( this$3.this$2.this$1.owner.currentFile.exists() )
                {
                    String as1[] = new String[2];
                    as1[0] = "_id";
                    as1[1] = "_data";
                    // Reads _id and _data for every row; the path is matched exactly in the loop
                    // below.
                    Cursor cursor = this$3.this$2.this$1.owner.getContentResolver().query( android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, as1, null, null, null );
                    if ( cursor != null )
                    {
                        // Stops at the first row with this path, so only that row is deleted.
                        while ( cursor.moveToNext() )
                            if ( this$3.this$2.this$1.owner.currentFile.getPath().equals( cursor.getString( cursor.getColumnIndexOrThrow( "_data" ) ) ) )
                            {
                                String s1 = cursor.getString( cursor.getColumnIndexOrThrow( "_id" ) );
                                // Deletes by a selection built from the id read back from the
                                // cursor, for example "_id=42".
                                this$3.this$2.this$1.owner.getContentResolver().delete( android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, (new StringBuilder( "_id=" )).append( s1 ).toString(), null );
                                break;
                            }
                        cursor.close();
                    }
                    // A MediaFileUtils.MediaScanner is created with the application context and
                    // the path before the file itself is deleted.
                    new MediaFileUtils.MediaScanner( this$3.this$2.this$1.owner.getApplicationContext(), this$3.this$2.this$1.owner.currentFile.getPath() );
                    // The boolean from delete() is ignored, so the task can report TRUE even if
                    // the file stays on disk.
                    this$3.this$2.this$1.owner.currentFile.delete();
                    // A string stored in the default shared preferences under the file path is
                    // removed with apply(), which writes it asynchronously.
                    if ( PreferenceManager.getDefaultSharedPreferences( this$3.this$2.this$1.owner ).getString( this$3.this$2.this$1.owner.currentPath, null ) != null )
                        PreferenceManager.getDefaultSharedPreferences( this$3.this$2.this$1.owner ).edit().remove( this$3.this$2.this$1.owner.currentPath ).apply();
                } else
                {
                    try
                    {
                        // Missing file: the dialog is dismissed here too, and the false result
                        // makes onPostExecute skip every update.
                        this$3.this$2.dialog.dismiss();
                    }
                    catch ( Exception exception6 ) { }
                    flag = false;
                }
            } else
            {
                // Image branch: the same steps against the MediaStore images table.
                this$3.this$2.this$1.owner.currentFile = new File( this$3.this$2.this$1.owner.currentPath );
                if ( this$3.this$2.this$1.owner.currentFile.exists() )
                {
                    String as[] = new String[2];
                    as[0] = "_id";
                    as[1] = "_data";
                    Cursor cursor1 = this$3.this$2.this$1.owner.getContentResolver().query( android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, as, null, null, null );
                    if ( cursor1 != null )
                    {
                        while ( cursor1.moveToNext() )
                            if ( this$3.this$2.this$1.owner.currentFile.getPath().equals( cursor1.getString( cursor1.getColumnIndexOrThrow( "_data" ) ) ) )
                            {
                                String s = cursor1.getString( cursor1.getColumnIndexOrThrow( "_id" ) );
                                this$3.this$2.this$1.owner.getContentResolver().delete( android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, (new StringBuilder( "_id=" )).append( s ).toString(), null );
                                break;
                            }
                        cursor1.close();
                    }
                    new MediaFileUtils.MediaScanner( this$3.this$2.this$1.owner.getApplicationContext(), this$3.this$2.this$1.owner.currentFile.getPath() );
                    this$3.this$2.this$1.owner.currentFile.delete();
                    if ( PreferenceManager.getDefaultSharedPreferences( this$3.this$2.this$1.owner ).getString( this$3.this$2.this$1.owner.currentPath, null ) != null )
                        PreferenceManager.getDefaultSharedPreferences( this$3.this$2.this$1.owner ).edit().remove( this$3.this$2.this$1.owner.currentPath ).apply();
                } else
                {
                    try
                    {
                        this$3.this$2.dialog.dismiss();
                    }
                    catch ( Exception exception5 ) { }
                    flag = false;
                }
            }
            return Boolean.valueOf( flag );
        }
        catch ( Exception exception2 )
        {
            // Any exception, such as getColumnIndexOrThrow failing on a missing column, yields
            // FALSE.
            return Boolean.FALSE;
        }
    }

    final ShowProductionImageActivity$8$2$1 this$3;
}
