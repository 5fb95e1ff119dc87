/*
 * Shows a full-screen image loaded from a file path passed in the intent. After a duration from
 * the intent, 1500 ms by default, it brings HomeActivity to the front and finishes. The timer is
 * posted in onStart and removed in onStop. A back press performs the same navigation at once.
 */
package com.telbeza.lonestar.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;

import com.telbeza.lonestar.databinding.DialogFragmentVoucherSplashBinding;
import com.telbeza.lonestar.util.InsetUtils;

import java.io.File;

public class VoucherSplashActivity extends BaseActivity {

  private DialogFragmentVoucherSplashBinding binding;
  private String mSplashImageFullPath;
  private long mSplashDuration;
  private Handler mHandler;
  private Runnable mRunnable;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mHandler = new Handler();
    binding = DialogFragmentVoucherSplashBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());

    // Enable edge-to-edge and apply insets
    WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
    InsetUtils.applySystemAndImeInsets(binding.getRoot());
    ViewCompat.requestApplyInsets(binding.getRoot());

    // Full screen
    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    // The "splash_image" extra must be present, because the File constructor below rejects a null
    // path.
    mSplashImageFullPath = getIntent().getStringExtra("splash_image");
    mSplashDuration = getIntent().getLongExtra("splash_duration", 1500);

    ImageView voucherSplashImage = binding.voucherSplash;
    File voucherSplashImageFile = new File(mSplashImageFullPath);
    // If the file is missing, the image stays empty, but the timer still navigates to home.
    if (voucherSplashImageFile.exists()) {
      Bitmap bitmap = BitmapFactory.decodeFile(mSplashImageFullPath);
      voucherSplashImage.setImageBitmap(bitmap);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    mRunnable = new Runnable() {
      @Override
      public void run() {
        Intent intent = new Intent(VoucherSplashActivity.this, HomeActivity.class);
        // REORDER_TO_FRONT brings an existing HomeActivity forward instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityIfNeeded(intent, 0);
        VoucherSplashActivity.this.finish();
      }
    };
    mHandler.postDelayed(mRunnable, mSplashDuration);
  }

  /**
   * The timer posted in onStart is cancelled here, so a later onStart posts the only one.
   */
  @Override
  protected void onStop() {
    super.onStop();
    mHandler.removeCallbacks(mRunnable);
  }

  @Override
  public void onBackPressed() {
    Intent intent = new Intent(VoucherSplashActivity.this, HomeActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    startActivityIfNeeded(intent, 0);
    super.onBackPressed();
    // The pending timer is removed so it does not start HomeActivity a second time.
    if (mHandler != null) mHandler.removeCallbacks(mRunnable);
  }
}
