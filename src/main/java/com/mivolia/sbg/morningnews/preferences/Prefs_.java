/*
 * Gives typed read and write access to the private SharedPreferences file "Prefs". Each reader
 * method returns a field object bound to one key and its default value. edit() returns an editor
 * whose methods of the same names return writable fields, and those chain back to the editor, so
 * several puts can be grouped and saved together. The defaults match the interface: strings are
 * "", numbers are 0, and flags are false, except newToDrawer and showTutorial, which are true.
 */
package com.mivolia.sbg.morningnews.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.FloatPrefEditorField;
import org.androidannotations.api.sharedpreferences.FloatPrefField;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class Prefs_
    extends SharedPreferencesHelper
{

    private Context context_;

    public Prefs_(Context context) {
        // The file name "Prefs" decides which stored data is read. Any other code that opens this
        // file must use the same name. MODE_PRIVATE limits the file to this app.
        super(context.getSharedPreferences("Prefs", Context.MODE_PRIVATE));
        context_ = context;
    }

    /**
     * Each call makes a new editor on the same preferences. Puts chained on one editor are saved
     * together, while separate edit() calls are independent.
     */
    public PrefsEditor_ edit() {
        return new PrefsEditor_(getSharedPreferences());
    }

    /**
     * A missing key reads as "", so a location that was never stored looks the same as an empty
     * one that was written.
     */
    public StringPrefField customLocation() {
        return stringField("customLocation", "");
    }

    public StringPrefField lastLocation() {
        return stringField("lastLocation", "");
    }

    public BooleanPrefField useCustomLocation() {
        return booleanField("useCustomLocation", false);
    }

    /**
     * A fresh install reads true here until code writes false.
     */
    public BooleanPrefField newToDrawer() {
        return booleanField("newToDrawer", true);
    }

    /**
     * A missing coordinate reads as 0, so an unset latitude/longitude pair gives 0,0.
     */
    public FloatPrefField lastLat() {
        return floatField("lastLat", 0);
    }

    /**
     * A missing key reads as 0.
     */
    public LongPrefField lastAppLaunchTime() {
        return longField("lastAppLaunchTime", 0);
    }

    public FloatPrefField lastLon() {
        return floatField("lastLon", 0);
    }

    public FloatPrefField customLat() {
        return floatField("customLat", 0);
    }

    public FloatPrefField customLon() {
        return floatField("customLon", 0);
    }

    public IntPrefField homeAdConfigId() {
        return intField("homeAdConfigId", 0);
    }

    /**
     * Stays false until code writes true through the editor.
     */
    public BooleanPrefField initializationComplete() {
        return booleanField("initializationComplete", false);
    }

    public BooleanPrefField showTutorial() {
        return booleanField("showTutorial", true);
    }

    /**
     * The generic parameter makes each field's put return this editor, so calls can be chained
     * before the changes are saved.
     */
    public static final class PrefsEditor_
        extends EditorHelper<PrefsEditor_>
    {


        /**
         * Package-private, so an editor can only be obtained through Prefs_.edit().
         */
        PrefsEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        /**
         * The key strings must match the reader keys exactly. A mismatch would write to a key that
         * the readers never consult, and they would keep returning their defaults.
         */
        public StringPrefEditorField<PrefsEditor_> customLocation() {
            return stringField("customLocation");
        }

        public StringPrefEditorField<PrefsEditor_> lastLocation() {
            return stringField("lastLocation");
        }

        public BooleanPrefEditorField<PrefsEditor_> useCustomLocation() {
            return booleanField("useCustomLocation");
        }

        public BooleanPrefEditorField<PrefsEditor_> newToDrawer() {
            return booleanField("newToDrawer");
        }

        public FloatPrefEditorField<PrefsEditor_> lastLat() {
            return floatField("lastLat");
        }

        public LongPrefEditorField<PrefsEditor_> lastAppLaunchTime() {
            return longField("lastAppLaunchTime");
        }

        public FloatPrefEditorField<PrefsEditor_> lastLon() {
            return floatField("lastLon");
        }

        public FloatPrefEditorField<PrefsEditor_> customLat() {
            return floatField("customLat");
        }

        public FloatPrefEditorField<PrefsEditor_> customLon() {
            return floatField("customLon");
        }

        public IntPrefEditorField<PrefsEditor_> homeAdConfigId() {
            return intField("homeAdConfigId");
        }

        public BooleanPrefEditorField<PrefsEditor_> initializationComplete() {
            return booleanField("initializationComplete");
        }

        public BooleanPrefEditorField<PrefsEditor_> showTutorial() {
            return booleanField("showTutorial");
        }

    }

}
