/*
 * Declares an empty class with no fields or methods.
 */
package com.brarorio.brarorio.space;

public class PlaceListReq {
}
