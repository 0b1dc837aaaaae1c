/*
 * Waits for an NFC tag while in the foreground and shows the payload of the first record of the
 * first NDEF message. It returns that payload to the caller under the extra "nfc_payload" with
 * RESULT_OK, then finishes. onResume and onPause enable and disable foreground dispatch through
 * static members of NfcUtils, so tags arrive in onNewIntent. onNewIntent passes the intent through
 * resolveIntent to setNFCMsgView. The upload button returns whatever payload is currently held.
 */
package weaver.fw.com;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevel.platform.util.LogUtils;

import weaver.fw.com.util.NfcUtils;
import weaver.fw.com.weaverlibrary.R;

public class NFCActivity extends Activity implements View.OnClickListener{
    private TextView tvNFCMessage;
    private NfcAdapter mNfcAdapter;
    private PendingIntent mPendingIntent;
    /**
     * Created in onCreate. The dispatch calls use static members of NfcUtils, not this instance.
     */
    NfcUtils nfcUtils;
    /**
     * Holds the last payload read; it stays null until a tag is processed.
     */
    String NFC_INFO;
    private Button btn_upload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfc);
        nfcUtils = new NfcUtils(this);
        btn_upload = (Button)findViewById(R.id.btn_upload);
        tvNFCMessage = (TextView)findViewById(R.id.tv_show_nfc);

        btn_upload.setOnClickListener(this);
    }
    //处理NFC有关业务
    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD_MR1)
    @Override
    protected void onResume() {
        super.onResume();
        // Foreground dispatch routes matching tag intents to this activity while it is resumed. It
        // is paired with the disable in onPause because Android requires dispatch to be turned off
        // before the activity pauses.
        NfcUtils.mNfcAdapter.enableForegroundDispatch(this, NfcUtils.mPendingIntent,NfcUtils. mIntentFilter,NfcUtils. mTechList);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //取消监听
        NfcUtils.mNfcAdapter.disableForegroundDispatch(this);
    }

    /**
     * 接收刷卡之后回传，供客户端程序读取nfc标签信息
     * @param intent
     */
    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Any failure while reading a tag is only logged, and the screen stays open.
        try {
            resolveIntent(intent);
        } catch (Exception e) {
            LogUtils.showErrorLog("nfc",e.getMessage());
            e.printStackTrace();
        }

    }

    private void resolveIntent(Intent intent) {
        try{
            NdefMessage[] ndefMsg = NfcUtils.getNdefMsg(intent);
            // A null result only shows a toast, and the activity keeps waiting for another tag.
            if (ndefMsg == null) {
                Toast.makeText(this, "非NFC启动", Toast.LENGTH_SHORT).show();
            } else {
                setNFCMsgView(ndefMsg);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * 先解析NDEF消息，如果存在消息则将其封为一个Intent给外部借口调用。
     * @param msgs
     */
    @SuppressLint("SetTextI18n")
    private void setNFCMsgView(NdefMessage[] msgs) {
        if (msgs == null || msgs.length == 0) return;

        // Only the first record of the first message is read. Its raw payload bytes become a
        // string in the platform default charset, without parsing the record type.
        NdefRecord[] records = msgs[0].getRecords();
        NFC_INFO = new String(records[0].getPayload());
        tvNFCMessage.setText("已读取NFC Payload:\n" + NFC_INFO);
        Intent intent = new Intent();
        intent.putExtra("nfc_payload",NFC_INFO);
        // The result is set before finish so that the caller's onActivityResult receives the
        // payload.
        setResult(RESULT_OK,intent);
        Toast.makeText(this,"标签信息已上传",Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * For tag or NDEF discovery intents, returns the attached messages. When none are attached, it
     * returns one message holding a single TNF_UNKNOWN record with empty type, id and payload. Any
     * other action is logged, the activity finishes and null is returned.
     */
    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    NdefMessage[] getNdefMessages(Intent intent) {

        NdefMessage[] msgs = null;
        String action = intent.getAction();
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            if (rawMsgs != null) {
                msgs = new NdefMessage[rawMsgs.length];
                for (int i = 0; i < rawMsgs.length; i++) {
                    msgs[i] = (NdefMessage) rawMsgs[i];
                }
            } else {
                byte[] empty = new byte[0];
                NdefRecord record = new NdefRecord(NdefRecord.TNF_UNKNOWN, empty, empty, empty);
                NdefMessage msg = new NdefMessage(new NdefRecord[] { record
                });
                msgs = new NdefMessage[] { msg
                };
            }
        } else {
            Log.d("nfc", "Unknown intent.");
            finish();
        }
        return msgs;
    }

    /**
     * 显示消息中第一条记录的内容
     *
     * @param msg
     */
    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    private void promptForContent(NdefMessage msg) {
        String body = new String(msg.getRecords()[0].getPayload());
        tvNFCMessage.setText(body);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_upload) {
            Intent intent = new Intent();
            // If no tag has been read yet, the extra is null but the result is still RESULT_OK.
            intent.putExtra("nfc_payload",NFC_INFO);
            setResult(RESULT_OK,intent);
            Toast.makeText(this,"标签信息已上传",Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
