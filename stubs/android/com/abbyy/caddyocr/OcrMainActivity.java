/*
 * Stand-in for the ABBYY OCR module's main screen: the text recognition engine is not part of this
 * build, so the screen only says so.
 */
package com.abbyy.caddyocr;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class OcrMainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("OCR stand-in: text recognition is not available in this build.");
        setContentView(text);
    }
}
