/*
 * Mutable pair of a current string and an image list; the fields are package-visible and the
 * getter returns the stored list itself, so changes made through it alter this object.
 */
package com.brarorio.brarorio.space;

import java.util.ArrayList;

public class SImageBang {
    String current;
    ArrayList<SImage> images;

    public String getCurrent() {
        return current;
    }

    public void setCurrent(String current) {
        this.current = current;
    }

    public ArrayList<SImage> getImages() {
        return images;
    }

    public void setImages(ArrayList<SImage> images) {
        this.images = images;
    }
}
