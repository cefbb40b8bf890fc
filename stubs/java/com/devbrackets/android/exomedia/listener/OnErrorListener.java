// Stand-in for ExoMedia 4's OnErrorListener (the real library is a renderer, not served at this API).
package com.devbrackets.android.exomedia.listener;

public interface OnErrorListener {
    boolean onError(Exception e);
}
