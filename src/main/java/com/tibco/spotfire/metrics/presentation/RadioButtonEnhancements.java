package com.tibco.spotfire.metrics.presentation;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;

/**
 * Collection of convenience functions that helps with customizations of type RadioButton
 *
 */
public class RadioButtonEnhancements {

    /**
     * Each callback's result becomes the touch listener's return value, so true consumes the
     * event.
     */
    public interface RadioButtonTouchEventCallbacks {
        boolean onTouchButton(RadioButton radioButton);
        boolean onTouchText(RadioButton radioButton);
    }

    //--------------------------------------------------------------------------------------------//

    /**
     * Splits the input 'radioButton' into the text caption and the button itself.
     * Defines callbacks for individual touch events against the controller as well as against the text caption.
     * These are called when a user touches the controller directly or the text caption.
     */
    public static void handleTouchEventsOnRadioButton(final RadioButton radioButton, final RadioButtonTouchEventCallbacks callbacks) {
        // Remove any old touch listener
        radioButton.setOnTouchListener(null);

        // Set a new touch listener
        radioButton.setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View theView, MotionEvent theMotionEvent){
                boolean processed = false;
                // Only ACTION_UP is classified. Every other action returns false, so the button's
                // own touch handling still runs.
                if (theMotionEvent.getAction() == MotionEvent.ACTION_UP) {
                    RadioButton button = (RadioButton) theView;
                    if(button == null) {
                        return processed;
                    }

                    final Drawable drawables[] = button.getCompoundDrawables();
                    // Index 2 of the compound drawables (left, top, right, bottom) is the right
                    // drawable. Buttons without a right drawable are left to their default
                    // handling.
                    final Drawable rightDrawable = drawables[2];
                    if (rightDrawable == null) {
                        return processed;
                    }

                    // The fluffFactor is a generous space added to the bounding area around the controller.
                    // This makes it easier to distinguish when a user touches the controller directly or the text caption.
                    // If the user touches the white border around the circular indicator, we still want to flag the event as
                    // having touched the controller button itself.
                    final int fluffFactor = 60;

                    // Find out where the user touched on the radio button row
                    final int touchX = (int)theMotionEvent.getX();
                    // Example: with getWidth() 400, drawable width 48, right padding 16 and fluff
                    // 60, touches with x from 292 to 444 count as the button. With top and bottom
                    // padding 8 and height 100, y from -52 to 152 passes, which covers the whole
                    // row.
                    final int touchY = (int)theMotionEvent.getY();

                    // Get the bounding area of the controller button only (the right compound drawable)
                    final Rect buttonBounds = rightDrawable.getBounds();

                    // See if the user pressed somewhere inside the button or on the text caption
                    if(    touchX >= (button.getWidth() - buttonBounds.width() - fluffFactor)
                        && touchX <= (button.getWidth() - button.getPaddingRight() + fluffFactor)
                        && touchY >= (button.getPaddingTop() - fluffFactor)
                        && touchY <= (button.getHeight() - button.getPaddingBottom() + fluffFactor)) {
                        // Handler for the button got pressed
                        if(callbacks != null) {
                            processed = callbacks.onTouchButton(radioButton);
                        }
                    } else {
                        // Handler for text caption got pressed
                        if(callbacks != null) {
                            processed = callbacks.onTouchText(radioButton);
                        }
                    }
                }
                // True consumes the event. False lets the RadioButton process the touch as usual.
                return processed;
            }});
    }
}
