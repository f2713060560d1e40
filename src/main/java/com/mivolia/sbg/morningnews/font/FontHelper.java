/*
 * Applies one typeface from the app's assets to every TextView in a view tree, walking it depth
 * first from the given root. A null root does nothing and loads no font.
 */
package com.mivolia.sbg.morningnews.font;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Gives the app's font to every TextView in a view tree.
 */
public class FontHelper {

    private static final String FONT_PATH = "fonts/MorningNews.ttf";

    private static Typeface sTypeface;

    public static void setCustomFont(View root, AssetManager assets) {
        if (root == null) {
            return;
        }
        // The typeface is created on the first call and kept for every later one, so the asset
        // manager passed to later calls is not used for loading.
        if (sTypeface == null) {
            sTypeface = Typeface.createFromAsset(assets, FONT_PATH);
        }
        if (root instanceof TextView) {
            ((TextView) root).setTypeface(sTypeface);
        } else if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                setCustomFont(group.getChildAt(i), assets);
            }
        }
    }
}
