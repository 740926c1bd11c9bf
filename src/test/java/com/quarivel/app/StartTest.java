/*
 * Starts the main activity and checks its four bottom tabs: each label, and that clicking a tab
 * shows the one fragment whose head title matches it. Then one back press must only show a toast,
 * and a second must finish the activity.
 */
package com.quarivel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quarivel.app.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    @Test
    public void startsOnFourTabsAndExitsOnSecondBack() {
        MainActivity main = startApp();
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.radioBtn_group);
        String[] names = {"首页", "资讯", "记录", "我的"};
        assertEquals(names.length, tabs.getChildCount());
        // Clicks from the last tab back to the first, so the first tab is checked last, after
        // another tab has been shown.
        for (int i = names.length - 1; i >= 0; i--) {
            RadioButton tab = (RadioButton) tabs.getChildAt(i);
            assertEquals(names[i], tab.getText().toString());
            tab.performClick();
            idle();
            assertEquals(names[i], shownHead(main));
        }

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // After one press the activity is still open; only the second press finishes it.
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    /** The head title of the one tab fragment that is shown. */
    private static String shownHead(MainActivity main) {
        ViewGroup frame = (ViewGroup) main.findViewById(R.id.activity_main_frag);
        String shown = null;
        for (int i = 0; i < frame.getChildCount(); i++) {
            View page = frame.getChildAt(i);
            if (page.getVisibility() == View.VISIBLE) {
                // Fails if more than one child of the frame is visible at once; the result is null
                // if none is.
                assertEquals(null, shown);
                shown = text(page, R.id.layout_head_name);
            }
        }
        return shown;
    }
}
