package com.obterex.sdk.img_loader.interfaces;

import com.obterex.sdk.img_loader.Request;

/**
 * Loads a request's image and delivers it to the request's target.
 */
public interface IWorker {
    void startWork(Request request);
}
