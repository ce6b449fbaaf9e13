package android.databinding;

/**
 * What the data-binding compiler generates for the app: DataBindingUtil and ViewDataBinding read
 * the layout ids, their binding classes and the BR names from here. list_galleryindex is the only
 * data-binding layout.
 */
class DataBinderMapper {
    final static int TARGET_MIN_SDK = 21;

    public DataBinderMapper() {
    }

    public android.databinding.ViewDataBinding getDataBinder(android.databinding.DataBindingComponent bindingComponent, android.view.View view, int layoutId) {
        switch (layoutId) {
            case com.fendezo.supervisorapp.R.layout.list_galleryindex:
                return com.fendezo.supervisorapp.databinding.ListGalleryindexBinding.bind(view, bindingComponent);
        }
        return null;
    }

    android.databinding.ViewDataBinding getDataBinder(android.databinding.DataBindingComponent bindingComponent, android.view.View[] views, int layoutId) {
        // No layout has a merge root, so no binding spans several views.
        return null;
    }

    /**
     * The tag is the root view's android:tag, "layout/list_galleryindex_0"; 0 for any other tag.
     */
    int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        final int code = tag.hashCode();
        switch (code) {
            case 1340939213: {
                if (tag.equals("layout/list_galleryindex_0")) {
                    return com.fendezo.supervisorapp.R.layout.list_galleryindex;
                }
                break;
            }
        }
        return 0;
    }

    /**
     * BR ids: 0 _all, 1 callback, 2 mediaTag, as ListGalleryindexBinding.setVariable uses them.
     */
    String convertBrIdToString(int id) {
        if (id < 0 || id >= InnerBrLookup.sKeys.length) {
            return null;
        }
        return InnerBrLookup.sKeys[id];
    }

    private static class InnerBrLookup {
        static String[] sKeys = new String[]{
                "_all",
                "callback",
                "mediaTag"};
    }
}
