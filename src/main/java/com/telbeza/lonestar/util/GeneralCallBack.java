/*
 * Lets an asynchronous call hand back either a typed success payload T or a failure message.
 */
package com.telbeza.lonestar.util;

/**
 * Result of a server call made by WebServiceManager: onSuccess with the parsed response, or
 * onFailure with an error message (possibly null or empty).
 */
public interface GeneralCallBack<T> {

    void onSuccess(T response);

    void onFailure(String message);
}
