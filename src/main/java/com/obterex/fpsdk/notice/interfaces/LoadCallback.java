/*
 * Generic callback interface that hands a single result of type T to the caller.
 */
package com.obterex.fpsdk.notice.interfaces;

public interface LoadCallback<T> {
    void onCallback(T result);
}
