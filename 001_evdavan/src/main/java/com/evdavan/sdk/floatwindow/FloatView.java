/*
 * Builds the float button as a TextView inside a FrameLayout, so it needs a FrameLayout parent
 * such as the Activity's content view. It is sized as DensityUtil.dip2px gives for 48. The click
 * reads the static floatUrl at tap time, so a URL set after the button exists still applies.
 */
package com.evdavan.sdk.floatwindow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.util.DensityUtil;

/**
 * The float button over the game's screen, docked to the left or right edge at a fraction of the
 * screen's height. A tap opens the float URL the server gave, or the account home without one.
 */
public class FloatView extends TextView {

    /**
     * The page the float button opens, as the server gave it; null until then.
     */
    public static String floatUrl;

    public enum Direction {
        LEFT, RIGHT
    }

    /**
     * directionY is expected from 0 (top) to 1 (bottom); values outside that range push the button
     * off screen.
     */
    public FloatView(final Activity activity, Direction direction, float directionY) {
        super(activity);
        setText(ResourceHelper.getString2(activity, "lib_float_button"));
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundResource(ResourceHelper.getResourceId(activity, "lib_float_button_bg", "drawable"));
        int size = DensityUtil.dip2px(activity, 48);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size,
                Gravity.TOP | (direction == Direction.LEFT ? Gravity.LEFT : Gravity.RIGHT));
        // The button's own size is taken off the height before scaling, so at 1 the bottom edge
        // meets the screen's bottom. A 1920-pixel screen, a 144-pixel button and 0.5 give (1920 -
        // 144) * 0.5 = 888 pixels from the top.
        params.topMargin = (int) ((activity.getResources().getDisplayMetrics().heightPixels - size) * directionY);
        setLayoutParams(params);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty string counts as no URL, the same as null.
                if (!TextUtils.isEmpty(floatUrl)) {
                    // ACTION_VIEW lets the system pick the app for the URL. If nothing can handle
                    // it, startActivity throws ActivityNotFoundException.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(floatUrl)));
                } else {
                    EvdavanPlatform.getInstance().startAccountHome(activity);
                }
            }
        });
    }
}
