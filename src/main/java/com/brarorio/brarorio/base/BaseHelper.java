/*
 * Declares a private Context field that its constructor leaves null.
 */
package com.brarorio.brarorio.base;

import android.content.Context;

public class BaseHelper {
    private Context mContext;

    public BaseHelper() {
        super();
    }
}
