/*
 * Passes each value of the detail-panel animator to the activity's drawer toggle as a slide
 * offset, so the toolbar icon moves between hamburger and arrow.
 */
package li.mytv.android.activities;

import android.animation.ValueAnimator;

class ChannelAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final ChannelListActivity activity;

    ChannelAnimatorUpdateListener(ChannelListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        float slideOffset = (Float) valueAnimator.getAnimatedValue();
        activity.drawerToggle.onDrawerSlide(null, slideOffset);
    }

}
