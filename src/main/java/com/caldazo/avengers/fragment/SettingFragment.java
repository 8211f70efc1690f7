/*
 * Shows the settings layout and hands it to a SettingPresenter for as long as the view lives. A
 * presenter is attached in onViewCreated and detached in onDestroyView, so a recreated view gets a
 * fresh one. The upgrade and apps rows become visible only if showExtraSettings ran before the
 * view was created.
 */
package com.caldazo.avengers.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldazo.avengers.R;
import com.caldazo.avengers.presenter.SettingPresenter;

/**
 * The settings screen, bound by SettingPresenter.
 */
public class SettingFragment extends Fragment {

    /**
     * Read only in onViewCreated, so setting it later does not change a view that already exists.
     */
    private boolean extraSettings = false;
    private SettingPresenter presenter;

    // Called before the fragment is shown; the upgrade and more-apps items stay hidden otherwise.
    public void showExtraSettings() {
        extraSettings = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (extraSettings) {
            view.findViewById(R.id.setting_upgrade).setVisibility(View.VISIBLE);
            view.findViewById(R.id.setting_apps).setVisibility(View.VISIBLE);
        }
        presenter = new SettingPresenter();
        // The second argument is null; the presenter gets only the root view.
        presenter.attach(view, null);
    }

    @Override
    public void onDestroyView() {
        // Detached before super so that the presenter lets go of the view while the view still
        // exists.
        presenter.detach();
        super.onDestroyView();
    }
}
