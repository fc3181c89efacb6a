// Replacement for xUtils' BitmapDisplayConfig, written for this app: the animation BitmapUtils plays on a shown image.
package com.lidroid.xutils.bitmap;

import android.view.animation.Animation;

public class BitmapDisplayConfig {
    private Animation animation;

    public Animation getAnimation() {
        return animation;
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }
}
