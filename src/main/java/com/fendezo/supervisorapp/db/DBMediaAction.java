/*
 * Runs MediaDao reads and writes as jobs on the pool from MediaThreadPoolManager, then hands each
 * result back to a main-looper Handler as a Message whose what is a ThreadCalls ordinal and whose
 * Bundle is keyed by DataKeys names. The handler passes each result to the listener last stored
 * for that kind of result, so a newer call replaces the listener that an older pending job will
 * report to. Two results start follow-up work: UPLOAD_DATABASE_UPDATED queues a lookup of the
 * changed upload row, which returns as UPLOAD_MEDIA, and UPDATE_MEDIA queues a getMedia re-fetch,
 * which returns as MEDIA.
 */
package com.fendezo.supervisorapp.db;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.fendezo.supervisorapp.db.daos.MediaDao;
import com.fendezo.supervisorapp.db.entities.MediaEntity;
import com.fendezo.supervisorapp.db.entities.UploadMediaEntity;
import com.fendezo.supervisorapp.threads.MediaThreadPoolManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class DBMediaAction {

    /**
     * Each DAO call in this class runs inside a Runnable given to the pool; none runs on the
     * calling thread.
     */
    private final MediaDao mMediaDao;

    /**
     * Fetched once here; every background job in this class goes through its addRunnable.
     */
    private final MediaThreadPoolManager mediaThreadPoolManager;
    /**
     * Held weakly, so if the listener is collected before the result arrives the handler drops the
     * message. Set by updateUploadMedia, insertDownloadMedia and deleteUploadMedia.
     */
    private WeakReference<OnDataUpdatedListener> onDataUpdatedListener;
    /**
     * Set by the six-argument updatePathUploadMedia and by updateStatusUploadMedia. The handler
     * reads it twice, once before it queues the follow-up lookup and again when that lookup's
     * UPLOAD_MEDIA result arrives.
     */
    private WeakReference<OnUploadDataUpdatedListener> onUploadDataUpdatedListener;
    /**
     * Held strongly until getMedia or updateMedia replaces it, unlike the weak references beside
     * it.
     */
    private OnMediaDataFetchedListener onMediaDataFetchedListener;
    /**
     * Held strongly and set only by the getUploads overload that takes this listener type.
     */
    private OnUploadDataFetchedListener onUploadDataFetchedListener;
    /**
     * Kept apart from onUploadDataFetchedListener, so resume fetches and plain fetches do not
     * overwrite each other's listener.
     */
    private WeakReference<OnResumeUploadDataFetchedListener> onResumeUploadDataFetchedListenerWeakReference;

    public DBMediaAction(MediaDao mMediaDao) {
        this.mMediaDao = mMediaDao;
        mediaThreadPoolManager = MediaThreadPoolManager.getsInstance();
    }

    /**
     * Bound to the main looper, so every listener callback runs on the main thread, whichever pool
     * thread sent the message.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message inputMessage) {
            // what holds the ordinal that the sending Runnable set from ThreadCalls. Only this
            // class can reach mHandler, so every message carries a valid ordinal.
            ThreadCalls threadCalls = ThreadCalls.values()[inputMessage.what];
            String filePath;
            long orderId;
            String name;
            switch (threadCalls) {
                case DATABASE_UPDATED:
                    if(onDataUpdatedListener != null&&onDataUpdatedListener.get()!=null){
                        // A missing count arrives as 0.
                        onDataUpdatedListener.get().onDataUpdated(inputMessage.getData().getInt(DataKeys.ROWS_AFFECTED.name(),0));
                    }
                    break;
                case UPLOAD_MEDIA:
                    if(onUploadDataUpdatedListener !=null&&onUploadDataUpdatedListener.get()!=null){
                        // This is the row found by getUploadDetails or getUploadDetailsFromPath.
                        // If the lookup found nothing, the entity is null and the message is
                        // dropped.
                        UploadMediaEntity uploadMediaEntity = inputMessage.getData().getParcelable(DataKeys.UPLOAD_MEDIA.name());
                        if(uploadMediaEntity!=null)
                            onUploadDataUpdatedListener.get().onDataUpdated(uploadMediaEntity);
                    }
                    break;
                case UPLOAD_DATABASE_UPDATED:
                    if(onUploadDataUpdatedListener !=null&&onUploadDataUpdatedListener.get()!=null){
                        // updatePathUploadMedia sends FILE_PATH and updateStatusUploadMedia sends
                        // NAME, so a path, when present, takes precedence. An order id of -1 is
                        // treated as absent. Example: a status update for name "a.jpg" and order
                        // 42 has no path, so it calls getUploadDetails("a.jpg", 42).
                        filePath = inputMessage.getData().getString(DataKeys.FILE_PATH.name(),null);
                        orderId = inputMessage.getData().getLong(DataKeys.ORDER_ID.name(),-1L);
                        if(filePath!=null&&orderId!=-1L) {
                            getUploadDetailsFromPath(filePath, orderId);
                        } else {
                            name = inputMessage.getData().getString(DataKeys.NAME.name(),null);
                            if(name!=null&&orderId!=-1L) {
                                getUploadDetails(name, orderId);
                            }
                        }
                    }
                    break;

                case MEDIA:
                    if(onMediaDataFetchedListener!= null) {
                        ArrayList<MediaEntity> mediaEntityList = inputMessage.getData().getParcelableArrayList(DataKeys.MEDIA.name());
                        if (mediaEntityList != null)
                            onMediaDataFetchedListener.onMediaDataFetched(mediaEntityList);
                    }
                    break;

                case UPDATE_MEDIA:
                    if(onMediaDataFetchedListener!= null) {
                        // Follows updateMedia's write. It fetches again for the same order and
                        // tag, and a null tag fetches all media for the order. The result comes
                        // back as MEDIA to the same listener, because getMedia stores the listener
                        // it is given.
                        orderId = inputMessage.getData().getLong(DataKeys.ORDER_ID.name(), -1L);
                        if (orderId != -1L) {
                            getMedia(orderId, inputMessage.getData().getString(DataKeys.MEDIA_TAG.name()), onMediaDataFetchedListener);
                        }
                    }
                    break;

                case UPLOAD_MEDIA_LIST:
                    if(onUploadDataFetchedListener!= null) {
                        ArrayList<UploadMediaEntity> uploadMediaEntityList = inputMessage.getData().getParcelableArrayList(DataKeys.UPLOAD_MEDIA_LIST.name());
                        if (uploadMediaEntityList != null)
                            onUploadDataFetchedListener.onUploadDataFetched(uploadMediaEntityList);
                    }
                    break;

                case UPLOAD_MEDIA_LIST_RESUME:
                    if(onResumeUploadDataFetchedListenerWeakReference!= null && onResumeUploadDataFetchedListenerWeakReference.get() != null) {
                        // Both list results use the UPLOAD_MEDIA_LIST key; only the ThreadCalls
                        // value tells the two apart.
                        ArrayList<UploadMediaEntity> uploadMediaEntityList = inputMessage.getData().getParcelableArrayList(DataKeys.UPLOAD_MEDIA_LIST.name());
                        if (uploadMediaEntityList != null)
                            onResumeUploadDataFetchedListenerWeakReference.get().onUploadDataFetched(uploadMediaEntityList);
                    }
                    break;
            }
            super.handleMessage(inputMessage);
        }
    };

    /**
     * Called from mHandler after a status update. It reads the upload row by name and order off
     * the main thread and posts it as UPLOAD_MEDIA.
     */
    private void getUploadDetails(final String name, final long orderId){
        mediaThreadPoolManager.addRunnable(new Runnable() {
            @Override
            public void run() {
                UploadMediaEntity uploadMediaEntity = mMediaDao.getUploadMedia(name,orderId);
                Message message = Message.obtain();
                message.what = ThreadCalls.UPLOAD_MEDIA.ordinal();
                Bundle bundle = new Bundle();
                bundle.putParcelable(DataKeys.UPLOAD_MEDIA.name(), uploadMediaEntity);
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * Same as getUploadDetails, but matches on the absolute file path instead of the name.
     */
    private void getUploadDetailsFromPath(final String absoluteFilePath, final long orderId){
        mediaThreadPoolManager.addRunnable(new Runnable() {
            @Override
            public void run() {
                UploadMediaEntity uploadMediaEntity = mMediaDao.getAbsoluteUploadMedia(absoluteFilePath,orderId);
                Message message = Message.obtain();
                message.what = ThreadCalls.UPLOAD_MEDIA.ordinal();
                Bundle bundle = new Bundle();
                bundle.putParcelable(DataKeys.UPLOAD_MEDIA.name(), uploadMediaEntity);
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * A null tag reads every upload for the order. Otherwise the tag goes to the DAO unchanged,
     * without the wildcards getMedia adds. Results are copied into an ArrayList because the Bundle
     * stores ArrayLists.
     */
    public void getUploads(final Long orderId,final String tag, final OnUploadDataFetchedListener onUploadDataFetchedListener){
        this.onUploadDataFetchedListener = onUploadDataFetchedListener;
        mediaThreadPoolManager.addRunnable(new Runnable() {
            @Override
            public void run() {
                ArrayList<UploadMediaEntity> uploadMediaEntities = new ArrayList<>();
                if (tag == null) {
                    uploadMediaEntities.addAll(mMediaDao.getUploadMedia(orderId));
                } else {
                    uploadMediaEntities.addAll(mMediaDao.getUploadMedia(orderId, tag));
                }
                    Message message = Message.obtain();
                    message.what = ThreadCalls.UPLOAD_MEDIA_LIST.ordinal();
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList(DataKeys.UPLOAD_MEDIA_LIST.name(), uploadMediaEntities);
                    message.setData(bundle);
                    mHandler.sendMessage(message);
            }
        });
    }

    /**
     * Runs the same query as the other overload but reports through UPLOAD_MEDIA_LIST_RESUME to a
     * weakly held listener. Java picks this overload from the listener's static type.
     */
    public void getUploads(final Long orderId, final String tag, OnResumeUploadDataFetchedListener onResumeUploadDataFetchedListener) {
        onResumeUploadDataFetchedListenerWeakReference = new WeakReference<>(onResumeUploadDataFetchedListener);
        mediaThreadPoolManager.addRunnable(new Runnable() {
            @Override
            public void run() {
                ArrayList<UploadMediaEntity> uploadMediaEntities = new ArrayList<>();
                if (tag == null) {
                    uploadMediaEntities.addAll(mMediaDao.getUploadMedia(orderId));
                } else {
                    uploadMediaEntities.addAll(mMediaDao.getUploadMedia(orderId, tag));
                }
                Message message = Message.obtain();
                message.what = ThreadCalls.UPLOAD_MEDIA_LIST_RESUME.ordinal();
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList(DataKeys.UPLOAD_MEDIA_LIST.name(), uploadMediaEntities);
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        });
    }

    public void updateUploadMedia(final LinkedHashSet<UploadMediaEntity> uploadMediaEntities, final OnDataUpdatedListener onDataUpdatedListener){
        this.onDataUpdatedListener = new WeakReference<>(onDataUpdatedListener);
        mediaThreadPoolManager.addRunnable(new Runnable() {
            @Override
            public void run() {
                // The reported count is the size of the list insertUploadMedia returns. For
                // example, a set of 3 entities counts as 3 when the returned list has 3 entries.
                // The LinkedHashSet keeps insertion order and holds no equal duplicates.
                int rowsAffected = mMediaDao.insertUploadMedia(uploadMediaEntities).size();
                Message message = Message.obtain();
                message.what = ThreadCalls.DATABASE_UPDATED.ordinal();
                Bundle bundle = new Bundle();
                bundle.putInt(DataKeys.ROWS_AFFECTED.name(), rowsAffected);
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        });
    }

    public void insertDownloadMedia(final MediaEntity mediaEntity, final OnDataUpdatedListener onDataUpdatedListener){
        this.onDataUpdatedListener = new WeakReference<>(onDataUpdatedListener);
        mediaThreadPoolManager.addRunnable(new Runnable() {
            @Override
            public void run() {
                long rowId = mMediaDao.insertMedia(mediaEntity);
                Message message = Message.obtain();
                message.what = ThreadCalls.DATABASE_UPDATED.ordinal();
                Bundle bundle = new Bundle();
                // Turns the row id into a count: an id of 7 gives 1, while an id of -1 or below
                // gives 0.
                bundle.putInt(DataKeys.ROWS_AFFECTED.name(), rowId>-1L?1:0);
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * Runs as a background write with no listener and no message, so the caller cannot learn when
     * it finishes.
     */
    public void updatePathUploadMedia(final String oldAbsolutePath, final String newAbsolutePath, final long orderId){
        mediaThreadPoolManager.addRunnable(new Runnable() {
            @Override
            public void run() {
                mMediaDao.updateUploadMediaPath(oldAbsolutePath, newAbsolutePath, orderId);
            }
        });
    }

    /**
     * Like the path update above, this is a background write with no callback.
     */
    public void updateNameStatusUploadMedia(final String name, final int status, final String absoluteFilePath, final long orderId){
        mediaThreadPoolManager.addRunnable(new Runnable() {
            @Override
            public void run() {
                mMediaDao.updateUploadMedia(name, status, absoluteFilePath, orderId);
            }
        });
    }

    /**
     * When shouldUpload is false, the row gets the new path and the status statusCancelled. When
     * it is true, only the path changes. orderId must not be null, because it is unboxed into
     * putLong.
     */
    public void updatePathUploadMedia(final String filePath, final Long orderId, final String name, boolean shouldUpload,int statusCancelled, final OnUploadDataUpdatedListener onUploadDataUpdatedListener){
        this.onUploadDataUpdatedListener = new WeakReference<>(onUploadDataUpdatedListener);
        mediaThreadPoolManager.addRunnable(new Runnable() {
            @Override
            public void run() {
                if(!shouldUpload)
                    mMediaDao.updateUploadMedia(filePath, statusCancelled,orderId, name);
                else
                    mMediaDao.updateUploadMedia(filePath, orderId, name);
                // Sends FILE_PATH rather than NAME, so the handler looks the row up by path.
                Message message = Message.obtain();
                message.what = ThreadCalls.UPLOAD_DATABASE_UPDATED.ordinal();
                Bundle bundle = new Bundle();
                bundle.putLong(DataKeys.ORDER_ID.name(), orderId);
                bundle.putString(DataKeys.FILE_PATH.name(), filePath);
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        });

    }

    /**
     * Sends NAME without FILE_PATH, so the handler takes the name-based lookup branch. orderId is
     * unboxed into putLong and must not be null.
     */
    public void updateStatusUploadMedia(final Long orderId, final String name, final int status, final OnUploadDataUpdatedListener onUploadDataUpdatedListener){
        this.onUploadDataUpdatedListener = new WeakReference<>(onUploadDataUpdatedListener);
        mediaThreadPoolManager.addRunnable(new Runnable() {
            @Override
            public void run() {
                mMediaDao.updateUploadMedia(status, orderId, name);
                Message message = Message.obtain();
                message.what = ThreadCalls.UPLOAD_DATABASE_UPDATED.ordinal();
                Bundle bundle = new Bundle();
                bundle.putLong(DataKeys.ORDER_ID.name(), orderId);
                bundle.putString(DataKeys.NAME.name(), name);
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        });

    }

    /**
     * Replaces the stored listener before the job runs, so results from an earlier fetch still in
     * flight also go to this listener.
     */
    public void getMedia(final Long orderId, final String tag, final OnMediaDataFetchedListener onMediaDataFetchedListener){
        this.onMediaDataFetchedListener = onMediaDataFetchedListener;
        mediaThreadPoolManager.addRunnable(new Runnable() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = ThreadCalls.MEDIA.ordinal();
                Bundle bundle = new Bundle();
                if(tag == null) {
                    bundle.putParcelableArrayList(DataKeys.MEDIA.name(), new ArrayList<>(mMediaDao.getMedia(orderId)));
                } else {
                    // Wrap the tag in wildcards for a substring match
                    bundle.putParcelableArrayList(DataKeys.MEDIA.name(), new ArrayList<>(mMediaDao.getMedia(orderId, "%" + tag + "%")));
                }
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * Filters, stamps and stores media for an order, then asks the handler to re-fetch through
     * UPDATE_MEDIA.
     */
    public void updateMedia(final Long orderId, final List<MediaEntity> mediaEntities, @Nullable final String tag, final OnMediaDataFetchedListener onMediaDataFetchedListener){
        this.onMediaDataFetchedListener = onMediaDataFetchedListener;
        mediaThreadPoolManager.addRunnable(new Runnable() {
            @Override
            public void run() {
                ArrayList<MediaEntity> modifiedMediaEntities = new ArrayList<>();
                for(MediaEntity mediaEntity:mediaEntities) {
                    // An entity is kept when both its tags and the tag are non-null, its tags are
                    // not empty, and the Gson JSON of its tags contains the tag as a substring. It
                    // is also kept when both are null. Example: tags ["kitchen","wall"] serialize
                    // to ["kitchen","wall"], which contains "wall" and also "all". Entities with
                    // tags when tag is null, or with an empty tags list, are skipped.
                    if(mediaEntity.tags!=null&&tag!=null) {
                        if (!mediaEntity.tags.isEmpty()) {
                            String categories = new Gson().toJson(mediaEntity.tags);
                            // category is set on the caller's entity objects for every entity with
                            // non-empty tags when tag is non-null, including entities that do not
                            // match.
                            mediaEntity.category = categories;
                            if (categories.contains(tag)) {
                                mediaEntity.orderId = orderId;
                                modifiedMediaEntities.add(mediaEntity);
                            }
                        }
                    }else if(mediaEntity.tags==null&&tag ==null){
                        mediaEntity.orderId = orderId;
                        modifiedMediaEntities.add(mediaEntity);
                    }
                }
                // Runs even when no entity matched, and the re-fetch message is still sent
                // afterwards.
                mMediaDao.insertMedia(modifiedMediaEntities);
                Message message = Message.obtain();
                message.what = ThreadCalls.UPDATE_MEDIA.ordinal();
                Bundle bundle = new Bundle();
                bundle.putLong(DataKeys.ORDER_ID.name(), orderId);
                bundle.putString(DataKeys.MEDIA_TAG.name(), tag);
                message.setData(bundle);
                mHandler.sendMessage(message);
            }

        });
    }

    public  void deleteUploadMedia(final LinkedHashSet<UploadMediaEntity> uploadMediaEntities, final OnDataUpdatedListener onDataUpdatedListener){
        this.onDataUpdatedListener = new WeakReference<>(onDataUpdatedListener);
        mediaThreadPoolManager.addRunnable(new Runnable() {
            @Override
            public void run() {
                // The count is whatever deleteUploadMedia returns for the rows it removed.
                int rowsAffected = mMediaDao.deleteUploadMedia(uploadMediaEntities);
                Message message = Message.obtain();
                message.what = ThreadCalls.DATABASE_UPDATED.ordinal();
                Bundle bundle = new Bundle();
                bundle.putInt(DataKeys.ROWS_AFFECTED.name(), rowsAffected);
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * Each value travels as its ordinal in Message.what, and mHandler maps it back.
     */
    private enum ThreadCalls {DATABASE_UPDATED, UPLOAD_MEDIA, MEDIA, UPDATE_MEDIA,UPLOAD_MEDIA_LIST,UPLOAD_MEDIA_LIST_RESUME,UPLOAD_DATABASE_UPDATED}

    /**
     * Each name is used as a Bundle key. UPLOAD_MEDIA_LIST is shared by both upload-list results.
     */
    private enum DataKeys {FILE_PATH, UPLOAD_MEDIA, NAME, ORDER_ID, MEDIA, UPLOAD_MEDIA_LIST, MEDIA_TAG, ROWS_AFFECTED}

    /**
     * Receives an insert or delete count on the main thread.
     */
    public interface OnDataUpdatedListener {
        void onDataUpdated(int rowsAffected);
    }

    /**
     * Receives the re-read upload row after a path or status update, on the main thread.
     */
    public interface OnUploadDataUpdatedListener {
        void onDataUpdated(UploadMediaEntity uploadMediaEntity);
    }

    /**
     * Receives the media list for an order, either from getMedia directly or after updateMedia.
     */
    public interface OnMediaDataFetchedListener {
        void onMediaDataFetched(List<MediaEntity> mediaList);
    }

    /**
     * Receives upload rows from the getUploads overload whose listener is held strongly.
     */
    public interface OnUploadDataFetchedListener {
        void onUploadDataFetched(List<UploadMediaEntity> uploadMediaList);
    }

    /**
     * Has the same method as OnUploadDataFetchedListener, but as a separate type it selects the
     * resume overload of getUploads and is held weakly.
     */
    public interface OnResumeUploadDataFetchedListener {
        void onUploadDataFetched(List<UploadMediaEntity> uploadMediaList);
    }

}
