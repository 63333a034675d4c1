/*
 * List adapter that turns each map in items into a row inflated from the transactions_list layout,
 * reusing convertView when one is offered. Row text comes from fixed map keys. The trans_type
 * value picks a green RECEIVED or red SENT label, and positions serve as both item and id.
 */
package app.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.sovran.ui.account.Pay;
import com.sovran.sov.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class TransactionsAdapter extends BaseAdapter {
   /**
    * Each adapter inflates its rows with the context of the screen that created it.
    */
   public LayoutInflater inflater = null;
   public final String amountKey = "amount";
   public final String coinKey = "coin";
   public final String dateKey = "date";
   public final String fiatAmountKey = "fiat_amount";
   public final String fiatKey = "fiat";
   public final String idKey = "id";
   /**
    * Not assigned in this class; it must be set before the list calls getCount or getView, or
    * those throw NullPointerException.
    */
   public ArrayList<HashMap<String, String>> items;
   public final String typeKey = "trans_type";
   public final String userKey = "user";

   /**
    * The inflater comes from the Pay activity passed in.
    */
   public TransactionsAdapter(Pay pay) {
      inflater = (LayoutInflater)pay.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
   }

   @Override
   public final int getCount() {
      return this.items.size();
   }

   @Override
   public final Object getItem(int position) {
      // Returns the position itself, not the row map, so callers of getItem get an Integer.
      return position;
   }

   @Override
   public final long getItemId(int position) {
      return (long)position;
   }

   @Override
   @SuppressLint({"ResourceAsColor"})
   public final View getView(int position, View convertView, ViewGroup parent) {
      View view = convertView;
      // A recycled row is reused as is; every text and the type color are set again below, so no
      // stale values from the earlier row survive.
      if (convertView == null) {
         // A null parent means the layout's root layout parameters are not applied at inflation;
         // the ListView assigns parameters when it adds the row.
         view = inflater.inflate(R.layout.transactions_list, (ViewGroup)null);
      }

      TextView idText = (TextView)view.findViewById(R.id.idTxt);
      TextView dateText = (TextView)view.findViewById(R.id.dateTrans);
      TextView typeText = (TextView)view.findViewById(R.id.typeTrans);
      TextView userText = (TextView)view.findViewById(R.id.userTrans);
      TextView coinText = (TextView)view.findViewById(R.id.coinTrans);
      TextView amountText = (TextView)view.findViewById(R.id.amtTrans);
      TextView fiatText = (TextView)view.findViewById(R.id.fiatTrans);
      TextView fiatAmountText = (TextView)view.findViewById(R.id.fiatTrans);
      new HashMap();
      HashMap row = (HashMap)this.items.get(position);
      idText.setText((CharSequence)row.get(this.idKey));
      dateText.setText((CharSequence)row.get(this.dateKey));
      String typeLabel;
      // Only the exact string "DEPOSIT" counts as received; any other value shows as SENT. A
      // missing trans_type makes equals run on null and throw NullPointerException.
      if (((String)row.get(this.typeKey)).equals("DEPOSIT")) {
         typeText.setTextColor(Color.parseColor("#11FF11"));
         typeLabel = "RECEIVED";
      } else {
         typeText.setTextColor(Color.parseColor("#FF1111"));
         typeLabel = "SENT";
      }

      typeText.setText(typeLabel);
      userText.setText((CharSequence)row.get(this.userKey));
      coinText.setText((CharSequence)row.get(this.coinKey));
      amountText.setText((CharSequence)row.get(this.amountKey));
      fiatText.setText((CharSequence)row.get(this.fiatKey));
      fiatAmountText.setText((CharSequence)row.get(this.fiatAmountKey));
      return view;
   }
}
