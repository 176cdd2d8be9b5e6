/*
 * Empty class whose constructor only calls the Object constructor.
 */
package com.brarorio.brarorio.base;

public class BaseHandler {

    public BaseHandler() {
        super();
    }
}
