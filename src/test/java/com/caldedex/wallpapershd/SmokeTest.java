package com.caldedex.wallpapershd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import androidx.viewpager.widget.ViewPager;
import com.caldedex.wallpapershd.activities.MainActivity;
import com.squareup.picasso.PicassoProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager vp = a.findViewById(R.id.view_pager);
        assertEquals(27, vp.getAdapter().getCount());
    }
}
