/*
 * Title-less dialog that shows the pin layout and dismisses itself when the view with the cancel
 * id is tapped.
 */
package app.model;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.sovran.sov.R;

public final class PinDialog extends Dialog implements View.OnClickListener {
   public PinDialog(Activity activity) {
      super(activity);
   }

   @Override
   public final void onClick(View view) {
      this.dismiss();
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // requestWindowFeature has to run before setContentView; Android throws if a window feature
      // is requested after content is set.
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      this.setContentView(R.layout.pin);
      ((TextView)this.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            PinDialog.this.dismiss();
         }
      });
   }
}
