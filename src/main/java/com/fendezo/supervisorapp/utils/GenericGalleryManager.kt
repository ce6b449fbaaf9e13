/*
 * Lets the user pick or capture media for one order and then hands off to FileTagActivity.
 * openMenu branches on the config value from GalleryArgumentsUtil. MENU_ALL shows a four-item
 * dialog, and MENU_CAMERA goes straight to a single camera photo. Each path ends in
 * doActionForMediaFetch, which packs the action code, order id, tag and single-file flag into an
 * Intent. The Intent is started from the fragment, so the result reaches that fragment's
 * onActivityResult.
 */
package com.fendezo.supervisorapp.utils

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.support.v4.app.Fragment
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.fendezo.supervisorapp.R
import com.fendezo.supervisorapp.activity.FileTagActivity
import com.fendezo.supervisorapp.model.GalleryMenuItem
import com.fendezo.supervisorapp.model.MediaTag

class GenericGalleryManager(
    private val fragment: Fragment,
    private val config: Int,
    val orderId: String,
    private val mediaTag: MediaTag
) {
    /**
     * Array order is the dialog's row order; the adapter's position and the click's which both
     * index into it.
     */
    private val galleryMenuItems =
        arrayOf(
            GalleryMenuItem(R.string.menu_gallery_image, R.drawable.ic_gallery_image),
            GalleryMenuItem(R.string.menu_gallery_video, R.drawable.ic_gallery_video),
            GalleryMenuItem(R.string.menu_camera_image, R.drawable.ic_camera_image),
            GalleryMenuItem(R.string.menu_camera_video, R.drawable.ic_camera_video)
        )

    fun openMenu() {
        // Any config other than MENU_ALL or MENU_CAMERA opens nothing.
        when (config) {
            GalleryArgumentsUtil.MENU_ALL -> showGalleryMenuDialog()
            // Action 2 is the same code the dialog sends for a camera photo, limited here to one
            // file.
            GalleryArgumentsUtil.MENU_CAMERA -> doActionForMediaFetch(
                mediaAction = 2, singleFile = true
            )
        }
    }

    private fun showGalleryMenuDialog() {
        val adapter: ArrayAdapter<GalleryMenuItem> = object : ArrayAdapter<GalleryMenuItem>(
            fragment.context,
            android.R.layout.select_dialog_item, android.R.id.text1, galleryMenuItems
        ) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                // The base view is reused for recycling, then its text is replaced, because the
                // default would show the item's toString.
                val view = super.getView(position, convertView, parent)
                val textView = view.findViewById(android.R.id.text1) as TextView
                textView.text = context.getString(galleryMenuItems[position].id)
                textView.textSize = 17f
                textView.setPadding(41, 0, 15, 0)
                textView.setCompoundDrawablesWithIntrinsicBounds(
                    galleryMenuItems[position].icon,
                    0, 0, 0
                )
                // This converts 20 dp to pixels with rounding; for example, density 2.0 gives
                // 40.5, which becomes 40 px.
                textView.compoundDrawablePadding =
                    (20 * context.resources.displayMetrics.density + 0.5f).toInt()
                return view
            }
        }
        val dialog = AlertDialog.Builder(fragment.context)
            .setAdapter(adapter, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    // Dispatch is by string id, not by which, so reordering galleryMenuItems keeps
                    // each row tied to its action.
                    when (galleryMenuItems[which].id) {
                        R.string
                            .menu_gallery_image -> doActionForMediaFetch(0)
                        R.string
                            .menu_gallery_video -> doActionForMediaFetch(1)
                        R.string
                            .menu_camera_image -> doActionForMediaFetch(2)
                        R.string
                            .menu_camera_video -> doActionForMediaFetch(3)
                    }
                }
            })
        dialog.show()
    }

    /**
     * Codes 0 to 3 stand for gallery image, gallery video, camera image and camera video, as the
     * dialog maps them.
     */
    private fun doActionForMediaFetch(mediaAction: Int, singleFile: Boolean = false) {
        val intent = Intent(fragment.context, FileTagActivity::class.java)
        intent.putExtra("action_media", mediaAction)
        // The extra's key is the text of R.string.order_id, so the receiving activity must read it
        // with the same string.
        intent.putExtra(fragment.getString(R.string.order_id), orderId)
        intent.putExtra("media_tag", mediaTag.tag)
        intent.putExtra("single_file", singleFile)
        // Starting from the fragment sends the result, with request code 434, to the fragment's
        // onActivityResult.
        fragment.startActivityForResult(intent, 434)
    }

}
