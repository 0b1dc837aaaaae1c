package weaver.fw.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import weaver.fw.com.weaverlibrary.R;

@RunWith(RobolectricTestRunner.class)
public class NFCActivityTest {

    @Test
    public void scannedTagIsHandedBackToTheCaller() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ActivityController<NFCActivity> controller = Robolectric.buildActivity(NFCActivity.class).setup();
        NFCActivity activity = controller.get();

        Intent plain = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED);
        controller.newIntent(plain);
        assertTrue(!activity.isFinishing());

        NdefMessage message = new NdefMessage(new NdefRecord[]{NdefRecord.createMime("text/plain", "seal-42".getBytes())});
        Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED);
        tag.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{message});
        controller.newIntent(tag);

        assertTrue(activity.isFinishing());
        assertTrue(((TextView) activity.findViewById(R.id.tv_show_nfc)).getText().toString().endsWith("seal-42"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("seal-42", shadowOf(activity).getResultIntent().getStringExtra("nfc_payload"));
    }
}
