/*
 * Barcode scanning screen that keeps the library's CaptureActivity behaviour unchanged.
 */
package com.example.sovran.ui.account;

import com.journeyapps.barcodescanner.CaptureActivity;

public class CaptureAct extends CaptureActivity {

}
