/*
 * An activity started with an intent extra holding a product index. It launches that purchase
 * through the plugin's GoogleInapp instance and closes once the matching billing result arrives.
 */
package com.evvolia.unityinappplugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class InappWrapper extends Activity {

    final private String TAG = "InappWrapper";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            Intent i = getIntent();
            // -1 marks a missing extra, so only non-negative indices reach purchase.
            int index = i.getIntExtra("com.evvolia.INAPP_INDEX", -1);
            if (index >= 0) {
                if (InappPlugin.getInstance()._inapp != null)
                    InappPlugin.getInstance()._inapp.purchase(this, index);
            } else {
                Log.e(TAG, "inappWrapper onCreate: can not get Inapp Index");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If launching throws, no billing result will come, so the activity closes here.
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results carrying GoogleInapp.REQUEST_CODE are forwarded, and only these close the
        // activity.
        if (requestCode == GoogleInapp.REQUEST_CODE) {
            if (InappPlugin.getInstance()._inapp != null)
                InappPlugin.getInstance()._inapp.onActivityResult(requestCode, resultCode, data);
            finish();
        }

    }

}
