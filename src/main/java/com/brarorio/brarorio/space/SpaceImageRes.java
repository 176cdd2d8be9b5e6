/*
 * Declares only a serialVersionUID and no other fields or methods.
 */
package com.brarorio.brarorio.space;

import java.io.Serializable;

public class SpaceImageRes implements Serializable {

	private static final long serialVersionUID = 1L;

}
