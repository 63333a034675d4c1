package com.example.sovran.ui.account.settings;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sovran.sov.R;

import request.RequestBuilder;

import dialog.MessageDialog;

import app.model.DialogFinishListener;

import app.net.RequestTask;
import app.net.ResponseParser;

/**
 * Edits one setting chosen by the "TYPE" extra, and shows the balance behind the same tap-to-show
 * toggle as the wallet.
 */
public class EditSettings extends AppCompatActivity implements View.OnTouchListener, ResponseParser {
    public static final int noValue = 0;

    public TextView balanceToggleLabel = null;
    public TextView balanceActualView = null;
    public TextView balanceFakeView = null;

    public String userId= "";
    public String password = "";
    public String allSettings = "";
    public String settingType = "";
    public TextView settingLabel1 = null;
    public TextView settingLabel2 = null;

    @Override
    public final void parseResponse(String response) {
        String displayText = "";
        // A reply containing "|" counts as success, and its first field is the balance text. Any
        // other reply shows a dialog with only an OK button.
        if (response.indexOf("|") > -1) {
            String[] responseData = response.split("\\|");
            displayText = responseData[0];
            balanceActualView.setText(displayText);
        } else {
            Boolean isSuccess = false;
            MessageDialog dialog = new MessageDialog(EditSettings.this);
            displayText = "Could not retrieve balance.";
            dialog.noText = "";
            dialog.yesText = "OK";
            dialog.title = "Error";
            dialog.message = displayText;
            dialog.show();

            Button yesButton = (Button) dialog.findViewById(R.id.btn_yes);
            yesButton.setOnClickListener(new DialogFinishListener(this, dialog, isSuccess));

            Button noButton = (Button) dialog.findViewById(R.id.btn_no);
            noButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editsettings);

        getSupportActionBar().hide();

        userId = this.getIntent().getStringExtra("UID");
        password = this.getIntent().getStringExtra("P");
        allSettings = this.getIntent().getStringExtra("ALL");
        settingType = this.getIntent().getStringExtra("TYPE");

        balanceActualView = (TextView) findViewById(R.id.txtBalanceActual);
        balanceFakeView = (TextView) findViewById(R.id.txtBalanceFake);

        balanceToggleLabel = (TextView) findViewById(R.id.txtHideShow);
        balanceToggleLabel.setText("tap to show");
        balanceToggleLabel.setOnTouchListener(this);
        balanceActualView.setOnTouchListener(this);

        balanceActualView.setVisibility(View.INVISIBLE);

        balanceFakeView = (TextView) findViewById(R.id.txtBalanceFake);
        balanceFakeView.setVisibility(View.VISIBLE);
        balanceFakeView.setOnTouchListener(this);

        settingLabel1 = (TextView) findViewById(R.id.tvSetting1);
        settingLabel2 = (TextView) findViewById(R.id.tvSetting2);

        EditText et1 = (EditText) findViewById(R.id.etSetting1);
        EditText et2 = (EditText) findViewById(R.id.etSetting2);

        // A switch on a null String throws NullPointerException, so the "TYPE" extra must be
        // present. Unknown types leave both labels blank.
        switch(settingType)
        {
            case "residential":
                settingLabel1.setText("Residential Address");
                settingLabel2.setText("Confirm Residential Address");
                break;
            default:
                settingLabel1.setText("");
                settingLabel2.setText("");
        }

        final ImageButton back = (ImageButton) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                finish();
            }
        });

        // This request uses the "UID" and "P" extras. The code below replaces userId and password
        // from the "ALL" string only after this point.
        RequestBuilder.command = "bal|" + userId + "|" + password;
        String rpc = RequestBuilder.build();
        RequestTask task = new RequestTask(3, this);
        task.execute(new String[]{rpc});

        Bundle bundle = this.getIntent().getExtras();
        String userInfoStr = bundle.getString("ALL");
        allSettings = userInfoStr;
        // String.split drops trailing empty fields, so empty trailing values lower the count. The
        // fields are read up to index 6, so "ALL" must split into exactly 5 fields or at least 7.
        // Six fields throw ArrayIndexOutOfBoundsException.
        String[] userApp = allSettings.split("\\|");
        // Five fields means the credentials are missing, so they are appended.
        if (userApp.length == 5) {
            // For example, "e|u|n|x|y" becomes seven fields: index 5 holds the "UID" extra and
            // index 6 holds the "P" extra.
            allSettings += "|" + userId + "|" + password;
            userApp = allSettings.split("\\|");
        }
        String uid = userApp[1];
        String email = userApp[0];
        String phone = userApp[6];
        String firstName = userApp[2];
        // From here on, userId and password come from fields 3 and 4 of "ALL", not from the
        // extras.
        userId = userApp[3];
        password = userApp[4];

    }

    /**
     * Same toggle as the wallet screen, without a fiat line. It also consumes every touch event.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (balanceActualView.getVisibility() == View.INVISIBLE) {
                balanceActualView.setVisibility(View.VISIBLE);
                balanceToggleLabel.setText("tap to hide");
                balanceFakeView.setVisibility(View.INVISIBLE);
            } else {
                balanceActualView.setVisibility(View.INVISIBLE);
                balanceFakeView.setVisibility(View.VISIBLE);
                balanceToggleLabel.setText("tap to show");
            }
        }
        return true;
    }
}
