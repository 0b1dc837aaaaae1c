package weaver.fw.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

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

    /** The pager opens on the current picture, shows it, and paging moves on; without a current one it shows none. */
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
}
