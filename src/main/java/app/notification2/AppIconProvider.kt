/*
 * Turns an installed package's icon into a square PNG of iconSize pixels, cached in the app cache
 * directory and handed back as a file or as raw bytes. getIconBytes goes through getIconFilePath,
 * which runs on the IO dispatcher. That method reuses the cached PNG while it is no older than the
 * package's last update, and otherwise renders the icon with getBitmapFromDrawable on the Default
 * dispatcher and rewrites the file. An unknown package is logged and yields null.
 */
package app.notification2

import android.content.Context
import android.content.pm.PackageManager.NameNotFoundException
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.Log
import app.common.log.logTag
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AppIconProvider(
    private val context: Context,
    private val iconSize: Int
) {
    suspend fun getBitmapFromDrawable(drawable: Drawable, width: Int, height: Int)
        = withContext(Dispatchers.Default) {
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            // Bounds must be set before draw, since the drawable paints only inside them; this
            // stretches the icon over the whole bitmap.
            drawable.setBounds(0, 0, width, height)
            drawable.draw(canvas)

            bitmap
        }

    suspend fun getIconBytes(packageName: String): ByteArray? {
        val file = getIconFilePath(packageName)
        return file?.readBytes()
    }

    suspend fun getIconFilePath(packageName: String) = withContext(Dispatchers.IO) {
        try {
            val pkgManager = context.packageManager
            val pkgInfo = pkgManager.getPackageInfo(packageName, 0)
            val lastUpdateTime = pkgInfo?.lastUpdateTime ?: return@withContext null

            // Cache icon as a PNG file, reused until the package is updated
            val cacheDir = File(context.cacheDir, "notification_app_icons")
            val cacheFile = File(cacheDir, "$packageName.png")

            // An empty file counts as absent, so it is rebuilt rather than served.
            val cacheFileExists = cacheFile.exists() && cacheFile.length() != 0L
            if (cacheFileExists && cacheFile.lastModified() >= lastUpdateTime) {
                return@withContext cacheFile
            }

            if(!cacheDir.exists()) cacheDir.mkdirs()

            val icon = pkgManager.getApplicationIcon(packageName)
            val iconBitmap = getBitmapFromDrawable(icon, iconSize, iconSize)
            cacheFile.outputStream().use {
                iconBitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
            }

            cacheFile
        } catch(e: NameNotFoundException) {
            Log.e(logTag(), "Failed to find package with name $packageName", e)
            null
        }

    }

}
