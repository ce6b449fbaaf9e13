/*
 * Stand-in for Fetch2's FetchListener: told on the main thread of each change of a download.
 */
package com.tonyodev.fetch2;

import org.jetbrains.annotations.NotNull;

public interface FetchListener {

    void onQueued(@NotNull Download download);

    void onCompleted(@NotNull Download download);

    void onError(@NotNull Download download);

    void onProgress(@NotNull Download download, long etaInMilliSeconds);

    void onPaused(@NotNull Download download);

    void onResumed(@NotNull Download download);

    void onCancelled(@NotNull Download download);

    void onRemoved(@NotNull Download download);

    void onDeleted(@NotNull Download download);
}
