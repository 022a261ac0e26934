/*
 * Callback for a touch on an image, reporting the touch position relative to the screen and its
 * coordinates within the image.
 */
package org.renrero.gastepote;

public interface ListenerOnTouchImage 
{
   void onTouchedImage(double _xRelativeToScreen,double _yRelativeToScreen,float _actualTouchImageX,float _actualTouchImageY);
}
