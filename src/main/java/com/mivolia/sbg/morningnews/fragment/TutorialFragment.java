/*
 * Inflates the layout whose resource id arrives as a fragment argument and gives its text views
 * the app's font.
 */
package com.mivolia.sbg.morningnews.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivolia.sbg.morningnews.font.FontHelper;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

/**
 * One tutorial page, showing the layout it is given.
 */
@EFragment
public class TutorialFragment extends Fragment {

    @FragmentArg
    int mLayoutResId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container here, because the fragment manager adds the returned view
        // itself.
        View view = inflater.inflate(mLayoutResId, container, false);
        FontHelper.setCustomFont(view, getResources().getAssets());
        return view;
    }
}
