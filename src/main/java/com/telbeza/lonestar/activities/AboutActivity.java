/*
 * Builds the About screen from resources and stored files. onCreate inflates the binding and turns
 * on edge-to-edge drawing, then initViews fills the views before setButtonActions wires the taps.
 * initViews asks getAboutFilePath for a path and checks that the file exists, then shows either
 * the edition's own HTML about page or the default block. The licence tap opens the stored
 * agreement or starts its download, and the log tap reads the log file into a share intent.
 */
package com.telbeza.lonestar.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;

import com.telbeza.lonestar.R;
import com.telbeza.lonestar.StandaloneApplication;
import com.telbeza.lonestar.databinding.ActivityAboutBinding;
import com.telbeza.lonestar.logger.FileLogger;
import com.telbeza.lonestar.managers.DataManager;
import com.telbeza.lonestar.repository.utils.FileUtils;
import com.telbeza.lonestar.repository.utils.TitleSchemaHelper;
import com.telbeza.lonestar.util.InsetUtils;
import com.telbeza.lonestar.util.PrefUtils;

import java.io.File;

/**
 * The About screen (activity_about). It shows the title logo, the app name and version and the
 * authors/editor line. When the downloaded edition carries its own about page
 * (<store>/<productKey>.<edition>/about/about.html) that page is shown in the web view, otherwise
 * the default block is. The licence link opens the stored licence agreement, and the optional
 * share-logs link sends the app's log file as text.
 */
public class AboutActivity extends BaseActivity {

    private ActivityAboutBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityAboutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Content is laid out under the system bars from here on, and requestApplyInsets asks for
        // a new insets pass now so the root receives the current insets after this switch.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        InsetUtils.applySystemAndImeInsets(binding.getRoot());
        ViewCompat.requestApplyInsets(binding.getRoot());
        initViews();
        setButtonActions();
    }

    private void initViews() {
        binding.imgTitleLogo.setImageResource(R.drawable.home_logo);
        binding.txtAppName.setText(getResources().getString(R.string.longName));
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            binding.txtVersion.setText(getResources().getString(R.string.about_version) + " " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // When this package cannot be looked up, the version text keeps whatever the layout
            // has and the exception is only written to the file log.
            FileLogger.log(StandaloneApplication.getAppContext(), e.toString());
        }

        // Same rule as the home screen's info popup: listed titles show the editor text alone.
        if (getResources().getString(R.string.product_list_no_author).contains(getResources().getString(R.string.product_key_name))) {
            // contains is a plain substring test on the two resource strings, so the editor text
            // is shown alone whenever the product key occurs anywhere in the no-author list text.
            binding.txtPublisherEditor.setText(getResources().getString(R.string.editor));
        } else {
            binding.txtPublisherEditor.setText(getResources().getString(R.string.label_authors) + " " + getResources().getString(R.string.editor));
        }

        String aboutFile = getAboutFilePath();
        // A null path means no title is loaded. A path whose file is missing means the edition has
        // no about page downloaded, and both fall back to the default block.
        if (aboutFile != null && FileUtils.checkIfExist(aboutFile)) {
            // Turns on file access in the WebView settings so the view may load the local about
            // page.
            binding.aboutView.getSettings().setAllowFileAccess(true);
            binding.aboutView.loadUrl(TitleSchemaHelper.LOCATION_FILE + aboutFile);
            binding.aboutView.setVisibility(View.VISIBLE);
            // After either branch exactly one of the web view and the default block is visible.
            binding.defaultAboutLayout.setVisibility(View.GONE);
        } else {
            binding.aboutView.setVisibility(View.GONE);
            binding.defaultAboutLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The edition folder is found as AppUtils.checkIfIndexListExists finds it: the purchased
     * edition for purchasers, the title's sample otherwise. Null while no title is loaded.
     */
    private String getAboutFilePath() {
        // The sample name comes from BaseActivity.title, so without a title there is no edition
        // folder to look in.
        if (BaseActivity.title == null)
            return null;
        String productKey = getResources().getString(R.string.product_key_name);
        boolean isPurchased = DataManager.getInstance(this).isPurchasedUser();
        // The folder name is the product key, a dot, then the purchased edition or the sample, so
        // a purchaser and a sample reader look in different folders. The store root also depends
        // on isPurchased.
        String edition = productKey + "." + (isPurchased ? PrefUtils.getPurchasedEdition() : BaseActivity.title.getSample());
        return TitleSchemaHelper.getTitleStorePath(this, PrefUtils.getSkyscapeCustomerId(), isPurchased) + File.separator + edition
                + File.separator + TitleSchemaHelper.LOCATION_ABOUT + File.separator + TitleSchemaHelper.ABOUT_FILE;
    }

    private void setButtonActions() {
        binding.btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        binding.txtViewLicense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The licence sits beside the title manifest rather than in an edition folder, so
                // its path does not depend on the purchase state.
                String licensePath = TitleSchemaHelper.getTitleManifestStorePath(getApplicationContext()) + File.separator
                        + TitleSchemaHelper.LICENSE_AGREEMENT_FILE;
                if (FileUtils.checkIfExist(licensePath)) {
                    openWebViewActivity(TitleSchemaHelper.LOCATION_FILE + licensePath, true, false);
                } else {
                    // Fetched in the background; the next tap opens it.
                    downloadLicenseFile();
                    Toast.makeText(AboutActivity.this, getResources().getString(R.string.msg_license_not_available), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // View binding makes this field nullable when only some layout variants contain the view,
        // so the share-logs link is wired only where it is shown.
        if (binding.shareLogs != null) {
            binding.shareLogs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareLogs();
                }
            });
        }
    }

    private void shareLogs() {
        File logFile = new File(getExternalFilesDir(null), "app_logs.txt");
        // A missing or unreadable file still opens the chooser and shares empty text.
        String logs = "";
        try {
            if (logFile.exists())
                logs = FileUtils.readFile(this, logFile.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // Sent as plain text with the short app name as the subject, and the chooser lets the user
        // pick the receiving app each time.
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.shortName));
        shareIntent.putExtra(Intent.EXTRA_TEXT, logs);
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_via)));
    }
}
