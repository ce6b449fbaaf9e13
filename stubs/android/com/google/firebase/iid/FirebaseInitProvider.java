/*
 * Stand-in for Firebase's start-up provider, declared in the app's manifest since no manifest
 * merger brings in the library's. At the app's start, when FirebaseInstanceId holds no token yet,
 * it starts the app's com.google.firebase.INSTANCE_ID_EVENT service, resolved from the manifest,
 * as Firebase does on a device once it has made the device's first token.
 */
package com.google.firebase.iid;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;

import java.util.List;

public class FirebaseInitProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        Context context = getContext();
        if (!FirebaseInstanceId.hasToken(context)) {
            Intent event = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(context.getPackageName());
            List<ResolveInfo> services = context.getPackageManager().queryIntentServices(event, 0);
            if (!services.isEmpty()) {
                context.startService(event.setClassName(context, services.get(0).serviceInfo.name));
            }
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
