/*
 * Shows image and video thumbnails in a RecyclerView and marks rows active through
 * ChoiceCapableAdapter's isChecked and onChecked, set up with a SingleChoiceMode. Items are only
 * appended, through addItem. A thumbnail tap reports the item and its position to the
 * ActionListener, then activates that row. The list is also read back to collect the local files
 * that sit directly in an order's folder, and to build upload entities carrying each file's size
 * in megabytes.
 */
package com.fendezo.supervisorapp.adapters;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fendezo.supervisorapp.R;
import com.fendezo.supervisorapp.db.entities.UploadMediaEntity;
import com.fendezo.supervisorapp.model.SingleChoiceMode;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;

public class MediaPreviewAdapter extends ChoiceCapableAdapter<MediaPreviewAdapter.ViewHolder> {

    private ActionListener mActionListener = null;
    /**
     * Items are only appended, so list indexes double as adapter positions.
     */
    private ArrayList<MediaPreviewAdapter.MediaPreview> list = new ArrayList<MediaPreviewAdapter.MediaPreview>();

    public MediaPreviewAdapter(RecyclerView recyclerView) {
        super(recyclerView, new SingleChoiceMode());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_image_preview_item, parent, false);
        return new ViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        MediaPreview preview = list.get(position);
        holder.objectView.setImageBitmap(preview.thumbBitmap);

        // Only MEDIA_IMAGE hides the video badge; any other fileType shows it.
        if (preview.fileType == MediaPreview.MEDIA_IMAGE) {
            holder.vidIcon.setVisibility(View.GONE);
        } else {
            holder.vidIcon.setVisibility(View.VISIBLE);
        }

        // Restores the row's activated state from the adapter's checked state, since the holder
        // may have shown another item before.
        holder.bindModel();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setItemClickListener(MediaPreviewAdapter.ActionListener listener) {
        mActionListener = listener;
    }

    public void addItem(MediaPreview media) {
        list.add(media);
        notifyItemInserted(list.size() - 1);
    }

    /**
     * Throws IndexOutOfBoundsException when no item has been added.
     */
    public MediaPreview getFirstItem() {
        return list.get(0);
    }

    public ArrayList<String> getAllOrderLocalFiles(File orderDir) {
        ArrayList<String> files = new ArrayList<>();
        for (MediaPreview mediaPreview : list) {
            File file = new File(mediaPreview.filePath);
            // Keeps only files directly inside orderDir. The parent string must equal its absolute
            // path, so a file in a subfolder, or one stored by a relative path, is left out.
            if (orderDir.getAbsolutePath().equals(file.getParent())) {
                files.add(mediaPreview.filePath);
            }
        }
        return files;
    }

    public LinkedHashSet<UploadMediaEntity> getUploadItems(long orderId, String category) {

        // The LinkedHashSet keeps list order and drops entries that UploadMediaEntity's equals
        // treats as duplicates.
        LinkedHashSet<UploadMediaEntity> uploadMedias = new LinkedHashSet<>();
        for (MediaPreview mediaPreview : list) {
            // File.length() returns 0 for a file that does not exist, so a missing file is listed
            // with size 0.
            File file = new File(mediaPreview.filePath);
            // The size is in megabytes with its fraction. For example, 3,500,000 bytes / 1024 / 1024
            // gives 3.3378601.
            Float fileSize = file.length() / 1024f / 1024f;
            uploadMedias.add(new UploadMediaEntity(file.getName(), mediaPreview.objectTag, category, file.getAbsolutePath(),
                    mediaPreview.fileType, fileSize, -1, orderId));
        }
        return uploadMedias;
    }

    public interface ActionListener {
        void onItemClick(MediaPreview mediaPreview, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private View row = null;
        private ImageView vidIcon;
        private ChoiceCapableAdapter adapter;
        final ImageView objectView;

        ViewHolder(View itemView, MediaPreviewAdapter adapter) {
            super(itemView);
            this.row = itemView.findViewById(R.id.ll_image_preview);
            this.adapter = adapter;
            objectView = itemView.findViewById(R.id.image_view_preview);
            vidIcon = itemView.findViewById(R.id.image_view_video_icon);

            objectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mActionListener != null) {
                        // The listener gets the item at the row's current adapter position, which
                        // stays right if rows were inserted after binding.
                        mActionListener.onItemClick(list.get(getAdapterPosition()), getAdapterPosition());
                    }
                    // Activation happens even when no listener is set.
                    activateRow();
                }
            });
        }

        void bindModel() {
            setChecked(adapter.isChecked(getAdapterPosition()));
        }

        void setChecked(boolean checked) {
            row.setActivated(checked);
        }

        public void activateRow() {
            int adapterPosition = getAdapterPosition();
            boolean isChecked = adapter.isChecked(adapterPosition);
            // Only an unchecked row is switched on, so tapping the active row again leaves it
            // active.
            if (!isChecked) {
                adapter.onChecked(adapterPosition, !isChecked);
                row.setActivated(!isChecked);
            }
        }

        /**
         * Checks and marks position 0 in the adapter but activates this holder's own row view, so
         * it belongs on the holder bound at position 0.
         */
        public void activateFirstRow() {
            boolean isChecked = adapter.isChecked(0);
            if (!isChecked) {
                adapter.onChecked(0, !isChecked);
                row.setActivated(!isChecked);
            }
        }
    }

    public static class MediaPreview {

        public static final int MEDIA_IMAGE = 0;
        public static final int MEDIA_VIDEO = 1;

        public Bitmap thumbBitmap;
        public String filePath;
        public String objectTag;
        public int fileType = MEDIA_IMAGE;

        public MediaPreview(String filePath, Bitmap bitmap, String objectTag, int fileType) {
            this.filePath = filePath;
            this.thumbBitmap = bitmap;
            // A null tag becomes an empty string, so uploads built from previews made here carry a
            // non-null tag.
            this.objectTag = objectTag != null ? objectTag : "";
            this.fileType = fileType;
        }
    }
}
