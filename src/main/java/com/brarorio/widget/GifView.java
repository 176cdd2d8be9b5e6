/*
 * Declares an empty GifView class with no fields or methods.
 */
package com.brarorio.widget;

public class GifView
{
}
