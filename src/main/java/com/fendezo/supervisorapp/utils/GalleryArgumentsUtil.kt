/*
 * Translates a media tag into the gallery options that GenericGalleryManager reads. The team-photo
 * tag gives a camera-only, non-cancellable setup, and any other tag gives the full menu.
 * getMediaTag pairs a string resource's entry name with its displayed text.
 */
package com.fendezo.supervisorapp.utils

import android.content.Context
import android.os.Bundle
import com.fendezo.supervisorapp.R
import com.fendezo.supervisorapp.model.MediaTag

object GalleryArgumentsUtil {
    const val MENU_TYPE = "menu_type"
    const val CONTROL_UPLOAD_CANCELLABLE = "control_cancel"

    /**
     * These are values for MENU_TYPE; GenericGalleryManager.openMenu acts on MENU_ALL and
     * MENU_CAMERA.
     */
    const val MENU_ALL = 0
    const val MENU_CAMERA = 1
    const val MENU_PDF = 2

    @JvmStatic
    fun getGalleryArguments(tagName: String?, context: Context?): Bundle {
        val bundle = Bundle()
        // With a null context the bundle comes back empty.
        if (context != null)
            when {
                // The match uses the resource entry name, such as "TEAM_PHOTO", not the translated
                // text, so it works in any locale; a null tagName falls through to the full menu.
                tagName == context.resources.getResourceEntryName(R.string.TEAM_PHOTO) -> {
                    bundle.putInt(MENU_TYPE, MENU_CAMERA)
                    bundle.putBoolean(CONTROL_UPLOAD_CANCELLABLE, false)
                }
                else -> {
                    bundle.putInt(MENU_TYPE, MENU_ALL)
                    bundle.putBoolean(CONTROL_UPLOAD_CANCELLABLE, true)
                }
            }
        return bundle
    }

    @JvmStatic
    fun getMediaTag(tagResID: Int, context: Context): MediaTag {
        // OTHERS gets a null tag, like the matching entry in MediaTagsUtils.
        return if (tagResID != R.string.OTHERS) {
            MediaTag(
                context.resources.getResourceEntryName(tagResID),
                context.getString(tagResID)
            )
        } else MediaTag(null, context.getString(tagResID))
    }


}
