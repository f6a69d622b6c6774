// Stand-in for the system's media provider (the MediaStore "media" authority), which belongs to
// the device and is absent under Robolectric. The start command and the tests register it. It keeps
// the rows in memory, writes each inserted image to a real file under external storage
// (RELATIVE_PATH/DISPLAY_NAME, or the DATA path it was given), and serves those files.
package mediastore

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.File
import java.io.FileNotFoundException

class MediaStoreProvider : ContentProvider() {
    private val rows = mutableListOf<ContentValues>()

    override fun onCreate() = true

    @Synchronized
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val row = ContentValues(values ?: ContentValues())
        val id = rows.size + 1L
        row.put(MediaStore.MediaColumns._ID, id)
        if (row.getAsString(MediaStore.MediaColumns.DATA) == null) {
            val dir = File(Environment.getExternalStorageDirectory(), row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) ?: Environment.DIRECTORY_PICTURES)
            dir.mkdirs()
            val name = row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) ?: "IMG_$id.jpg"
            row.put(MediaStore.MediaColumns.DATA, File(dir, name).path)
        }
        rows.add(row)
        return ContentUris.withAppendedId(uri, id)
    }

    /** All rows in the order they were inserted, or the one row a content://…/id names. */
    @Synchronized
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val columns = projection ?: arrayOf(
            MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.RELATIVE_PATH
        )
        val cursor = MatrixCursor(columns)
        rowsOf(uri).forEach { row -> cursor.addRow(columns.map { row.get(it) }) }
        return cursor
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val path = synchronized(this) { rowsOf(uri).singleOrNull()?.getAsString(MediaStore.MediaColumns.DATA) }
            ?: throw FileNotFoundException("No media row for $uri")
        return ParcelFileDescriptor.open(File(path), ParcelFileDescriptor.parseMode(mode))
    }

    private fun rowsOf(uri: Uri): List<ContentValues> {
        val id = uri.lastPathSegment?.toLongOrNull() ?: return rows
        return rows.filter { it.getAsLong(MediaStore.MediaColumns._ID) == id }
    }

    override fun getType(uri: Uri): String? = rowsOf(uri).singleOrNull()?.getAsString(MediaStore.MediaColumns.MIME_TYPE)

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
}
