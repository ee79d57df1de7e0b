/*
 * Shows the kept scans in a plain list and opens a tapped one through the activity. The list is
 * read from ScanResult.history once, when the activity is created, and each row shows a scan's
 * text, newest first. Scans kept later appear only when the fragment is built again.
 */
package com.prilano.barcodeapp.ui.history;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.prilano.barcodeapp.ui.BarcodeCaptureActivity;
import com.prilano.data.ScanResult;

/** Lists the kept scans; a tap opens one on the result screen. */
public final class HistoryFragment extends ListFragment {

    public static final String TAG = HistoryFragment.class.getName();

    public static HistoryFragment newInstance() {
        return new HistoryFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, ScanResult.history(getActivity())));
    }

    /**
     * The adapter items are the ScanResult objects themselves, so getItemAtPosition gives the
     * scan. The host must be a BarcodeCaptureActivity.
     */
    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        ((BarcodeCaptureActivity) getActivity()).showResultFromHistory((ScanResult) list.getItemAtPosition(position));
    }
}
