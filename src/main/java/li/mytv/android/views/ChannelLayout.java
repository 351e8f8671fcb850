/*
 * LinearLayout subtype that adds no behavior; its three constructors pass their arguments straight
 * to LinearLayout.
 */
package li.mytv.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ChannelLayout extends LinearLayout
{
    public ChannelLayout(Context context)
    {
        super(context);
    }

    public ChannelLayout(Context context,
                         AttributeSet attrs)
    {
        super(context,
              attrs);
    }

    public ChannelLayout(Context context,
                         AttributeSet attrs,
                         int defStyleAttr)
    {
        super(context,
              attrs,
              defStyleAttr);
    }
}
