/*
 * Shows a MediaTag's name in a TextView inside a row layout, and passes taps on the row's root
 * LinearLayout to an interaction listener along with the current MediaTag. Setters record which
 * variable changed in a dirty-flag bit mask and request a rebind. executeBindings later takes and
 * clears that mask under the object's lock, and updates only the views whose inputs are flagged.
 * The constructor maps two views, creates one click listener and marks a full rebind, so the first
 * pass sets both the text and the click handler. Instances come from inflate or from bind, which
 * checks the root view's tag first.
 */
package com.fendezo.supervisorapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendezo.supervisorapp.adapters.GalleryIndexRecyclerViewAdapter;
import com.fendezo.supervisorapp.model.MediaTag;

public class ListGalleryindexBinding extends ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds = null;
  /**
   * Starts with every bit set, so hasPendingBindings is true even before the constructor's
   * invalidateAll. Bit 0x1 is the callback, 0x2 the mediaTag and 0x4 a full rebind.
   */
  private long mDirtyFlags = -1;
  @Nullable
  private MediaTag mMediaTag;
  @Nullable
  private GalleryIndexRecyclerViewAdapter.OnGalleryTagInteractionListener mCallback;
  @NonNull
  public final TextView content;
  @NonNull
  private final LinearLayout rootLayout;
  @Nullable
  private final android.view.View.OnClickListener clickListener;

  public ListGalleryindexBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0);
    // Collects the two bound views, where index 0 is the root LinearLayout and index 1 is the
    // TextView.
    final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
    this.content = (TextView) bindings[1];
    this.content.setTag(null);
    this.rootLayout = (LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    // listeners
    clickListener = new android.databinding.generated.callback.OnClickListener(this, 1);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Overwrites the mask with 0x4 alone. Because the 0x6 text check includes 0x4, a full
        // rebind still refreshes the text as well as the listener.
        mDirtyFlags = 0x4L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
      // Ids 1 and 2 match the ids the setters pass to notifyPropertyChanged. Any other id changes
      // nothing and returns false.
      if (1 == variableId) {
            setCallback((GalleryIndexRecyclerViewAdapter.OnGalleryTagInteractionListener) variable);
        }
        else if (2 == variableId) {
            setMediaTag((MediaTag) variable);
        }
        else {
            variableSet = false;
        }
    return variableSet;
  }

  public void setCallback(@Nullable GalleryIndexRecyclerViewAdapter.OnGalleryTagInteractionListener Callback) {
    this.mCallback = Callback;
    synchronized(this) {
        // Bit 0x1 appears in no mask that executeBindings tests, so setting only the callback
        // updates no view.
        mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(1);
    super.requestRebind();
  }
  @Nullable
  public GalleryIndexRecyclerViewAdapter.OnGalleryTagInteractionListener getCallback() {
    return mCallback;
  }
  public void setMediaTag(@Nullable MediaTag MediaTag) {
    this.mMediaTag = MediaTag;
    synchronized(this) {
        // Bit 0x2 falls inside the 0x6 mask, so the next pass rewrites the text.
        mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(2);
    super.requestRebind();
  }
  @Nullable
  public MediaTag getMediaTag() {
    return mMediaTag;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Nothing observable is bound, so no field change ever triggers a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        // The copy and the reset happen under the same lock, so a setter running during binding
        // marks its bit for a later pass and the change is not lost.
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    java.lang.String mediaTagName = null;
    com.fendezo.supervisorapp.adapters.GalleryIndexRecyclerViewAdapter.OnGalleryTagInteractionListener callback = mCallback;
    com.fendezo.supervisorapp.model.MediaTag mediaTag = mMediaTag;

    // For example, after setMediaTag alone the flags are 0x2. Then 0x2 & 0x6 is nonzero, so the
    // text updates, while 0x2 & 0x4 is zero, so the listener is left as it is.
    if (((dirtyFlags & 0x6L) != 0)) {

        // A null tag leaves the name null, and that null is what the text adapter receives.
        if (mediaTag != null) {
            // read mediaTag.name
            mediaTagName = mediaTag.getName();
        }
    }
    if ((dirtyFlags & 0x6L) != 0) {

        TextViewBindingAdapter.setText(this.content, mediaTagName);
    }
    if ((dirtyFlags & 0x4L) != 0) {

        // Attached only on a full rebind, which happens in the constructor or through
        // invalidateAll.
        this.rootLayout.setOnClickListener(clickListener);
    }
  }
  // callback impls
  public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
    // localize variables for thread safety
    // callback != null
    boolean CallbackJavaLangObjectNull = false;
    // callback
    com.fendezo.supervisorapp.adapters.GalleryIndexRecyclerViewAdapter.OnGalleryTagInteractionListener callback = mCallback;
    // mediaTag
    com.fendezo.supervisorapp.model.MediaTag mediaTag = mMediaTag;

    // With no callback the tap is ignored. A null mediaTag is still passed through unchanged.
    CallbackJavaLangObjectNull = (callback) != (null);
    if (CallbackJavaLangObjectNull) {

        callback.onItemInteraction(mediaTag);
    }
  }
  @NonNull
  public static ListGalleryindexBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static ListGalleryindexBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
    return (ListGalleryindexBinding)DataBindingUtil.<ListGalleryindexBinding>inflate(inflater, com.fendezo.supervisorapp.R.layout.list_galleryindex, root, attachToRoot, bindingComponent);
  }
  @NonNull
  public static ListGalleryindexBinding inflate(@NonNull android.view.LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static ListGalleryindexBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
    // Inflates with no parent and unattached, then binds the resulting view.
    return bind(inflater.inflate(com.fendezo.supervisorapp.R.layout.list_galleryindex, null, false), bindingComponent);
  }
  @NonNull
  public static ListGalleryindexBinding bind(@NonNull android.view.View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static ListGalleryindexBinding bind(@NonNull android.view.View view, @Nullable DataBindingComponent bindingComponent) {
    // Accepts only a root view tagged from the list_galleryindex layout, and throws
    // RuntimeException for any other tag.
    if (!"layout/list_galleryindex_0".equals(view.getTag())) {
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
    return new ListGalleryindexBinding(bindingComponent, view);
  }
  /* flag mapping
      flag 0 (0x1L): callback
      flag 1 (0x2L): mediaTag
      flag 2 (0x4L): null
    flag mapping end*/
}
