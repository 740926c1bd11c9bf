/*
 * Checks the content screens: the home banner, the news tab and its category lists, article
 * details with comments, notices and job listings. Each screen is driven through AppTest's
 * helpers, and the tests read or change the server's tables directly. When a test needs particular
 * data it adds rows to server.articles or empties server.banners first, then restores them in a
 * finally block, because the static server is shared by every test in the class. List screens wrap
 * their adapter in a HeaderViewListAdapter. rows reads data through the wrapped adapter, while
 * view positions count header rows and the trailing load footer.
 */
package com.quarivel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quarivel.app.activity.MainActivity;
import com.quarivel.app.activity.NewsDetailsActivity;
import com.quarivel.app.activity.NewsListActivity;
import com.quarivel.app.activity.NoticeActivity;
import com.quarivel.app.activity.RecruitDetailActivity;
import com.quarivel.app.activity.RecruitListActivity;
import com.quarivel.app.activity.WebActivity;
import com.quarivel.app.pojo.Comment;
import com.quarivel.app.pojo.NewsLists;
import com.quarivel.app.pojo.Notices;
import com.quarivel.app.pojo.RecruitDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The content jobs: home banner, news, categories, news details with comments, notices and jobs. */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest extends AppTest {

    @Test
    public void homeBannerTurnsOpensWebAndFallsBackToLocalImage() {
        MainActivity main = startApp();
        ViewGroup banner = (ViewGroup) main.findViewById(R.id.fragment_home_viewPager);
        // The banner's first child holds the current page and its second the dots; three dots mean
        // the three server banners have loaded.
        final ViewGroup page = (ViewGroup) banner.getChildAt(0), dots = (ViewGroup) banner.getChildAt(1);
        waitFor(() -> dots.getChildCount() == 3);
        View first = page.getChildAt(0);
        // Five simulated seconds let the banner rotate, so the first child of the page is a
        // different view.
        later(5);
        View second = page.getChildAt(0);
        assertNotSame(first, second);
        // Tapping a server banner opens WebActivity with that banner's title and URL.
        second.performClick();
        WebActivity web = open(main, WebActivity.class);
        assertEquals("安全驾驶", text(web, R.id.layout_head_btn_name));
        assertEquals("http://127.0.0.1/safety",
                shadowOf((WebView) web.findViewById(R.id.activity_web_webView)).getLastLoadedUrl());

        // The banners are emptied to test the fallback, and the finally block restores them for
        // later tests.
        List<Map<String, String>> saved;
        synchronized (server) {
            saved = new ArrayList<>(server.banners);
            server.banners.clear();
        }
        try {
            // A fresh start is needed so the home fragment loads again, now with no banners.
            main = startApp();
            banner = (ViewGroup) main.findViewById(R.id.fragment_home_viewPager);
            final ViewGroup frame = (ViewGroup) banner.getChildAt(0);
            waitFor(() -> frame.getChildCount() == 1);
            ImageView local = (ImageView) frame.getChildAt(0);
            // With no banners the frame holds one local default image, and tapping it starts
            // nothing.
            assertEquals(R.mipmap.image_default, shadowOf(local.getDrawable()).getCreatedFromResId());
            local.performClick();
            idle();
            assertNull(shadowOf(main).getNextStartedActivity());
        } finally {
            synchronized (server) {
                server.banners.addAll(saved);
            }
        }
    }

    @Test
    public void newsTabListsNewestPullDownReloadsAndOpensDetails() {
        MainActivity main = startApp();
        click(main, R.id.activity_main_news);
        final ListView list = (ListView) main.findViewById(R.id.fragment_news_listView);
        // Waits for the first news row to arrive before reading its title.
        waitForRows(list, 1);
        assertEquals("跑长途也能吃得健康", title(list, 0));
        // The new article's far later time sorts it first once the list reloads.
        final Map<String, String> fresh = article("47", "2099-01-01 00:00:00");
        try {
            // A 400-pixel drag down from the top makes the list reload; the wait ends when the new
            // article has become row 0.
            pull(list, 400);
            waitFor(() -> rows(list).getCount() > 0 && fresh.get("title").equals(title(list, 0)));
            assertEquals(14, rows(list).getCount());
        } finally {
            // The article is removed from the server, but the list is not reloaded and still shows
            // it first.
            remove(Collections.singletonList(fresh));
        }
        // The 2 counts this list's header rows, so position 3 is data index 1. That row is the
        // article that was first before the new one was added.
        tapRow(list, 2 + 1);
        NewsDetailsActivity details = open(main, NewsDetailsActivity.class);
        assertTrue(page(details).contains("<h2>跑长途也能吃得健康</h2>"));
    }

    /**
     * Each category shows fewer rows than a page, so its footer already reads 没有更多数据.
     */
    @Test
    public void categoriesOpenTheirListsAndPageUntilNoMore() {
        MainActivity main = startApp();
        click(main, R.id.activity_main_news);
        int[] buttons = {R.id.fragment_news_list_news, R.id.fragment_news_list_carriage,
                R.id.fragment_news_list_carsource, R.id.fragment_news_list_funtime};
        String[] names = {"物流资讯", "货运风云", "车源行情", "运情趣讯"};
        String[] firsts = {"春季农资运输进入高峰", "多式联运试点线路扩容", "冷藏车车源行情周报", "跑长途也能吃得健康"};
        int[] counts = {4, 3, 3, 3};
        for (int i = 0; i < 4; i++) {
            click(main, buttons[i]);
            NewsListActivity news = open(main, NewsListActivity.class);
            assertEquals(names[i], text(news, R.id.layout_head_btn_name));
            ListView list = (ListView) news.findViewById(R.id.activity_newslist_listView);
            waitForRows(list, counts[i]);
            assertEquals(counts[i], rows(list).getCount());
            assertEquals(firsts[i], title(list, 0));
            assertEquals("没有更多数据", footer(list));
        }

        // The 36 added articles bring the first category from 4 to 40 rows, exactly two pages of
        // 20.
        List<Map<String, String>> added = new ArrayList<>();
        for (int i = 0; i < 36; i++) {
            // Seconds 10 through 45 give each added article its own time.
            added.add(article("47", "2023-01-01 00:00:" + (10 + i)));
        }
        try {
            click(main, R.id.fragment_news_list_news);
            NewsListActivity news = open(main, NewsListActivity.class);
            final ListView list = (ListView) news.findViewById(R.id.activity_newslist_listView);
            waitForRows(list, 20);
            assertEquals("查看更多", footer(list));
            // Dragging up at the end loads the next page: 20 becomes 40.
            pull(list, -300);
            waitForRows(list, 40);
            assertEquals("查看更多", footer(list));
            pull(list, -300);
            // The third page is empty. The footer changes to 没有更多数据 and the count stays at 40.
            waitFor(() -> !"查看更多".equals(footer(list)));
            assertEquals(40, rows(list).getCount());
            assertEquals("没有更多数据", footer(list));
            // Dragging down reloads only the first page, and paging starts again from 20.
            pull(list, 400);
            waitFor(() -> rows(list).getCount() == 20);
            assertEquals("查看更多", footer(list));
            pull(list, -300);
            waitForRows(list, 40);
        } finally {
            remove(added);
        }
    }

    @Test
    public void newsDetailsShowsArticleLoadsCommentsAndPostsCommentsAndReplies() {
        String password = "pw123456";
        String other = register(password, "车主");
        String otherUid;
        synchronized (server) {
            otherUid = find(server.users, "mobile", other).get("id");
        }
        // Another user comments on article 302 straight through the API, and the reply body is
        // checked exactly.
        assertEquals("{\"status\":1}", post("/Index/addComment", "uid", otherUid, "article_id", "302",
                "content", "说得对"));

        MainActivity main = startApp();
        // Opens data row 1 of the 货运风云 list.
        NewsDetailsActivity details = openArticle(main, R.id.fragment_news_list_carriage, 1);
        String page = page(details);
        assertTrue(page, page.contains("<h2>零担运输市场竞争加剧</h2><p class='time'>2024-03-07 13:10:00</p>"
                + "<p>零担企业纷纷推出时效产品，价格与服务成为竞争重点。</p>"));
        ListView list = (ListView) details.findViewById(R.id.activity_newsdetails_listView);
        // Comments load only after a drag up at the end of the details list.
        pull(list, -300);
        waitForRows(list, 1);
        // Position 2 is the first comment, after the header rows.
        View row = list.getAdapter().getView(2, null, list);
        // Names are masked as the first three digits, four stars, then digits from index 7 on;
        // 13912345678 shows as 139****5678.
        assertEquals(other.substring(0, 3) + "****" + other.substring(7),
                text(row, R.id.activity_newsdetails_list_item2_name));
        assertEquals("说得对", text(row, R.id.activity_newsdetails_list_item2_content));
        assertEquals("没有更多数据", footer(list));

        // Publishing while logged out only shows the login toast.
        click(details, R.id.comment_item_publish);
        assertEquals("您还没有登录，请先登录！", ShadowToast.getTextOfLatestToast());

        String mine = register(password, "经销商");
        login(main, mine, password);
        // The details screen was opened before login, so the article is opened again after logging
        // in.
        details = openArticle(main, R.id.fragment_news_list_carriage, 1);
        list = (ListView) details.findViewById(R.id.activity_newsdetails_listView);
        click(details, R.id.comment_item_publish);
        assertEquals("评论内容不能为空！", ShadowToast.getTextOfLatestToast());
        type(details, R.id.comment_item_content, "值得一读");
        click(details, R.id.comment_item_publish);
        waitForToast("评论成功！");
        // The new comment is put first, with the commenter's mobile unmasked in the model.
        waitForRows(list, 2);
        assertEquals("值得一读", ((Comment) rows(list).getItem(0)).getContent());
        assertEquals(mine, ((Comment) rows(list).getItem(0)).getName());

        // The new comment pushed the other user's comment from position 2 to 3.
        View reply = list.getAdapter().getView(3, null, list);
        click(reply, R.id.activity_newsdetails_list_item2_reply);
        // Tapping reply shows the reply box on the details screen.
        assertEquals(View.VISIBLE, details.findViewById(R.id.activity_newsdetails_dialog).getVisibility());
        type(details, R.id.comment_content, "同意");
        click(details, R.id.comment_publish);
        waitForRows(list, 3);
        String quoted = ((Comment) rows(list).getItem(0)).getContent();
        // A reply's content quotes the masked name and the original comment alongside the reply
        // text.
        assertTrue(quoted, quoted.contains("回复") && quoted.contains("同意")
                && quoted.contains(other.substring(0, 3) + "****" + other.substring(7) + ":说得对"));
        synchronized (server) {
            // The server stores the composed reply text exactly as the list shows it.
            assertEquals(quoted, server.comments.get(server.comments.size() - 1).get("content"));
        }
    }

    @Test
    public void noticesListCategory55() {
        String password = "pw123456";
        String mobile = register(password, "车主");
        MainActivity main = startApp();
        login(main, mobile, password);
        click(main, R.id.fragment_center_notice_btn);
        NoticeActivity notices = open(main, NoticeActivity.class);
        assertEquals("消息", text(notices, R.id.layout_head_btn_name));
        ListView list = (ListView) notices.findViewById(R.id.activity_notice_listView);
        waitForRows(list, 3);
        assertEquals(3, rows(list).getCount());
        // Position 1 is data index 0, after one header row.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("关于防范电话诈骗的提醒", text(row, R.id.notice_list_item_title));
        assertEquals("2024-03-12 10:30:00", text(row, R.id.notice_list_item_time));
        // trim ignores any whitespace around the content as shown.
        assertEquals("平台工作人员不会索要您的验证码和密码，请注意防范。", text(row, R.id.notice_list_item_content).trim());
        assertEquals("系统维护通知", ((Notices) rows(list).getItem(2)).getTitle());
    }

    @Test
    public void jobsListCityChooserDetailsAndApplyDials() {
        MainActivity main = startApp();
        click(main, R.id.activity_main_news);
        click(main, R.id.fragment_news_list_recruit);
        RecruitListActivity jobs = open(main, RecruitListActivity.class);
        ListView list = (ListView) jobs.findViewById(R.id.activity_recruitlist_listView);
        waitForRows(list, 4);
        assertEquals("城配司机", ((RecruitDetails) rows(list).getItem(0)).getTitle());
        assertEquals("没有更多数据", footer(list));

        // Until a city is chosen, the field shows the 省/市 placeholder.
        assertEquals("省/市", text(jobs, R.id.activity_recruitlist_city));
        click(jobs, R.id.activity_recruitlist_city);
        View chooser = jobs.findViewById(R.id.activity_recruitlist_city_choice);
        assertEquals(View.VISIBLE, chooser.getVisibility());
        ViewGroup spinners = (ViewGroup) chooser.findViewById(R.id.layout_elect_city_view);
        ((Spinner) spinners.getChildAt(0)).setSelection(3);
        idle();
        ((Spinner) spinners.getChildAt(1)).setSelection(1);
        idle();
        // Confirming hides the chooser and writes province/city into the field.
        click(jobs, R.id.layout_elect_city_btn);
        assertEquals(View.GONE, chooser.getVisibility());
        assertEquals("广东省/深圳市", text(jobs, R.id.activity_recruitlist_city));

        String views;
        synchronized (server) {
            // The view count is read before opening. The details screen shows it one higher, so
            // opening a job counts a view on the server.
            views = String.valueOf(Integer.parseInt(find(server.jobs, "id", "1").get("view")) + 1);
        }
        // One header row plus data index 3: the job with id 1.
        tapRow(list, 1 + 3);
        final RecruitDetailActivity job = open(jobs, RecruitDetailActivity.class);
        // The details arrive from the network; an empty name means they have not loaded yet.
        waitFor(() -> !text(job, R.id.activity_recruitdetail_name).isEmpty());
        assertEquals("长途货车司机", text(job, R.id.activity_recruitdetail_name));
        assertEquals("8000-12000元/月", text(job, R.id.activity_recruitdetail_money));
        assertEquals("2024-03-01", text(job, R.id.activity_recruitdetail_time));
        assertEquals(views + "次", text(job, R.id.activity_recruitdetail_browse));
        GridView weal = (GridView) job.findViewById(R.id.activity_recruitdetail_welfare);
        assertEquals(3, weal.getAdapter().getCount());
        assertEquals("包吃住", text(weal.getAdapter().getView(1, null, weal), R.id.recruit_detail_item_text));
        assertEquals("持A2驾照，三年以上长途驾驶经验", text(job, R.id.activity_recruitdetail_ask));
        assertEquals("广东省广州市白云区", text(job, R.id.activity_recruitdetail_address));
        assertEquals("13800000001", text(job, R.id.activity_recruitdetail_contact_way));
        assertEquals("负责华南线路干线运输，按时安全送达货物。", text(job, R.id.activity_recruitdetail_job_eions));
        // Apply dials the job's contact number.
        click(job, R.id.activity_recruitdetail_apply_btn);
        Intent dial = shadowOf(job).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000001", dial.getDataString());
    }

    // ---- helpers ----

    /** Opens the category list from the 资讯 tab, then its row at index. */
    private NewsDetailsActivity openArticle(MainActivity main, int category, int index) {
        // The caller may be on another tab, such as 我的 after a login, so the 资讯 tab is selected
        // first.
        click(main, R.id.activity_main_news);
        click(main, category);
        NewsListActivity news = open(main, NewsListActivity.class);
        ListView list = (ListView) news.findViewById(R.id.activity_newslist_listView);
        // Waits for index + 1 rows so that the requested row exists.
        waitForRows(list, index + 1);
        // One header row comes before the data rows.
        tapRow(list, 1 + index);
        return open(news, NewsDetailsActivity.class);
    }

    /** The page the details screen shows, once loaded; loadData's data: URL ends at its first '#'. */
    private static String page(NewsDetailsActivity details) {
        final WebView web = (WebView) details.findViewById(R.id.activity_newsdetails_list_web);
        // Either loadData or loadDataWithBaseURL may be used, so the wait accepts whichever
        // arrives.
        waitFor(() -> shadowOf(web).getLastLoadData() != null || shadowOf(web).getLastLoadDataWithBaseURL() != null);
        ShadowWebView.LoadData data = shadowOf(web).getLastLoadData();
        // Only the loadData case is cut at '#'; the base-URL variant's data is returned whole.
        return data != null ? data.data.split("#")[0] : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private static void tapRow(ListView list, int position) {
        // The row view comes from the adapter rather than the list's children. Position and id are
        // both in the outer adapter's numbering, so callers add the header count.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        idle();
    }

    private static ListAdapter rows(ListView list) {
        // Data rows only: counts and items here leave out the header and footer views.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static String title(ListView list, int index) {
        // Casts each item to NewsLists, so this works only on news lists.
        return ((NewsLists) rows(list).getItem(index)).getTitle();
    }

    private static void waitForRows(final ListView list, final int count) {
        // Uses at least rather than equal, so lists that grow past count also pass.
        waitFor(() -> rows(list).getCount() >= count);
    }

    /** The load footer's text as shown, or null when it is hidden. */
    private static String footer(ListView list) {
        // The footer is the outer adapter's last position; the visibility of its first child
        // decides between text and null.
        ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        TextView text = (TextView) footer.getChildAt(0);
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
    }

    /** Stores an article on the server, as the site's editors would. */
    private static Map<String, String> article(String category, String addtime) {
        Map<String, String> a = new HashMap<>();
        synchronized (server) {
            // The id comes from the current table size, so ids in one batch differ: with 30
            // articles the id is 9030 and the title 新文章9030. The table is changed under the server
            // lock.
            a.put("id", String.valueOf(9000 + server.articles.size()));
            a.put("category_id", category);
            a.put("title", "新文章" + a.get("id"));
            a.put("addtime", addtime);
            a.put("content", "<p>正文</p>");
            server.articles.add(a);
        }
        return a;
    }

    private static void remove(List<Map<String, String>> articles) {
        synchronized (server) {
            // removeAll matches by map equality, so it removes the rows that article returned.
            server.articles.removeAll(articles);
        }
    }
}
