/*
 * Reads one block from the inverter into a 12-byte array that is shared with EA50KRS485Adapter,
 * which decodes it for the list view. The activity owns the read and its Snackbar retry. The
 * adapter receives setSuccessCallback, so after it writes a value the block is read again and the
 * list is redrawn. Refresh in the menu repeats the same read.
 */
package com.lanmevia.solarassist.device.device.ea50ktlsi.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.ea50ktlsi.adapter.EA50KRS485Adapter;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;

public class EA50KRS485Activity extends EBaseActivity {
    private Context mContext;
    private Snackbar snackbar;
    private EA50KRS485Adapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ea20_50k_rs485);
        setupView();
        setupData();
    }

    private void setupView() {
        mContext = this;
        setupToolBar();

        ListView view = (ListView) findViewById(R.id.listview);

        // mData3_to_8 and setSuccessCallback are field initialisers, so they already exist when
        // onCreate gets here even though they are declared further down.
        mAdapter = new EA50KRS485Adapter(mContext, setSuccessCallback, mData3_to_8);
        if (view != null)
            view.setAdapter(mAdapter);
    }

    private Runnable setSuccessCallback = new Runnable() {
        @Override
        public void run() {
            setupData();
        }
    };

    /**
     * Twelve bytes, twice the length argument 6 given to the read; decode3_to_8 copies exactly
     * this many, so a shorter reply would throw.
     */
    private byte[] mData3_to_8 = new byte[12];

    private void setupData() {
        if (snackbar != null)
            snackbar.dismiss();
        snackbar = Snackbar.make(mToolbar, getResources().getString(R.string.activity_read_failed), Snackbar.LENGTH_LONG).
                setAction(getResources().getString(R.string.activity_retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setupData();
                    }
                });

        // No success Runnable is passed, so a Snackbar left from an earlier failure goes away only
        // on its own timeout or at the next setupData.
        new SolarTask(mContext, null, readFailedCallback)
                .add(3, 3, 6, decode3_to_8)
                .execute();
    }

    private Runnable readFailedCallback = new Runnable() {
        @Override
        public void run() {
            showReadFailed();
        }
    };

    private SolarTask.OnDataCallback decode3_to_8 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // Copying into the existing array, rather than assigning a new one, keeps the object
            // the adapter received at construction up to date before decode and redraw.
            System.arraycopy(data, 0, mData3_to_8, 0, mData3_to_8.length);
            mAdapter.decode();
            mAdapter.notifyDataSetChanged();
        }
    };

    private void showReadFailed() {
        snackbar.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        } else if (itemId == R.id.item_refresh) {
            setupData();
        }

        return super.onOptionsItemSelected(item);
    }
}
