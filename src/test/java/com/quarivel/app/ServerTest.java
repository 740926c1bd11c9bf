/*
 * Starts the app against the test server, waits for the home banner dots to match the server's
 * banner count with no toast shown, then opens the news tab. Its article rows must equal the
 * server's articles outside category 55, newest first.
 */
package com.quarivel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.quarivel.app.activity.MainActivity;
import com.quarivel.app.pojo.NewsLists;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ServerTest extends AppTest {

    @Test
    public void homeShowsServerBannersAndNewsTabListsNewestArticlesFirst() {
        final MainActivity main = startApp();
        final ViewGroup banner = (ViewGroup) main.findViewById(R.id.fragment_home_viewPager);
        // The banner view's second child holds the dots, so its child count stands for the banners
        // loaded.
        final ViewGroup dots = (ViewGroup) banner.getChildAt(1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dots.getChildCount() > 0;
            }
        });
        assertEquals(server.banners.size(), dots.getChildCount());
        assertNull(ShadowToast.getTextOfLatestToast());

        List<String> expected = new ArrayList<>();
        for (Map<String, String> article : server.articles) {
            if (!"55".equals(article.get("category_id"))) {
                // Each key is addtime then title, so the reverse string sort puts the latest
                // addtime first and falls back to title only when two times match.
                expected.add(article.get("addtime") + article.get("title"));
            }
        }
        Collections.sort(expected, Collections.reverseOrder());

        click(main, R.id.activity_main_news);
        final ListAdapter news = ((android.widget.ListView) main.findViewById(R.id.fragment_news_listView)).getAdapter();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // More than three rows is taken as the list having loaded.
                return news.getCount() > 3;
            }
        });
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < news.getCount(); i++) {
            Object item = news.getItem(i);
            // Rows that are not NewsLists are skipped, so only article rows are compared.
            if (item instanceof NewsLists) {
                shown.add(((NewsLists) item).getAddtime() + ((NewsLists) item).getTitle());
            }
        }
        // Equal lists mean the same articles, in the same order, with none extra or missing.
        assertEquals(expected, shown);
    }
}
