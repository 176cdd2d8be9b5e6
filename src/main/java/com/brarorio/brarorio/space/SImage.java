/*
 * Declares no fields or methods.
 */
package com.brarorio.brarorio.space;

public class SImage {

}
