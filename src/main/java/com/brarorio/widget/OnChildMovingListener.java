/*
 * Declares two callbacks, startDrag and stopDrag, for the start and end of a drag.
 */
package com.brarorio.widget;

public interface OnChildMovingListener {
	  public void stopDrag();  

      public void startDrag();  
}
