package app.model;

import android.view.View;
import android.widget.EditText;

import com.example.sovran.ui.account.SovnetMain;
import com.sovran.sov.R;

import app.net.ActionTask;
import request.RequestBuilder;

public final class PayClickListener implements View.OnClickListener {

    public final SovnetMain mainActivity;

    public PayClickListener(final SovnetMain mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(final View view) {
        final SovnetMain main = mainActivity;
        final String contact = ((EditText) main.findViewById(R.id.prompt_contact)).getText().toString().trim();
        main.showOverlay();
        // RequestBuilder.command is static and is read by build() on the next line; the reply goes
        // to the main screen's onResult.
        RequestBuilder.command = "lookup|" + contact;
        new ActionTask(main, 1).execute(RequestBuilder.build());
    }
}
