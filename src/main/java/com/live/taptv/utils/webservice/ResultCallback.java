package com.live.taptv.utils.webservice;

/**
 * Answer of a request, delivered on the main thread. isSuccess is true with the parsed body, false
 * (result null) when the server answered with an error or a body that does not parse, and null
 * (result null) when no connection could be made.
 */
public interface ResultCallback<T> {

    void onResult(Boolean isSuccess, T result);
}
