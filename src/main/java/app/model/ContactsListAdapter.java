package app.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.example.sovran.ui.account.Send;
import com.sovran.sov.R;

import java.util.ArrayList;
import java.util.HashMap;

import dialog.MessageDialog;

/**
 * List adapter over contact maps keyed "id", "name", "email" and "phone".
 */
public final class ContactsListAdapter extends BaseAdapter {

    /**
     * Static and replaced by every new adapter, so all instances share the last inflater.
     */
    public static LayoutInflater inflater = null;
    public final String idKey = "id";
    public final String nameKey = "name";
    public final String emailKey = "email";
    public final String phoneKey = "phone";
    /**
     * Must be set before the list asks for getCount(), or the call throws.
     */
    public ArrayList<HashMap<String, String>> contacts;
    public Send sendScreen = null;
    public TextView idText = null;
    public TextView nameText = null;
    /**
     * Asks for confirmation before removing the contact stored in the clicked button's ContactTag.
     */
    View.OnClickListener removeHandler = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            final ContactTag tag = (ContactTag) view.getTag();
            final String id = tag.id;
            final String nameLive = tag.name;
            final Send sender = sendScreen;
            // While scanLocked is set, the click is ignored and no dialog opens.
            if (sender.scanLocked == false) {
                final String message = "Please confirm Removal of " + nameLive.toString();
                final String title = "Remove Contact";
                final String primary = "Remove";
                final String cancel = "Cancel";
                final Boolean finishOnClose = false;
                final String contactId = id.toString();

                final MessageDialog alertDialogBuilder = new MessageDialog(sender);

                alertDialogBuilder.noText = cancel;
                alertDialogBuilder.yesText = primary;
                alertDialogBuilder.title = title;

                alertDialogBuilder.message = message;

                // The Yes/No listeners are attached after show(), and both buttons are looked up
                // on the shown dialog.
                alertDialogBuilder.show();

                ((Button) alertDialogBuilder.findViewById(R.id.btn_yes)).setOnClickListener(new RemoveContactListener(sender, alertDialogBuilder, contactId, finishOnClose));
                ((Button) alertDialogBuilder.findViewById(R.id.btn_no)).setOnClickListener(new ConfirmationDialogDismissListener(alertDialogBuilder));
            }
        }
    };
    /**
     * Opens the scanner for the tapped contact, splitting the stored name on single spaces.
     */
    private final View.OnClickListener scanHandle = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            final ContactTag tag = (ContactTag)view.getTag();
            final String targetName = tag.name;

            final String[] nameParts = targetName.split(" ");
            final int partCount = nameParts.length;

            final String id = tag.id;
            String firstName = "";
            String lastName = "";
            final Send sender = sendScreen;

            // split(" ") drops trailing empty parts. Only an all-space name like "  " gives 0
            // parts. An empty name gives 1 part, [""].
            switch (partCount) {
                case 0:
                    firstName = "";
                    lastName = "";
                    sender.openScanner(id, firstName, lastName);
                    break;
                case 1:

                    firstName = nameParts[0];
                    lastName = "";
                    sender.openScanner(id, firstName, lastName);

                    break;
                // Only the first two parts are used: "Ann Lee Smith" gives "Ann" and "Lee". "Ann
                // Lee", with a double space, gives "Ann" and an empty last name.
                default:

                    firstName = nameParts[0];
                    lastName = nameParts[1];

                    sender.openScanner(id, firstName, lastName);

                    break;
            }
        }
    };

    public ContactsListAdapter(final Send activity) {

        sendScreen = activity;
        inflater = (LayoutInflater) sendScreen.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Throws if contacts was never assigned.
        return contacts.size();
    }

    @Override
    public Object getItem(final int i) {
        // Returns the position itself, not the contact map.
        return i;
    }

    @Override
    public long getItemId(final int i) {
        return i;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(final int position, View oldView, final ViewGroup parent) {

        View newView;
        newView = oldView;
        final int partPos = position;

        if (newView == null) {
            newView = inflater.inflate(R.layout.contacts_list, null);
        }
        // These fields are overwritten for each bound row, so they hold whichever row was bound
        // last.
        idText = (TextView) newView.findViewById(R.id.idContact);

        nameText = (TextView) newView.findViewById(R.id.nameContact);
        final TextView phoneText = (TextView) newView.findViewById(R.id.phoneContact);
        final TextView emaiText = (TextView) newView.findViewById(R.id.emailContact);

        HashMap<String, String> contactsInfo = new HashMap<>();
        contactsInfo = contacts.get(partPos);

        // Setting all values in listview
        idText.setText(contactsInfo.get(idKey));
        nameText.setText(contactsInfo.get(nameKey));
        phoneText.setText(contactsInfo.get(phoneKey));
        emaiText.setText(contactsInfo.get(emailKey));

        final ImageButton removeButton = newView.findViewById(R.id.removeContact);

        final String idStore = contactsInfo.get(idKey);
        removeButton.setTag(idStore);
        final ContactTag contactDetails = new ContactTag();
        contactDetails.id = contactsInfo.get(idKey);
        contactDetails.name = contactsInfo.get(nameKey);

        // Replaces the id string set just above. removeHandler casts the tag to ContactTag, so
        // this tag must be the last one set.
        removeButton.setTag(contactDetails);
        removeButton.setOnClickListener(removeHandler);

        final ConstraintLayout menuButton = newView.findViewById(R.id.contactGood);

        // Both the row and the remove button carry the same ContactTag.
        menuButton.setTag(contactDetails);
        menuButton.setOnClickListener(scanHandle);

        return newView;
    }
}
