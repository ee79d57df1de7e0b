/*
 * Settings screen inflated from the preferences XML resource, shown by the host activity in place
 * of the camera. Each time its view is created, it restyles the host's action bar with the
 * standard background and a fixed title. It also listens for changes to the preference screen's
 * shared preferences from the moment it is created.
 */
package com.prilano.barcodeapp.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.barcodescanner.qrreader.R;

public final class SettingsFragment extends PreferenceFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    public static final String TAG = SettingsFragment.class.getName();

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        addPreferencesFromResource(R.xml.preferences);

        SharedPreferences prefs = getPreferenceScreen().getSharedPreferences();
        // Registered in onCreate, so changes made while this screen is open reach
        // onSharedPreferenceChanged.
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((AppCompatActivity)getActivity()).getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.actionbar_std_background));
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Settings");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

    }
}
