/*
 * Builds, without starting, an animator that shakes a view sideways: translationX swings between
 * -px and px at fractions 0.1, 0.2, 0.3, 0.5, 0.7 and 0.9 of the duration, starting and ending at
 * 0.
 */
package com.facebook.instagram.video.downloader.util;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.util.Property;
import android.view.View;

public class AnimateUtils {

    /**
     * 左右抖动动画
     * px  偏移量 像素点
     * duration 持续时间
     */
    public static ObjectAnimator shakeKeyframe(View view, int px, int duration) {

        Keyframe k0 = Keyframe.ofFloat(0, 0);

        // Swings come every 0.1 of the run until 0.3, then every 0.2, so the shake slows; with
        // duration 500 the first three fall at 50, 100 and 150 ms.
        Keyframe k1 = Keyframe.ofFloat(0.1f, -px);

        Keyframe k2 = Keyframe.ofFloat(0.2f, px);

        Keyframe k3 = Keyframe.ofFloat(0.3f, -px);

        Keyframe k5 = Keyframe.ofFloat(0.5f, px);

        Keyframe k7 = Keyframe.ofFloat(0.7f, -px);

        Keyframe k9 = Keyframe.ofFloat(0.9f, px);

        Keyframe kA = Keyframe.ofFloat(1f, 0f);

        Property<View, Float> property = View.TRANSLATION_X;
        // The caller must call start() on the result.
        PropertyValuesHolder pvhTranslationX = PropertyValuesHolder.ofKeyframe(property, k0, k1, k2, k3, k5, k7, k9,
                kA);

        return ObjectAnimator.ofPropertyValuesHolder(view, pvhTranslationX).setDuration(duration);

    }
}
