// Stand-in for the SimpleRatingBar library's BaseRatingBar, which no registry here serves: a
// five-star android.widget.RatingBar that tells its listener each rating set on it.
package com.willy.ratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

public class BaseRatingBar extends RatingBar {

    public interface OnRatingChangeListener {
        void onRatingChange(BaseRatingBar ratingBar, float rating);
    }

    public BaseRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The bar is always five stars in steps of one, whatever the layout asks. The library
        // reads the star count and step size from its srb_ attributes.
        setNumStars(5);
        setStepSize(1);
    }

    public void setOnRatingChangeListener(final OnRatingChangeListener listener) {
        setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                listener.onRatingChange(BaseRatingBar.this, rating);
            }
        });
    }
}
