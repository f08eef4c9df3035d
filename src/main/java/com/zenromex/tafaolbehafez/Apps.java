/*
 * Loads three font files from assets once when the process starts and keeps them in static
 * Typeface fields, so other code can reuse them without loading them again.
 */
package com.zenromex.tafaolbehafez;

import android.app.Application;
import android.graphics.Typeface;

public class Apps extends Application {

    public static Typeface txt;
    public static Typeface title;
    public static Typeface number_en;

    @Override
    public void onCreate() {
        super.onCreate();

        //fonts
        txt = Typeface.createFromAsset(getAssets(), "IRAN.ttf");
        title = Typeface.createFromAsset(getAssets(), "IRANBold.ttf");
        number_en = Typeface.createFromAsset(getAssets(), "numberen.ttf");
    }
}
