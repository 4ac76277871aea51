/*
 * Shows the legal disclaimer with the action bar hidden and portrait locked when the portrait_only
 * resource is true. OK adds a dummy patient, stores acceptance, loads favourites, then opens
 * HomeScreen forwarding the incoming FromActivity value (0 if absent) and finishes.
 */
package com.selterel;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.melvania.sharedpreference.AppSettingPreferences;
import com.melvania.utility.Helper;
import com.selterel.utils.Utils;

public class LegalDesclaimer extends ActionBarActivity {
    private Context mContext;
    int fromActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_pms_legal_desclaimer);

        Intent intent = getIntent();
        // Kept in a field so the click listener can forward it to HomeScreen.
        fromActivity = intent.getIntExtra("FromActivity", 0);


        mContext = this;

         getSupportActionBar().hide();
        Log.e("declaimer", "in legalDeclamer ");
        Button ok = (Button) findViewById(R.id.ok);

        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // These setup steps run before HomeScreen starts, so it opens with the dummy
                // patient, acceptance flag and favourites in place.
                Helper.addDummyPatient(mContext);
                new AppSettingPreferences(mContext).setCaddyDesclaimer(true);
                Utils.getFav(mContext.getApplicationContext());
                Intent intent = new Intent(mContext, HomeScreen.class);
                intent.putExtra("FromActivity", fromActivity);
                startActivity(intent);
                // Finishing keeps the disclaimer off the back stack, so Back from HomeScreen does
                // not return here.
                finish();

            }
        });
}
}
