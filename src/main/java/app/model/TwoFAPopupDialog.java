/*
 * Dialog without a title bar that shows the twofa_popup layout; its onClick closes it.
 */
package app.model;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.sovran.sov.R;

public final class TwoFAPopupDialog extends Dialog implements View.OnClickListener {
   public TwoFAPopupDialog(Activity activity) {
      super(activity);
   }

   @Override
   public final void onClick(View view) {
      // Any view that registers this dialog as its click listener closes the dialog, whichever
      // view is tapped.
      this.dismiss();
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      // setContentView follows requestWindowFeature, because Android rejects feature requests made
      // after content is set.
      this.setContentView(R.layout.twofa_popup);
   }
}
