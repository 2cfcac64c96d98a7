/*
 * Starts a one-off slide animation on a view, loaded anew from the app's anim resources on each
 * call: one slides the view out to the left, the other slides it in from the right.
 */
package com.rentero.hitesh1bhutani.mypg_tenant.util;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.rentero.hitesh1bhutani.mypg_tenant.R;

public class AnimUtils {

    public static void slideToLeft(Context context, View view) {
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_left));
    }

    public static void slideFromRight(Context context, View view) {
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_right));
    }
}
