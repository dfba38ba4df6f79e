/*
 * Hosts a browser-based game full screen. onCreate builds a WebView with JavaScript on, loads the
 * URL from the "url" extra and optionally sets orientation from the "orientation" extra. The
 * WebView is paused and resumed with the activity, then detached and destroyed in onDestroy. Back
 * must be pressed twice within three seconds to leave.
 */
package com.ralbetix.gamelauncher.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ralbetix.gamelauncher.R;

public class MiniGameActivity extends AppCompatActivity {
   private FrameLayout gameContainer;
   /**
    * True during the three seconds after a first back press.
    */
   private boolean exitPending;
   private WebView webView;

   public MiniGameActivity() {
      this.exitPending = false;
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   public void onBackPressed() {
      // Worked case: a press at 0 s shows the toast and arms the flag. A second press at 2 s
      // finishes the activity, while one at 4 s only shows the toast again, because the timer
      // cleared the flag at 3 s.
      if (!this.exitPending) {
         this.exitPending = true;
         Toast.makeText(this, "Press again to exit game", Toast.LENGTH_SHORT).show();
         new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
               MiniGameActivity.this.exitPending = false;
            }
         }, 3000L);
      } else {
         super.onBackPressed();
      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_mini_game);
      // Keeps the screen on and hides the status bar, for uninterrupted play.
      this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      // The orientation is applied only when the extra is present, so the portrait default is
      // never used.
      if (this.getIntent().getIntExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
         this.setRequestedOrientation(this.getIntent().getIntExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
      }

      this.gameContainer = this.findViewById(R.id.web_container);
      // The WebView is built in code from the application context and added to the layout's
      // container rather than inflated.
      this.webView = new WebView(this.getApplicationContext());
      this.gameContainer.addView(this.webView);
      // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
      // another app.
      this.webView.setWebViewClient(new WebViewClient());
      this.webView.getSettings().setJavaScriptEnabled(true);
      this.webView.loadUrl(this.getIntent().getStringExtra("url"));
   }

   @Override
   protected void onDestroy() {
      // The WebView is detached from its container before destroy, the teardown order WebView
      // expects.
      this.gameContainer.removeAllViews();
      this.webView.destroy();
      super.onDestroy();
   }

   @Override
   protected void onPause() {
      // Pausing the WebView with the activity suspends its processing while the game is in the
      // background.
      this.webView.onPause();
      super.onPause();
   }

   @Override
   protected void onResume() {
      super.onResume();
      this.webView.onResume();
   }
}
