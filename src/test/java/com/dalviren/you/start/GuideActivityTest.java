/*
 * Checks that the running application is the MainApplication singleton and that the launcher is
 * GuideActivity. It also checks that the three-page pager keeps the radio-button dots in step with
 * the current page, and that the experience button is visible on the last page.
 */
package com.dalviren.you.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;

import com.dalviren.you.AppTestCase;
import com.dalviren.you.MainApplication;
import com.dalviren.you.R;
import com.dalviren.you.base.BaseApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class GuideActivityTest extends AppTestCase {

    @Test
    public void theLauncherShowsThreeGuidePagesWhoseDotsFollowThePage() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // BaseApplication.getInstance must return the same object Robolectric created.
        assertSame(app, BaseApplication.getInstance());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(GuideActivity.class.getName(), launch.getComponent().getClassName());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, launch).setup().get();
        ViewPager pager = guide.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        RadioButton first = guide.findViewById(R.id.button1);
        RadioButton third = guide.findViewById(R.id.button3);
        assertTrue(first.isChecked());

        // false turns off the page animation, so the change applies at once.
        pager.setCurrentItem(2, false);
        assertTrue(third.isChecked());
        assertFalse(first.isChecked());
        // isShown requires every ancestor to be visible, so it confirms the third page is the one
        // displayed.
        assertTrue(pager.findViewById(R.id.immediately_experience_button).isShown());
    }
}
