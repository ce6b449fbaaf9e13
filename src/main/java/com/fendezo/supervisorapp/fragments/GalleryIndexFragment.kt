/*
 * Shows the media tags from MediaTagsUtils in a RecyclerView. When a tag is tapped, it asks the
 * hosting activity to open a GalleryFragment for that tag and for the order id passed to
 * newInstance. The host must implement OnNewComponentCalledListener and extend AppCompatActivity.
 * onAttach stores the host under both types, and onDetach clears both references. The toolbar's
 * back arrow hands off to the host's back handling.
 */
package com.fendezo.supervisorapp.fragments

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.fendezo.supervisorapp.R
import com.fendezo.supervisorapp.adapters.GalleryIndexRecyclerViewAdapter
import com.fendezo.supervisorapp.callback.OnNewComponentCalledListener
import com.fendezo.supervisorapp.model.MediaTag
import com.fendezo.supervisorapp.utils.DividerItemDecoration
import com.fendezo.supervisorapp.utils.MediaTagsUtils

class GalleryIndexFragment : Fragment() , GalleryIndexRecyclerViewAdapter.OnGalleryTagInteractionListener {

    private var onNewComponentCalledListener: OnNewComponentCalledListener? = null
    private var mParentActivity: AppCompatActivity? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_galleryindex_list, container, false)

        initToolbar(view)

        // Set the adapter
        with(view.findViewById<RecyclerView>(R.id.galleryIndexRecyclerView)) {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(DividerItemDecoration(activity, R.drawable.divider))
            // The fragment itself is passed as the adapter's listener, so taps on list rows arrive
            // in onItemInteraction.
            adapter = GalleryIndexRecyclerViewAdapter(MediaTagsUtils.getMediaTags(context), this@GalleryIndexFragment)
        }
        return view
    }

    private fun initToolbar(view: View) {
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.menu_gallery)
        toolbar.setNavigationIcon(R.drawable.ic_back_arrow)
        toolbar.setNavigationOnClickListener {
            // After onDetach this reference is null, so a click at that point does nothing.
            mParentActivity?.onBackPressed()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnNewComponentCalledListener) {
            onNewComponentCalledListener = context
        } else {
            // A host without the listener makes attachment fail immediately, instead of failing
            // later on the first tap.
            throw RuntimeException(context.toString() + " must implement OnNewComponentCalledListener")
        }
        if (context is AppCompatActivity) {
            mParentActivity = context
        } else {
            throw RuntimeException(context.toString() + " must extend AppCompatActivity")
        }
    }

    override fun onDetach() {
        super.onDetach()
        onNewComponentCalledListener = null
        mParentActivity = null
    }


    /**
     * Acts only when arguments exist, so a fragment created without newInstance ignores taps.
     * Bundle.getString yields null if the ORDER_ID key is missing.
     */
    override fun onItemInteraction(item: MediaTag) {
        arguments?.apply {
            val galleryFragment = GalleryFragment.newInstance(item, getString(ORDER_ID))
            onNewComponentCalledListener?.onNewFragmentCalled(galleryFragment)
        }
    }

    companion object {
        /**
         * Bundle key written by newInstance and read back in onItemInteraction.
         */
        const val ORDER_ID = "order_id"
        @JvmStatic
        fun newInstance(orderId: String) = GalleryIndexFragment().apply {
            arguments = Bundle().apply {
                putString(ORDER_ID, orderId)
            }
        }
    }
}
