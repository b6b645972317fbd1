package net.valdeza.turunjoukkoliikenne.utils;

/**
 * Receives the body of a finished HttpRequestTask: null or empty when nothing arrived. The return
 * value tells whether the body was taken.
 */
public interface ResponseCallback {
    boolean onResponse(String body);
}
