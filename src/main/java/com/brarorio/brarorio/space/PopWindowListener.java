/*
 * Callback through which a menu view hands over one selection string.
 */
package com.brarorio.brarorio.space;

public interface PopWindowListener {
    void getValue(String area);
}
