package app.model;

import android.view.View;
import android.widget.AdapterView;

import com.sovran.sov.R;

/**
 * A tap on a contact row opens the scanner for that contact, as a tap on its name does.
 */
public final class ItemClickListener implements AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Every row layout must contain a contactGood view, or findViewById returns null here.
        view.findViewById(R.id.contactGood).performClick();
    }
}
