/*
 * Animation listener given to the detail-panel arrow animation; it keeps the activity but does
 * nothing when the animation ends.
 */
package li.mytv.android.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class ChannelAnimatorListener extends AnimatorListenerAdapter {

    final ChannelListActivity activity;

    ChannelAnimatorListener(ChannelListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

}
