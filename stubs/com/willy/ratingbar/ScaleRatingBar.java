// Stand-in for the SimpleRatingBar library's ScaleRatingBar (see BaseRatingBar): the same bar,
// under the name that the ratings dialog's layout uses.
package com.willy.ratingbar;

import android.content.Context;
import android.util.AttributeSet;

public class ScaleRatingBar extends BaseRatingBar {
    /**
     * This stub shows no scaling animation on a change, unlike the library's ScaleRatingBar.
     */
    public ScaleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
