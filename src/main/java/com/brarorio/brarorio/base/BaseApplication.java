/*
 * Application subclass that adds nothing beyond the superclass constructor.
 */
package com.brarorio.brarorio.base;

import android.app.Application;

public class BaseApplication extends Application {

    public BaseApplication() {
        super();
    }
}
