/*
 * Base for backend calls. A subclass receives a Request in processRequest and reports back through
 * the Handler given at construction; this is how LoginActivity's handler gets its reply.
 */
package com.fenrovel.me.service;

import android.os.Handler;

import com.fenrovel.me.http.Request;

/**
 * A backend call that reports its outcome to the handler given to it.
 */
public abstract class Service {

    protected final Handler handler;

    public Service(Handler handler) {
        this.handler = handler;
    }

    public abstract void processRequest(Request request);
}
