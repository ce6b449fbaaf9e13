/*
 * Shows a list of MediaTag items in a RecyclerView through data binding. Each row's
 * ListGalleryindexBinding gets the listener as its callback once, when the holder is created, and
 * the current MediaTag on every bind, so recycled rows keep the same callback.
 */
package com.fendezo.supervisorapp.adapters

import android.databinding.DataBindingUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.fendezo.supervisorapp.R
import com.fendezo.supervisorapp.databinding.ListGalleryindexBinding
import com.fendezo.supervisorapp.model.MediaTag

class GalleryIndexRecyclerViewAdapter (
    private val mValues: List<MediaTag>,
    private val mListener: OnGalleryTagInteractionListener?) : RecyclerView.Adapter<GalleryIndexRecyclerViewAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding:ListGalleryindexBinding = DataBindingUtil.inflate(
            LayoutInflater.from(parent.context),R.layout.list_galleryindex
            ,parent,false)
        // A null listener is stored as it is, so the binding's callback may be null.
        binding.callback=mListener
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.mBinding.mediaTag=item
    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(val mBinding: ListGalleryindexBinding) : RecyclerView.ViewHolder(mBinding.root) {

        /**
         * Appends the bound item's tag in quotes, or null before the first bind.
         */
        override fun toString(): String = super.toString() + " '" + mBinding.mediaTag?.tag + "'"
    }

    interface OnGalleryTagInteractionListener{

        fun onItemInteraction(item: MediaTag)
    }
}
