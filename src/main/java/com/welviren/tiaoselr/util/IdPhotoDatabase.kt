/*
 * Holds the ID-photo sizes in a database with no file, built the first time a query needs it.
 * Because nothing is kept on disk, the asset script runs again in each process. Both queries
 * return rows in id order, mapped column by column into IdPhotoModel.
 */
package com.welviren.tiaoselr.util

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.welviren.tiaoselr.App
import com.welviren.tiaoselr.entity.IdPhotoModel

/** The ID-photo sizes, from the asset id_photo.sql (schema and rows) loaded into an in-memory database. */
object IdPhotoDatabase {

    /**
     * The order here fixes the cursor indexes read in query, 0 for id through 6 for
     * printing_height.
     */
    private const val COLUMNS = "id, title, type, electronic_width, electronic_height, printing_width, printing_height"

    /**
     * The first query opens the database on the calling thread, which runs the whole asset script.
     */
    private val database: SQLiteDatabase by lazy { Helper(App.getInstance()).readableDatabase }

    @JvmStatic
    fun queryAllPhotos(): List<IdPhotoModel> = query("SELECT $COLUMNS FROM id_photo ORDER BY id")

    /** The sizes whose title contains [key] as it is typed (no wildcards). */
    @JvmStatic
    fun searchPhotosByTitle(key: String): List<IdPhotoModel> =
        query("SELECT $COLUMNS FROM id_photo WHERE instr(title, ?) > 0 ORDER BY id", key)

    /**
     * Rows are read by position into a list sized from the cursor count. use closes the cursor
     * even if a read throws.
     */
    private fun query(sql: String, vararg args: String): List<IdPhotoModel> =
        database.rawQuery(sql, args).use { cursor ->
            List(cursor.count) {
                cursor.moveToPosition(it)
                IdPhotoModel().apply {
                    id = cursor.getLong(0)
                    title = cursor.getString(1)
                    type = cursor.getInt(2)
                    electronicWidth = cursor.getInt(3)
                    electronicHeight = cursor.getInt(4)
                    printingWidth = cursor.getInt(5)
                    printingHeight = cursor.getInt(6)
                }
            }
        }

    private class Helper(private val context: Context) : SQLiteOpenHelper(context, null, null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            // Each kept line runs as one whole statement, so a statement split over lines fails. A
            // line counts as a comment only when "--" starts it.
            context.assets.open("id_photo.sql").bufferedReader().useLines { lines ->
                lines.filter { it.isNotBlank() && !it.startsWith("--") }.forEach { db.execSQL(it) }
            }
        }

        /**
         * The version is always 1 and nothing persists, so no upgrade ever takes place.
         */
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }
}
