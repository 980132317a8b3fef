package com.telmelio.honeycombtimer.activity;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.telmelio.honeycombtimer.R;

/**
 * Full-screen alarm view that draws the system wallpaper, centered and unscaled, behind the alarm
 * layout.
 */
public class AlarmTriggerFullScreen extends AlarmTrigger {
    @Override
    protected final View inflateView(LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.alarm_trigger, null);
        // Gravity needs the bitmap subclass; a live or other wallpaper is drawn as it is.
        Drawable wallpaper = getWallpaper();
        if (wallpaper instanceof BitmapDrawable)
            ((BitmapDrawable)wallpaper).setGravity(Gravity.CENTER);
        v.setBackgroundDrawable(wallpaper);
        
        return v;
    }
}
