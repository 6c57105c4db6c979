/*
 * Generic two-argument click listener; ImageAdapter passes a File and a position.
 */
package com.example.dslrcamera.callback;

public interface OnClickCallback<T, U> {
    void onClickCallBack(T view, U data);
}
