/*
 * Shows a grid of media cards from one list of Media and sets each card's buttons, progress ring
 * and thumbnail from the item's state: already downloaded, an active Fetch download, a download
 * that is offered but not started, or a local or upload item with an upload status code. Download,
 * local and addMedia items are inserted at downloadOffSet, which moves forward one place per
 * insert, while upload items are appended at the end. Download and upload callbacks reach the
 * update methods, which find an item by download ID or upload ID, change it in place and rebind
 * its row. Taps are passed to ActionListener, a missing thumbnail is asked for through
 * onMediaComplete or onComplete, and tapping a finished item opens it in an external viewer.
 */
package com.fendezo.supervisorapp.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendezo.supervisorapp.R;
import com.fendezo.supervisorapp.model.Media;
import com.fendezo.supervisorapp.views.DonutProgress;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Status;

import java.io.File;
import java.util.ArrayList;

import net.gotev.uploadservice.UploadInfo;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder>{
    /**
     * Returned by addUploadMedia when another item has the same file path, so callers can tell it
     * apart from -1, which means a null item or an item with the same upload ID.
     */
    public static final int FILE_ALREADY_ADDED = -2;
    private final ActionListener actionListener;
    /**
     * Index where the next download, local or addMedia item is inserted; each such insert uses it
     * and then adds one, so those items keep their arrival order ahead of later appended uploads.
     * removeItem does not change it.
     */
    private int downloadOffSet = 0;
    private ArrayList<Media> list;
    private Context context;
    /**
     * When false, an in-progress upload card hides its cancel button, and the cancel click handler
     * ignores every tap, download cancels included.
     */
    private boolean mediaUploadCancellable;

    /**
     * Upload cancelling is allowed by default with this constructor.
     */
    public GalleryAdapter(ActionListener actionListener, Context context){
        list = new ArrayList<>();
        this.actionListener = actionListener;
        this.context = context;
        this.mediaUploadCancellable = true;
    }

    public GalleryAdapter(ActionListener actionListener, Context context, boolean mediaUploadCancellable) {
        list = new ArrayList<>();
        this.actionListener = actionListener;
        this.context = context;
        this.mediaUploadCancellable = mediaUploadCancellable;
    }

    @NonNull
    @Override
    public GalleryAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the item view to the parent itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_gallery_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Branches are tried in order: downloaded, download under way (a Download is attached),
     * download offered (isDownload with no Download yet), then local or upload items. Each handled
     * case sets all six button and progress visibilities, because a recycled holder still carries
     * the previous item's state.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final Media media = list.get(position);
        holder.titleTextView.setText(list.get(position).getDescription());
        // file type 0 is an image, 1 is a video
        if(media.getFileType() == Media.MEDIA_IMAGE) {
            holder.titleTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_gallery_image, 0, 0, 0);
        }else{
            holder.titleTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_gallery_video, 0, 0, 0);
        }
        // Converts 2dp to pixels and rounds to nearest, e.g. density 2.75 gives 5.5 + 0.5 = 6.0,
        // so 6 px.
        float density = context.getResources().getDisplayMetrics().density;
        int drawablePadding = (int) (2.0f * density + 0.5f);
        holder.titleTextView.setCompoundDrawablePadding(drawablePadding);

        // A missing thumbnail shows the listener's default drawable and calls onMediaComplete
        // again on every bind while it stays null; updateThumbnail stores a bitmap and rebinds the
        // row.
        if(media.isDownloaded){
            if(media.getThumbnail() != null){
                holder.objectView.setImageBitmap(media.getThumbnail());
            }else {
                holder.objectView.setImageDrawable(actionListener.onDefaultThumbnailRequest(media.getFileType()));
                actionListener.onMediaComplete(position, media);
            }

            if(media.getFileType() == Media.MEDIA_VIDEO){
                holder.playButton.setVisibility(View.VISIBLE);
            }else{
                holder.playButton.setVisibility(View.GONE);
            }

            holder.downloadButton.setVisibility(View.GONE);
            holder.cancelButton.setVisibility(View.GONE);
            holder.uploadButton.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.retryButton.setVisibility(View.GONE);

            // Only finished items get a click listener; other states clear it so a tap on a
            // partial file does nothing.
            holder.objectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickMediaObject(media);
                }
            });

        } else if( media.getDownload() != null){
            // Download started, so the card follows the download status; any status without its
            // own case shows as in progress. Retry is given the download arrow because a recycled
            // holder may carry the upload arrow.
            Status status = media.getDownload().getStatus();
            holder.retryButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_download_arrow, 0, 0, 0);
            switch (status){
                case QUEUED:
                case DOWNLOADING:
                default: {
                    holder.playButton.setVisibility(View.GONE);
                    holder.retryButton.setVisibility(View.GONE);
                    holder.uploadButton.setVisibility(View.GONE);
                    holder.objectView.setOnClickListener(null);

                    holder.cancelButton.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.objectView.setImageDrawable(actionListener.onDefaultThumbnailRequest(media.getFileType()));
                    // Fetch reports progress as a percentage for the donut ring.
                    int percent = media.getDownload().getProgress();
                    // -1 means the progress is not known yet
                    if(percent == -1){
                        percent = 0;
                    }
                    holder.progressBar.setProgress(percent);
                    break;
                }

                case COMPLETED:{
                    // Same thumbnail rule as a downloaded item, but the listener's onComplete is
                    // called instead, with the default thumbnail shown meanwhile.
                    if(media.getThumbnail() == null){
                        holder.objectView.setImageDrawable(actionListener.onDefaultThumbnailRequest(media.getFileType()));
                        actionListener.onComplete(position, media);
                    }else {
                        holder.objectView.setImageBitmap(media.getThumbnail());
                    }

                    if(media.getFileType() == Media.MEDIA_VIDEO){
                        holder.playButton.setVisibility(View.VISIBLE);
                    }else{
                        holder.playButton.setVisibility(View.GONE);
                    }

                    holder.downloadButton.setVisibility(View.GONE);
                    holder.uploadButton.setVisibility(View.GONE);
                    holder.retryButton.setVisibility(View.GONE);
                    holder.cancelButton.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.objectView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onClickMediaObject(media);
                        }
                    });
                    break;
                }

                // Retry is shown with the download arrow; its handler sends download items to
                // onRetryDownload with their download ID.
                case FAILED:{
                    holder.playButton.setVisibility(View.GONE);
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.cancelButton.setVisibility(View.GONE);
                    holder.uploadButton.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.retryButton.setVisibility(View.VISIBLE);
                    holder.objectView.setOnClickListener(null);
                    holder.objectView.setImageDrawable(actionListener.onDefaultThumbnailRequest(media.getFileType()));
                    break;
                }

                case CANCELLED:{
                    holder.playButton.setVisibility(View.GONE);
                    holder.retryButton.setVisibility(View.VISIBLE);
                    holder.uploadButton.setVisibility(View.GONE);
                    holder.objectView.setOnClickListener(null);
                    holder.cancelButton.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.objectView.setImageDrawable(actionListener.onDefaultThumbnailRequest(media.getFileType()));
                    break;
                }
            }

        }else if(media.isDownload()){
            // The offered download shows a download button whose label is the file size text;
            // tapping it calls onDownload with the row's position.
            holder.retryButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_download_arrow, 0, 0, 0);
            holder.downloadButton.setVisibility(View.VISIBLE);
            holder.downloadButton.setText(media.getFileSize());
            holder.retryButton.setVisibility(View.GONE);
            holder.uploadButton.setVisibility(View.GONE);
            holder.cancelButton.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.objectView.setOnClickListener(null);
            holder.playButton.setVisibility(View.GONE);
            holder.objectView.setImageDrawable(actionListener.onDefaultThumbnailRequest(media.getFileType()));
        }else if(!media.isDownload()){
            // Local and upload items get the upload arrow on retry, and retry here calls onUpload
            // rather than a download retry.
            holder.retryButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_upload_arrow, 0, 0, 0);
            if(media.getThumbnail() != null){
                holder.objectView.setImageBitmap(media.getThumbnail());
            }else {
                holder.objectView.setImageDrawable(actionListener.onDefaultThumbnailRequest(media.getFileType()));
                actionListener.onMediaComplete(position, media);
            }

            holder.objectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickMediaObject(media);
                }
            });
            // Codes match those written by updateUpload, updateUploadMedia, setUploadStatus and
            // cancelUpload: -1 failed, 0 running, 1 done, 2 cancelled.
            switch (media.getUploadStatus()){
                /**
                 * Status failed, execution was cancelled
                 */
                case -1:{
                    // A failed upload shows the upload button rather than retry; both call
                    // onUpload with the same position and item.
                    holder.uploadButton.setVisibility(View.VISIBLE);
                    holder.retryButton.setVisibility(View.GONE);
                    holder.playButton.setVisibility(View.GONE);
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.cancelButton.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    break;
                }

                /**
                 * Status executing, progress is updated
                 */
                case 0: {
                    holder.playButton.setVisibility(View.GONE);
                    holder.uploadButton.setVisibility(View.GONE);
                    holder.retryButton.setVisibility(View.GONE);
                    holder.downloadButton.setVisibility(View.GONE);
                    if (!mediaUploadCancellable) {
                        holder.cancelButton.setVisibility(View.GONE);
                    } else {
                        holder.cancelButton.setVisibility(View.VISIBLE);
                    }
                    holder.progressBar.setVisibility(View.VISIBLE);
                    // The percentage comes from the item, which updateUpload fills from UploadInfo
                    // on each running status.
                    holder.progressBar.setProgress(media.getProgress());
                    break;
                }

                /**
                 * Status successful
                 */
                case 1:{
                    holder.uploadButton.setVisibility(View.GONE);
                    holder.retryButton.setVisibility(View.GONE);
                    holder.cancelButton.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.downloadButton.setVisibility(View.GONE);
                    if (media.getFileType() == Media.MEDIA_VIDEO) {
                        holder.playButton.setVisibility(View.VISIBLE);
                    }else{
                        holder.playButton.setVisibility(View.GONE);
                    }
                    break;
                }

                /**
                 * Status cancelled, upload has been aborted by the user
                 */
                case 2:{
                    // A cancelled upload offers retry, and a long press on this card reaches
                    // onLongItemClick, as with status -1.
                    holder.uploadButton.setVisibility(View.GONE);
                    holder.retryButton.setVisibility(View.VISIBLE);
                    holder.cancelButton.setVisibility(View.GONE);
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.playButton.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    break;
                }
            }
        }
    }

    /**
     * Opens the item's file in whichever app handles its MIME type. Download items use the path of
     * their Fetch download, others their own file path, so a download item must have a Download
     * attached when this runs.
     */
    private void onClickMediaObject(Media media){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file;
        if(media.isDownload()) {
            file = new File(media.getDownload().getFile());
        }else{
            file = new File(media.getFilePath());
        }
        Uri photoURI;

        if(Build.VERSION.SDK_INT>=24){

            photoURI = FileProvider.getUriForFile(context, "com.fendezo.supervisorapp", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }else{
            photoURI = Uri.fromFile(file);
        }


        intent.setDataAndType(photoURI, media.getMimeType());
        // With no app for the MIME type nothing happens, instead of startActivity throwing
        // ActivityNotFoundException.
        if(intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Skips a media item whose download ID already matches an item in the list, checked over the
     * whole list.
     */
    public void addDownloadMedia(Media media){
        if(media != null) {
            boolean alreadyAdded = false;
            for (Media item : list) {
                if (item.getDownloadID() == media.getDownloadID()) {
                    alreadyAdded = true;
                    break;
                }
            }

            if(!alreadyAdded) {
                int start = downloadOffSet;
                // Example: with [U1] after one upload and offset 0, a first add gives [D1, U1] and
                // offset 1, a second gives [D1, D2, U1].
                list.add(downloadOffSet++, media);
                notifyItemInserted(start);
                // Count is size minus start, so every row from the inserted one to the end is
                // rebound; with size 3 and start 1 that is rows 1 and 2.
                notifyItemRangeChanged(start, list.size() - 1 - start + 1);
            }
        }
    }

    /**
     * Duplicates are found with list.contains, so Media.equals decides them; returns the inserted
     * index, or -1 for null or an existing item.
     */
    public int addMedia(Media media){
        if(media != null && !list.contains(media)) {
            int start = downloadOffSet;
                list.add(downloadOffSet++, media);
                notifyItemInserted(start);
                notifyItemRangeChanged(start, list.size() - 1 - start + 1);

            return start;
        }

        return -1;
    }

    /**
     * Replaces the item at pos without a duplicate check; pos must be a valid index.
     */
    public void updateDownloadMedia(int pos, Media media){
        if(media != null){
            list.set(pos, media);
            notifyItemChanged(pos);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Attaches the new Download to the first item with that download ID and rebinds it. REMOVED
     * and DELETED updates are dropped, so such a card keeps its last shown status.
     */
    public void update(Download download){
        if(download == null){
            return;
        }
        for(int index = 0; index < list.size(); index++){
            Media item = list.get(index);
            if(item.getDownloadID() == download.getId()){
                switch (download.getStatus()){
                    case REMOVED:
                    case DELETED:{
                        break;
                    }
                    default:{
                        item.setDownload(download);
                        notifyItemChanged(index);
                    }
                }
                break;
            }
        }
    }

    /**
     * position is a list position here, not a download or upload ID.
     */
    public void updateThumbnail(int position, Bitmap thumbnail){
        // Throws if position is out of range, so the row must still be at the index the thumbnail
        // was requested for.
        list.get(position).setThumbnail(thumbnail);
        notifyItemChanged(position);
    }

    /**
     * Appends an upload item and returns its index. For each existing item the upload ID is
     * checked first and then the file path, so a matching upload ID returns -1 and a matching path
     * returns FILE_ALREADY_ADDED. The listener hears onUploadItemAdded, then onUpload only when
     * forceAdd is true.
     */
    public int addUploadMedia(Media media, boolean forceAdd){
        if(media != null) {
            boolean alreadyAdded = false;
            int added = -1;
            for (Media item : list) {
                if(item.getUploadID() != null && item.getUploadID().equals(media.getUploadID())){
                    alreadyAdded = true;
                    break;
                }else if(item.getFilePath().equals(media.getFilePath())){
                    alreadyAdded = true;
                    added = GalleryAdapter.FILE_ALREADY_ADDED;
                    break;
                }
            }

            if(!alreadyAdded) {
                list.add(media);
                int index = list.size() - 1;
                notifyItemInserted(index);
                actionListener.onUploadItemAdded(index, media);
                if(forceAdd){
                    actionListener.onUpload(index, media);
                }

                return index;
            }else {
                return added;
            }
        }

        return -1;
    }

    /**
     * Finds the first item with the upload ID and applies the status code; an unknown status
     * leaves the item unchanged.
     */
    public void updateUpload(UploadInfo uploadInfo, int status){
        if(uploadInfo == null){
            return;
        }
        for(int index = 0; index < list.size(); ++index){
            Media item = list.get(index);
            if(item.getUploadID() != null && item.getUploadID().equals(uploadInfo.getUploadId())){
                switch (status){
                    /**
                     * Status failed, execution was cancelled
                     */
                    case -1:{
                        item.setUploadStatus(-1);
                        notifyItemChanged(index);
                        break;
                    }

                    /**
                     * Status executing, progress is updated
                     */
                    case 0: {
                        item.setUploadStatus(0);
                        item.setProgress(uploadInfo.getProgressPercent());
                        notifyItemChanged(index);
                        break;
                    }

                    /**
                     * Status successful
                     */
                    case 1:{
                        item.setUploadStatus(1);
                        notifyItemChanged(index);
                        // On success the stored path becomes a sibling named after the upload ID,
                        // e.g. /a/b/photo.jpg with ID x1 becomes /a/b/x1; only the recorded path
                        // changes.
                        File file = new File(item.getFilePath());
                        File targetDir = new File(file.getParent(), uploadInfo.getUploadId());
                        item.setFilePath(targetDir.getAbsolutePath());
                        break;
                    }

                    /**
                     * Status cancelled, upload has been aborted by the user
                     */
                    case 2:{
                        item.setUploadStatus(2);
                        notifyItemChanged(index);
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Copies status and file path from the given media onto the first item with the same upload ID
     * and rebinds it.
     */
    public void updateUploadMedia(Media media){
        if(media != null){
            for(int index = 0; index < list.size(); index++){
                Media item = list.get(index);
                if(item.getUploadID() != null && item.getUploadID().equals(media.getUploadID())){
                    item.setUploadStatus(media.getUploadStatus());
                    item.setFilePath(media.getFilePath());
                    notifyItemChanged(index);
                    break;
                }
            }
        }
    }

    /**
     * The caller supplies both the item and its row index; they are not checked against each
     * other.
     */
    public void setUploadStatus(Media media, int status, int index){
        media.setUploadStatus(status);
        notifyItemChanged(index);
    }

    /**
     * Skips any media whose file path matches an item's non-null path, inserts at downloadOffSet,
     * tells the listener via onLocalItemAdded, and returns the index or -1.
     */
    public int addLocalMedia(Media media){
        if(media != null) {
            boolean alreadyAdded = false;

            for (Media item : list) {
                if (item.getFilePath() != null && item.getFilePath().equals(media.getFilePath())) {
                    alreadyAdded = true;
                    break;
                }
            }

            if (!alreadyAdded) {
                int start = downloadOffSet;
                list.add(downloadOffSet++, media);
                notifyItemInserted(start);
                notifyItemRangeChanged(start, list.size() - 1 - start + 1);
                actionListener.onLocalItemAdded(start, media);

                return start;
            }
        }

        return -1;
    }

    /**
     * Updates every item with the upload ID and does not rebind, since the path is not shown on
     * the card.
     */
    public void updateUploadFilePath(UploadInfo uploadInfo, String newFilePath){
        if(uploadInfo == null){
            return;
        }

        for(int index = 0; index < list.size(); index++){
            Media item = list.get(index);
            if(item.getUploadID() != null && item.getUploadID().equals(uploadInfo.getUploadId())){
                item.setFilePath(newFilePath);
            }
        }
    }

    public void removeItem(int position) {
        list.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Marks the upload cancelled (status 2) on the first matching item and rebinds; the listener
     * is not called here.
     */
    public void cancelUpload(String mUploadID) {
        if(mUploadID != null){
            for(int index = 0; index < list.size(); ++index){
                Media item = list.get(index);
                if(item.getUploadID() != null && item.getUploadID().equals(mUploadID)){
                    item.setUploadStatus(2);
                    notifyItemChanged(index);
                    break;
                }
            }
        }
    }

    /**
     * Callbacks from the grid; the pos arguments are list indexes at call time, and
     * onDefaultThumbnailRequest must return the placeholder drawable for a file type.
     */
    public interface ActionListener{
        void onDownload(int pos, Media mediaItem);
        void onCancelDownload(int downloadId);
        void onRetryDownload(int downloadId);
        void onRemoveDownload(int downloadId);
        void onComplete(int pos, Media mediaItem);
        void onMediaComplete(int pos, Media mediaItem);
        void onUploadItemAdded(int pos, Media mediaItem);
        void onLocalItemAdded(int pos, Media mediaItem);
        void onUpload(int pos, Media mediaItem);
        void onLongItemClick(int pos, Media mediaItem);
        void onCancelUpload(String mUploadID);
        Drawable onDefaultThumbnailRequest(int fileType);
    }

    /**
     * Click handlers read the item through getAdapterPosition at tap time, so they follow the row
     * after inserts and removals rather than the item bound first.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        final TextView titleTextView;
        final ImageView objectView;
        final ImageButton uploadButton;
        final Button downloadButton;
        final DonutProgress progressBar;
        final Button retryButton;
        final ImageButton cancelButton;
        final ImageButton playButton;

        ViewHolder(View view){
            super(view);
            titleTextView = view.findViewById(R.id.text_view_object_name);
            objectView = view.findViewById(R.id.image_view_object);
            progressBar = view.findViewById(R.id.progress_bar_progress);
            uploadButton = view.findViewById(R.id.btn_upload_progress);
            downloadButton = view.findViewById(R.id.btn_download_progress);
            retryButton = view.findViewById(R.id.btn_retry_progress);
            cancelButton = view.findViewById(R.id.btn_cancel_progress);
            playButton = view.findViewById(R.id.btn_video_play);

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mediaUploadCancellable) {
                        if(list.get(getAdapterPosition()).isDownload()) {
                            actionListener.onCancelDownload(list.get(getAdapterPosition()).getDownloadID());
                        }else{
                            actionListener.onCancelUpload(list.get(getAdapterPosition()).getUploadID());
                        }
                    }
                }
            });

            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(list.get(getAdapterPosition()).isDownload()) {
                        actionListener.onRetryDownload(list.get(getAdapterPosition()).getDownloadID());
                    }else{
                        actionListener.onUpload(getAdapterPosition(), list.get(getAdapterPosition()));
                    }
                }
            });

            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actionListener.onDownload(getAdapterPosition(), list.get(getAdapterPosition()));
                }
            });

            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickMediaObject(list.get(getAdapterPosition()));
                }
            });

            uploadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actionListener.onUpload(getAdapterPosition(), list.get(getAdapterPosition()));
                }
            });

            // Set on the card and on the image so a long press works over the whole card,
            // including the image, which has its own click listener.
            view.setOnLongClickListener(new DeleteItemLongClickListener());

            objectView.setOnLongClickListener(new DeleteItemLongClickListener());
        }

        /**
         * Only local or upload items with status 2 or -1 are passed on; returning false otherwise
         * leaves the long press unhandled.
         */
        private class DeleteItemLongClickListener implements View.OnLongClickListener{

            @Override
            public boolean onLongClick(View view) {
                Media media = list.get(getAdapterPosition());
                if(media.isDownload() || (media.getUploadStatus() != 2 && media.getUploadStatus() != -1)){
                    return false;
                }
                actionListener.onLongItemClick(getAdapterPosition(), list.get(getAdapterPosition()));
                return true;
            }
        }
    }
}
