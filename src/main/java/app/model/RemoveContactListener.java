package app.model;

import android.view.View;

import com.example.sovran.ui.account.Send;

import app.net.RequestTask;
import dialog.MessageDialog;
import request.RequestBuilder;

/**
 * Confirms the removal of a contact: removes it at the server, whose reply reloads the list.
 */
public final class RemoveContactListener implements View.OnClickListener {

    public final Send sendScreen;
    public final MessageDialog dialog;
    public final String contactId;
    public final Boolean finishOnClose;

    public RemoveContactListener(final Send sendScreen, final MessageDialog dialog, final String contactId, final Boolean finishOnClose) {
        this.sendScreen = sendScreen;
        this.dialog = dialog;
        this.contactId = contactId;
        this.finishOnClose = finishOnClose;
    }

    @Override
    public void onClick(final View view) {
        final Send send = sendScreen;
        dialog.dismiss();
        // The screen is marked busy, and the overlay and loading bar are shown, before the request
        // goes out.
        send.busy = true;
        send.scanLocked = true;
        send.overlayButton.setVisibility(View.VISIBLE);
        send.loadingBar.setVisibility(View.VISIBLE);
        // Fields are account id, credential and contact id, separated by '|', in that order.
        RequestBuilder.command = "del_contact|" + send.account.userId + "|" + send.account.ledgerId + "|" + contactId;
        new RequestTask(6, send).execute(RequestBuilder.build());
        // With finishOnClose the screen closes at once; the request already sent still has send as
        // its target.
        if (finishOnClose) {
            send.finish();
        }
    }
}
