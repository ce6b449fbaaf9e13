/*
 * Builds the list of five media tags that the app offers, each pairing a resource entry name with
 * its displayed text. The list lives in a singleton and is filled on the first call with that
 * call's context. Later calls return the same entries whatever context they pass, so text resolved
 * in one locale stays after a locale change.
 */
package com.fendezo.supervisorapp.utils

import android.content.Context
import com.fendezo.supervisorapp.R
import com.fendezo.supervisorapp.model.MediaTag

object MediaTagsUtils {
    /**
     * This list is shared across the process and is never cleared.
     */
    private val mediaTags = ArrayList<MediaTag>()

    fun getMediaTags(context: Context): List<MediaTag> {
        // Built once on the first call and reused afterwards.
        if (mediaTags.size == 0) {
            // Entries are added in display order: team photo, pre-move observations, post-move
            // damages, documents, then others.
            mediaTags.add(
                MediaTag(
                    context.resources.getResourceEntryName(
                        R.string
                            .TEAM_PHOTO
                    ), context.getString(R.string.TEAM_PHOTO)
                )
            )
            mediaTags.add(
                MediaTag(
                    context.resources.getResourceEntryName(
                        R.string
                            .PRE_MOVE_OBSERVATIONS
                    ), context.getString(R.string.PRE_MOVE_OBSERVATIONS)
                )
            )
            mediaTags.add(
                MediaTag(
                    context.resources.getResourceEntryName(
                        R.string
                            .POST_MOVE_DAMAGES
                    ), context.getString(R.string.POST_MOVE_DAMAGES)
                )
            )
            mediaTags.add(
                MediaTag(
                    context.resources.getResourceEntryName(
                        R.string.MOVE_DOCUMENTS
                    ), context.getString(R.string.MOVE_DOCUMENTS)
                )
            )
            // Others carries a null tag, the same as GalleryArgumentsUtil.getMediaTag gives for
            // OTHERS.
            mediaTags.add(MediaTag(null, context.getString(R.string.OTHERS)))
        }
        // Each call returns the same backing list, not a copy.
        return mediaTags
    }


}
