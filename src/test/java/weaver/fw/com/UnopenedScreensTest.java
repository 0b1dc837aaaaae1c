package weaver.fw.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.weaverlibrary.R;

/** Screens and actions nothing in the app opens or calls yet, started directly. */
@RunWith(RobolectricTestRunner.class)
public class UnopenedScreensTest {

    private static ViewPager pager(ArrayList<String> urls, String current) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicPagerActivity.class)
                .putStringArrayListExtra("urls", urls);
        if (current != null) {
            intent.putExtra("currenturl", current);
        }
        return (ViewPager) Robolectric.buildActivity(PicPagerActivity.class, intent).setup().get().findViewById(R.id.viewpager);
    }

    /** J27: the pager opens on the current picture, shows it, and paging moves on; without a current one it shows none. */
    @Test
    public void galleryOpensOnTheCurrentPictureAndPages() throws Exception {
        ArrayList<String> urls = new ArrayList<>();
        urls.add(ResultScreens.picture("red.png", Color.RED).getAbsolutePath());
        urls.add(ResultScreens.picture("green.png", Color.GREEN).getAbsolutePath());
        urls.add(ResultScreens.picture("blue.png", Color.BLUE).getAbsolutePath());
        ViewPager pager = pager(urls, urls.get(1));
        LoggedIn.waitFor(() -> pager.getAdapter() != null);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        ImageView shown = (ImageView) pager.findViewById(1).findViewById(R.id.rc_photoView);
        LoggedIn.waitFor(() -> shown.getDrawable() != null);
        assertNotNull(shown.getDrawable());
        assertEquals(View.GONE, pager.findViewById(1).findViewById(R.id.rc_progress).getVisibility());

        pager.setCurrentItem(2);
        LoggedIn.idle();
        assertEquals(2, pager.getCurrentItem());
        assertNotNull(pager.findViewById(2));

        // mistake: no current picture named; the pager stays empty
        ViewPager empty = pager(urls, null);
        LoggedIn.idle();
        LoggedIn.idle();
        assertNull(empty.getAdapter());
    }

    private static void answers(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "app.for." + intent.getScheme();
        info.activityInfo.name = "Handler";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** J38: refused permissions give the tip and no intent; granted ones dial, text and mail; a contact gets its rows. */
    @Test
    public void contactActionsFollowThePermissions() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        answers(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:13800000001")));
        answers(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:13800000001")));
        answers(new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:zs@example.com")));

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_CONTACTS);
        WeaverUtil.callTel(activity, "13800000001", "no number");
        assertEquals("您禁止了应用拨号权限", ShadowToast.getTextOfLatestToast());
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(WeaverUtil.doInsertIntoContact(activity, "张三", "13800000001", "010-1001"));
        assertEquals("没有查看通讯录的权限", ShadowToast.getTextOfLatestToast());
        // only permission requests were started, no dial
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next.getAction());
        }
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        assertTrue(resolver.getInsertStatements().isEmpty());

        // mistake: an empty number gives the caller's tip
        WeaverUtil.callTel(activity, "", "no number");
        assertEquals("no number", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS, Manifest.permission.WRITE_CONTACTS);
        WeaverUtil.callTel(activity, "13800000001", "no number");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:13800000001", dial.getDataString());
        WeaverUtil.sendMsg(activity, "13800000001", "no number");
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13800000001", sms.getDataString());
        WeaverUtil.sendEmail(activity, "zs@example.com", "no mail");
        assertEquals("mailto:zs@example.com", shadowOf(activity).getNextStartedActivity().getDataString());

        assertTrue(WeaverUtil.doInsertIntoContact(activity, "张三", "13800000001", "010-1001"));
        List<ShadowContentResolver.InsertStatement> rows = resolver.getInsertStatements();
        assertEquals(4, rows.size());
        assertEquals(ContactsContract.RawContacts.CONTENT_URI, rows.get(0).getUri());
        assertEquals("张三", rows.get(1).getContentValues().getAsString(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
        assertEquals("13800000001", rows.get(2).getContentValues().getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER));
        assertEquals(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, (int) rows.get(2).getContentValues().getAsInteger(ContactsContract.CommonDataKinds.Phone.TYPE));
        assertEquals("010-1001", rows.get(3).getContentValues().getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER));
        assertEquals(ContactsContract.CommonDataKinds.Phone.TYPE_WORK, (int) rows.get(3).getContentValues().getAsInteger(ContactsContract.CommonDataKinds.Phone.TYPE));
        long raw = rows.get(1).getContentValues().getAsLong(ContactsContract.Data.RAW_CONTACT_ID);
        assertEquals(raw, (long) rows.get(3).getContentValues().getAsLong(ContactsContract.Data.RAW_CONTACT_ID));
    }
}
