/*
 * Lists the indexes passed in the "index_list" extra in a vertical RecyclerView, through
 * IndexSelectionAdapter. A pick arrives through openSelectedIndex, which returns "selected_index"
 * with result code 5 and closes the screen. The toolbar's up button goes through back handling,
 * which returns without a selection.
 */
package com.telbeza.lonestar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telbeza.lonestar.R;
import com.telbeza.lonestar.adapters.IndexSelectionAdapter;
import com.telbeza.lonestar.databinding.ActivitySelectIndexBinding;
import com.telbeza.lonestar.util.InsetUtils;

import java.util.ArrayList;

//Activity to pick an index from a list
public class SelectIndexActivity extends BaseActivity {
    private static final String TAG = SelectIndexActivity.class.getSimpleName();
    private Toolbar mToolbar;
    private RecyclerView mIndexSelectionView;
    private ActivitySelectIndexBinding binding;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySelectIndexBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        Log.i(TAG, "SelectIndexActivity Launched");
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        InsetUtils.applySystemAndImeInsets(binding.getRoot());
        ViewCompat.requestApplyInsets(binding.getRoot());
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mToolbar = binding.toolbar.universalToolbar;
        mToolbar.setTitle(getResources().getString(R.string.select_index));
        setupToolBar();
        setIndexSelectionDisplay();
    }

    //set up view containing list of indexes
    private void setIndexSelectionDisplay() {
        Log.i(TAG, "setIndexSelectionDisplay");
        // Raw ArrayList from the intent; it is null when the extra is absent.
        ArrayList indexList = getIntent().getParcelableArrayListExtra("index_list");
        mIndexSelectionView = binding.indexListRecyclerView;
        // The fixed-size flag tells the RecyclerView that item changes do not change its own size.
        mIndexSelectionView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        mIndexSelectionView.setLayoutManager(layoutManager);
        IndexSelectionAdapter indexSelectionAdapter = new IndexSelectionAdapter(this, this, indexList);
        mIndexSelectionView.setAdapter(indexSelectionAdapter);
    }

    /**
     * Returns the chosen index to the calling activity and closes this screen.
     *
     * @param selectedIndex the index picked by the user
     */
    public void openSelectedIndex(String selectedIndex) {
        Log.i(TAG, "openSelectedIndex");

        Intent intent = new Intent();
        intent.putExtra("selected_index", selectedIndex);
        // Result code 5 is used instead of RESULT_OK, so the caller must compare against 5 to read
        // "selected_index".
        setResult(5, intent);
        finish();
    }

    /**
     * setUp the toolbar according to the screen theme
     */
    private void setupToolBar() {
        // The toolbar must be installed as the support action bar before getSupportActionBar can
        // return it for the up-button setup.
        setSupportActionBar(mToolbar);
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.Gray50));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up behaves exactly like back, so leaving this way returns no "selected_index".
            case android.R.id.home:
                // toolbar up button pressed
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
