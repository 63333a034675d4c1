package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.sovran.sov.R;

/**
 * Title, message and two buttons. The texts are set on the fields before show(); an empty
 * button text leaves it to the caller to hide that button.
 */
public class MessageDialog extends Dialog {

    /**
     * onCreate reads these only once, so changes made after the first show() do not appear.
     */
    public String title = "";
    public String message = "";
    public String yesText = "";
    public String noText = "";

    public MessageDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.message_dialog);
        ((TextView) findViewById(R.id.title)).setText(title);
        ((TextView) findViewById(R.id.message)).setText(message);
        ((Button) findViewById(R.id.btn_yes)).setText(yesText);
        ((Button) findViewById(R.id.btn_no)).setText(noText);
    }
}
