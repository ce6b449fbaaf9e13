/*
 * Stand-in for Fetch2's Func: a callback Fetch calls on the main thread with a result.
 */
package com.tonyodev.fetch2;

import org.jetbrains.annotations.NotNull;

public interface Func<R> {
    void call(@NotNull R result);
}
