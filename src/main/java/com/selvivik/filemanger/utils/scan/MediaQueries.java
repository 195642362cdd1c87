/*
 * Static MediaStore helpers that turn query rows into app models. queryAudioTracks reads the
 * external audio table, newest first, into FileItem objects. queryAlbums reads the external albums
 * table into AudioBucket objects. Both return an empty list, not null, when the provider gives no
 * cursor or no rows.
 */
package com.selvivik.filemanger.utils.scan;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.selvivik.filemanger.utils.scan.model.AudioBucket;
import com.selvivik.filemanger.utils.scan.model.FileItem;

import java.util.ArrayList;

public class MediaQueries {

    /**
     * Single-column projection selecting only the file path.
     */
    public static String[] DATA_PROJECTION = {
            MediaStore.Files.FileColumns.DATA,
    };

    /**
     * Single-column projection selecting only the row id.
     */
    public static String[] ID_PROJECTION = {
            MediaStore.Files.FileColumns._ID
    };


    public static ArrayList<FileItem> queryAudioTracks (Context con) {
        ArrayList<FileItem> audioItems = new ArrayList<>();
        String[] columns = new String[] {
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.MIME_TYPE
        };

        // Sorted on DATE_ADDED descending, so the most recently added track comes first.
        Cursor cursor = con.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                columns,
                null, //selection
                null, //selectionArgs
                "LOWER(" + MediaStore.Audio.Media.DATE_ADDED + ") DESC"
        );

        try {



            if (cursor != null) {
                // On an empty cursor, moveToFirst leaves it after the last row, so the loop never
                // runs and an empty list is returned.
                cursor.moveToFirst();

                // loop through each record in the cursor
                while (!cursor.isAfterLast()) {

                    Log.d("SongTitle", "" + cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
                    String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    // MediaStore stores duration in milliseconds, read here as a long.
                    long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                    String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    String data = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    String mime = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE));
                    long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));

                    audioItems.add( new FileItem(title, artist, duration, data, mime, albumId));
                    cursor.moveToNext();
                }



            }

        } catch (Exception ex) {
            // A failure while reading ends the loop; tracks already added are still returned, and
            // finally closes the cursor.
            Log.e("Media", ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return audioItems;
    }



    /**
     * Each album row becomes one AudioBucket built from name, art path, id and track count.
     */
    public static ArrayList<AudioBucket> queryAlbums (Context con, ContentResolver cr) {
        final String[] columns = {MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ALBUM_ART, MediaStore.Audio.Albums.NUMBER_OF_SONGS};


        ArrayList<AudioBucket> albums = new ArrayList<>();


        Cursor c = con.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, columns,
                null, null, null);

        if (c != null)
        {
            // moveToFirst returns false on an empty cursor, which skips the loop; the cursor is
            // still closed below.
            if(c.moveToFirst())
            {
                do {
                    int id = c.getInt(c.getColumnIndex(MediaStore.Audio.Albums._ID));
                    String name = c.getString(c.getColumnIndex(MediaStore.Audio.Albums.ALBUM));
                    String album_art = c.getString(c.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
                    int tracks =  c.getInt(c.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS));
                    Log.d("WOO","id-----"+id+"------name-----"+name+"-----art"+album_art);

                  albums.add( new AudioBucket(name, album_art, id, tracks));

                } while(c.moveToNext());
            }
            c.close();
        }
        return albums;
    }
}
