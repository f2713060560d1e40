/*
 * Concrete map screen that adds nothing to the base map fragment and reuses its layout.
 */
package com.mivolia.sbg.morningnews.fragment;

import com.mivolia.sbg.morningnews.R;

import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_wsi_map)
public class WSITrafficFragment extends WSIMapFragment {
}
