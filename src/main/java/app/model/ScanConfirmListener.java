package app.model;

import android.view.View;

import com.example.sovran.ui.account.ScanActivity;

import dialog.MessageDialog;

/**
 * Dismisses the message dialog and drops the loading views.
 */
public final class ScanConfirmListener implements View.OnClickListener {
   public final ScanActivity activity;
   public final MessageDialog dialog;
   public final boolean confirmed;

   public ScanConfirmListener(ScanActivity activity, MessageDialog dialog) {
      this.activity = activity;
      this.dialog = dialog;
      this.confirmed = false;
   }

   @Override
   public final void onClick(View view) {
      this.dialog.dismiss();
      ScanActivity activity = this.activity;
      activity.hideLoading();
      // confirmed is fixed to false, so the scan is not started again here.
      if (this.confirmed) {
         activity.startScan();
      }

   }
}
