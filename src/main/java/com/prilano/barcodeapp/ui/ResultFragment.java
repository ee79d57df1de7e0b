/*
 * Builds the screen for one scan and keeps a live scan in the history. newInstance packs the scan,
 * its cropped image and the fromHistory flag into the fragment's arguments. onCreate keeps the
 * scan once, the first time the fragment is created and only when it did not come from the
 * history. onCreateView reads the same arguments back to fill the result layout.
 */
package com.prilano.barcodeapp.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.barcodescanner.qrreader.R;
import com.prilano.data.ScanResult;

/** Shows one scan: its text, its format and the cropped image; a live scan is kept in the history. */
public final class ResultFragment extends Fragment {

    public static final String TAG = ResultFragment.class.getName();

    /** Returns null when the scan has no text to show. */
    public static ResultFragment newInstance(ScanResult result, Bitmap croppedBitmap, boolean fromHistory) {
        // A scan without text gives null instead of a fragment, so the caller has to check the
        // return value before showing it.
        if (result.text == null)
            return null;
        Bundle args = new Bundle();
        args.putSerializable("result", result);
        args.putParcelable("image", croppedBitmap);
        args.putBoolean("fromHistory", fromHistory);
        ResultFragment fragment = new ResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // savedInstanceState is non-null when the fragment is rebuilt, for example after a
        // recreation, so a restored result is not kept a second time. A scan opened from the
        // history is already kept.
        if (savedInstanceState == null && !getArguments().getBoolean("fromHistory"))
            ((ScanResult) getArguments().getSerializable("result")).keep(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.result, container, false);
        ScanResult result = (ScanResult) getArguments().getSerializable("result");
        ((TextView) view.findViewById(R.id.result_text)).setText(result.text);
        ((TextView) view.findViewById(R.id.result_format)).setText(result.format);
        ((ImageView) view.findViewById(R.id.result_image)).setImageBitmap((Bitmap) getArguments().getParcelable("image"));
        return view;
    }
}
