/*
 * Stand-in for the config service, which can't be had here: the content provider of authority
 * se.zalredex.hydraservices.configservice.authority. Its call() for SetEarlyCameraConfig keeps the
 * three values under CameraConfig's keys. install() registers it in a Robolectric run.
 */
package stubs

import android.content.ContentProvider
import android.content.ContentValues
import android.net.Uri
import android.os.Bundle
import org.robolectric.Robolectric

class ConfigServiceStandIn : ContentProvider() {
    /** The last early camera configuration set, null before any. */
    var earlyCameraConfig: Bundle? = null

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        if (method == "SetEarlyCameraConfig") earlyCameraConfig = Bundle(extras)
        return null
    }

    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?) = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0

    companion object {
        const val AUTHORITY = "se.zalredex.hydraservices.configservice.authority"

        fun install(): ConfigServiceStandIn = Robolectric.setupContentProvider(ConfigServiceStandIn::class.java, AUTHORITY)
    }
}
