// Stand-in for the Megvii liveness library's CollectionLivenessActivity, the face collection screen (the Megvii face SDK,
// its licence and its camera engine are not served): without a licence no face can be checked, so the
// screen closes at once with RESULT_CANCELED and no face data; the face gate stays closed.
package com.megvii.livenesslib;

import android.app.Activity;
import android.os.Bundle;

public class CollectionLivenessActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
