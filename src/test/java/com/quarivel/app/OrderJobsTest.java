/*
 * Drives the app's order screens end to end under Robolectric, against an in-process server object
 * `server` whose users, addresses, orders, images and tracks lists the tests read directly to
 * check what the screens sent. Each test registers users and often seeds addresses or orders by
 * posting straight to the server. It then logs in through MainActivity, clicks through activities
 * opened from one another, and compares list rows, toasts and stored fields. Offline steps switch
 * the server off inside try/finally, so later steps always find it back online. Loops over the
 * server's lists hold the server's monitor while they read.
 */
package com.quarivel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.alipay.sdk.app.PayTask;
import com.android.volley.RequestQueue;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.karics.library.zxing.android.CaptureActivity;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.quarivel.app.activity.AddAddressActivity;
import com.quarivel.app.activity.AddressActivity;
import com.quarivel.app.activity.ChecksendActivity;
import com.quarivel.app.activity.ChoiceAddressActivity;
import com.quarivel.app.activity.DeliveryActivity;
import com.quarivel.app.activity.EditAddressActivity;
import com.quarivel.app.activity.FetchNoticeActivity;
import com.quarivel.app.activity.MainActivity;
import com.quarivel.app.activity.OrderActivity;
import com.quarivel.app.activity.OrderDetailsActivity;
import com.quarivel.app.activity.PayActivity;
import com.quarivel.app.activity.RecordActivity;
import com.quarivel.app.activity.SendActivity;
import com.quarivel.app.activity.SendAgreementActivity;
import com.quarivel.app.activity.TrackActivity;
import com.quarivel.app.app.AppController;
import com.quarivel.app.fragment.OrderFragments;
import com.quarivel.app.pojo.Orders;
import com.quarivel.app.view.SelectCitiesDialogView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The order jobs: addresses, send, pay, my orders, tracking, records and the carrier's screens. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest extends AppTest {
    /**
     * Every user is registered with this one password, and loggedIn logs in with it, so both must
     * agree.
     */
    private static final String PW = "pw123";

    /**
     * Walks the address book from empty: a bad phone is refused, two addresses are saved with the
     * first marked default, the default is moved, one address is edited and one is deleted, with
     * the list and the server's stored rows checked after each step.
     */
    @Test
    public void addressesAreAddedEditedMadeDefaultAndDeleted() {
        String mobile = register(PW, "车主");
        MainActivity main = startApp();
        login(main, mobile, PW);
        click(main, R.id.fragment_center_address_btn);
        final AddressActivity book = open(main, AddressActivity.class);
        // The no-info panel is visible only while the book is empty, so waiting for it makes sure
        // the first load has finished before anything is added.
        waitFor(() -> book.findViewById(R.id.activity_address_no_info).getVisibility() == View.VISIBLE);

        click(book, R.id.activity_address_item_modify_btn);
        AddAddressActivity add = open(book, AddAddressActivity.class);
        // A five-digit phone fails the form's check: the toast appears, the field is cleared and
        // the form stays open, so the same form can be filled again below.
        type(add, R.id.activity_addaddress_phone, "12345");
        click(add, R.id.activity_addaddress_hold);
        assertEquals("您输入的电话号码有误，请重新输入！", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(add, R.id.activity_addaddress_phone));
        assertFalse(add.isFinishing());
        fillAddress(add, "张三", "13800000001", "科技园", "1栋101");
        // Ticking the checkbox on the first address is what later makes defaults() read [true,
        // false].
        click(add, R.id.activity_addaddress_checkBox);
        save(add);
        final ListView list = (ListView) book.findViewById(R.id.activity_address_list);
        // save() has already waited for the form to finish and come back; the book reloads after
        // that, so the row count is polled rather than read at once.
        waitFor(() -> rows(list) == 1);
        assertEquals(View.GONE, book.findViewById(R.id.activity_address_no_info).getVisibility());

        click(book, R.id.activity_address_item_modify_btn);
        add = open(book, AddAddressActivity.class);
        fillAddress(add, "李四", "13800000002", "深南大道", "2号");
        save(add);
        waitFor(() -> rows(list) == 2);
        View first = row(list, 0);
        assertEquals("张三", text(first, R.id.activity_address_list_item_name));
        assertEquals("13800000001", text(first, R.id.activity_address_list_item_phone));
        // The row's address text is the three picked area names followed by the street, so
        // 广东省深圳市南山区 plus 科技园 gives this string.
        assertEquals("广东省深圳市南山区科技园", text(first, R.id.activity_address_list_item_address));
        assertEquals("1栋101", text(first, R.id.activity_address_list_item_detail));
        assertEquals(Arrays.asList(true, false), defaults(list));
        // address() looks up the server row by owner and name; the stored area holds only the
        // three area names without the street, and is_default is the string "1".
        Map<String, String> stored = address(mobile, "张三");
        assertEquals("广东省深圳市南山区", stored.get("area"));
        assertEquals("1", stored.get("is_default"));

        // Ticking the second row's checkbox makes 李四 the default; the server clears the old one,
        // so both the list and 张三's stored row now read not default.
        click(row(list, 1), R.id.activity_address_list_item_checkBox);
        waitFor(() -> rows(list) == 2 && defaults(list).equals(Arrays.asList(false, true)));
        assertEquals("0", address(mobile, "张三").get("is_default"));

        assertEquals("修改", text(row(list, 0), R.id.activity_address_list_item_modify));
        click(row(list, 0), R.id.activity_address_list_item_modify);
        EditAddressActivity edit = open(book, EditAddressActivity.class);
        assertEquals("张三", text(edit, R.id.activity_addaddress_name));
        assertEquals("1栋101", text(edit, R.id.activity_addaddress_detail));
        // Only the detail is changed, and the check after the reload confirms that the stored area
        // kept its value through the edit.
        type(edit, R.id.activity_addaddress_detail, "3栋303");
        save(edit);
        waitFor(() -> rows(list) == 2 && "3栋303".equals(text(row(list, 0), R.id.activity_address_list_item_detail)));
        assertEquals("广东省深圳市南山区", address(mobile, "张三").get("area"));

        // Deleting the second row removes 李四 both from the list and from the server, so address()
        // finds nothing for that name.
        click(row(list, 1), R.id.activity_address_list_item_delete);
        waitFor(() -> rows(list) == 1);
        assertEquals("张三", text(row(list, 0), R.id.activity_address_list_item_name));
        assertNull(address(mobile, "李四"));
    }

    /**
     * Places an order the way a user would: both addresses are picked from the choice screen, the
     * carrier spinner must list every carrier user, two photos are added and one is deleted, and
     * the stored order must carry each typed field and exactly one uploaded image.
     */
    @Test
    public void sendTakesAddressesCarrierAndPhotosAndPlacesTheOrder() {
        String carrier = register(PW, "物流");
        String mobile = register(PW, "车主");
        addAddress(mobile, "王寄", "13800000011", "建国路1号");
        addAddress(mobile, "赵收", "13800000022", "南山大道2号");
        MainActivity main = loggedIn(mobile);
        click(main, R.id.fragment_home_send);
        final SendActivity send = open(main, SendActivity.class);

        // The back key on an unfinished form asks whether to close; answering 取消 must leave the
        // activity running.
        send.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        tapInDialog("您的订单还没有生成，是否关闭？", "取消");
        assertFalse(send.isFinishing());
        click(send, R.id.activity_send_agreement);
        SendAgreementActivity agreement = open(send, SendAgreementActivity.class);
        assertEquals("物流协议", text(agreement, R.id.layout_head_btn_name));
        assertFalse(text(agreement, R.id.activity_agreement_content).isEmpty());

        // Indexes 0 and 1 follow the order in which the two addresses were seeded, so 王寄 becomes
        // the sender and 赵收 the receiver.
        chooseAddress(send, R.id.activity_send_address1, 0);
        chooseAddress(send, R.id.activity_send_address2, 1);
        assertEquals("建国路1号", text(send, R.id.activity_send_send_address));
        assertEquals("王寄", text(send, R.id.activity_send_send_name));
        assertEquals("13800000011", text(send, R.id.activity_send_send_phone));
        assertEquals("南山大道2号", text(send, R.id.activity_send_shr_address));
        assertEquals("赵收", text(send, R.id.activity_send_shr_name));
        assertEquals("13800000022", text(send, R.id.activity_send_shr_phone));

        Spinner spinner = chooseCarrier(send, carrier);
        // The spinner is expected to show exactly the mobiles of users whose member_type is "2",
        // in the server's own user order.
        List<String> carriers = new ArrayList<>();
        synchronized (server) {
            for (Map<String, String> u : server.users) {
                if ("2".equals(u.get("member_type"))) {
                    carriers.add(u.get("mobile"));
                }
            }
        }
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            shown.add((String) spinner.getAdapter().getItem(i));
        }
        assertEquals(carriers, shown);
        // Both the carrier name and the carrier phone fields show the carrier's mobile, because
        // that mobile is all the spinner offers.
        assertEquals(carrier, text(send, R.id.activity_send_wl_name));
        assertEquals(carrier, text(send, R.id.activity_send_wl_phone));

        AdapterView<?> grid = (AdapterView<?>) send.findViewById(R.id.activity_send_gridView);
        // The album pick returns only a content Uri, so a PNG stream is registered for it; the
        // activity can then read the image through its content resolver.
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(send.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png(Color.RED)));
        addPhoto(send, R.id.layout_bottom_three_album, Intent.ACTION_PICK, new Intent().setData(uri));
        addPhoto(send, R.id.layout_bottom_three_camera, MediaStore.ACTION_IMAGE_CAPTURE,
                new Intent().putExtra("data", bitmap(Color.BLUE)));
        // Two photos plus the trailing add tile make three items; addPhoto relies on the add tile
        // always being the last one.
        assertEquals(3, grid.getAdapter().getCount());
        assertNotNull(grid.getAdapter().getItem(0));
        assertNotNull(grid.getAdapter().getItem(1));
        // Clicking the first photo asks to delete it; confirming leaves one photo and the add
        // tile, which is two items.
        grid.performItemClick(null, 0, 0);
        tapInDialog("确定要删除吗？", "删除");
        assertEquals(2, grid.getAdapter().getCount());

        type(send, R.id.activity_send_wplx, "衣服");
        type(send, R.id.activity_send_money, "30");
        // The image count is taken before submitting so the test can show that exactly one upload,
        // the remaining photo, reached the server.
        int images = server.images.size();
        click(send, R.id.activity_send_ascertain);
        waitForToast("提交成功！");
        assertTrue(send.isFinishing());
        // With the default pay choice the screen just finishes after the success toast and opens
        // no other activity.
        assertNull(shadowOf(send).getNextStartedActivity());
        Map<String, String> order = last(server.orders);
        assertEquals(uid(mobile), order.get("uid"));
        assertEquals(uid(carrier), order.get("wl_id"));
        // The stored fields are joined with | so that one assertion shows which field differs;
        // pay_type "1" is the default radio choice.
        assertEquals("建国路1号|王寄|13800000011|南山大道2号|赵收|13800000022|衣服|30|1",
                String.join("|", order.get("sender_address"), order.get("sender_name"), order.get("sender_mobile"),
                        order.get("shr_address"), order.get("shr_name"), order.get("shr_mobile"),
                        order.get("goods_title"), order.get("money"), order.get("pay_type")));
        assertEquals(images + 1, server.images.size());
        // Uploads are numbered by count, so after n images the newest is stored as /uploads/n.png
        // and goods_img must end with that name.
        assertTrue(order.get("goods_img").endsWith("/uploads/" + server.images.size() + ".png"));
    }

    /**
     * Presses submit on an empty form and fills in one field after each press, checking that every
     * press names the first field still missing, in form order, and that no press places an order.
     */
    @Test
    public void sendNamesEachMissingFieldInFormOrder() {
        String carrier = register(PW, "物流");
        MainActivity main = loggedIn(register(PW, "车主"));
        click(main, R.id.fragment_home_send);
        SendActivity send = open(main, SendActivity.class);
        chooseCarrier(send, carrier);
        // Each step holds the field id, the toast expected before it is filled, and the value
        // typed next. The id 0 stands for the photo. Phones are first typed as three digits, so
        // the next press reports a wrong number instead of an empty one.
        Object[][] steps = {
                {R.id.activity_send_send_address, "寄件人地址不能为空!", "建国路1号"},
                {R.id.activity_send_send_name, "寄件人姓名不能为空!", "王寄"},
                {R.id.activity_send_send_phone, "寄件人电话不能为空!", "123"},
                {R.id.activity_send_send_phone, "寄件人电话输入错误,请重新输入!", "13800000011"},
                {R.id.activity_send_shr_address, "收件人地址不能为空!", "南山大道2号"},
                {R.id.activity_send_shr_name, "收件人姓名不能为空!", "赵收"},
                {R.id.activity_send_shr_phone, "收件人电话不能为空!", "456"},
                {R.id.activity_send_shr_phone, "收件人电话输入错误,请重新输入!", "13800000022"},
                {R.id.activity_send_wplx, "物品类型不能为空!", "书"},
                {0, "物品图片不能为空!", null},
                {R.id.activity_send_money, "金额不能为空!", "12"}};
        int orders = server.orders.size();
        for (Object[] step : steps) {
            click(send, R.id.activity_send_ascertain);
            assertEquals(step[1], ShadowToast.getTextOfLatestToast());
            // The photo cannot be typed; it is added through the grid and the popup's camera
            // button.
            int field = (Integer) step[0];
            if (field == 0) {
                addPhoto(send, R.id.layout_bottom_three_camera, MediaStore.ACTION_IMAGE_CAPTURE,
                        new Intent().putExtra("data", bitmap(Color.GREEN)));
            } else {
                // The field that the toast names must still be empty, which proves the messages
                // follow the form order rather than an arbitrary one.
                assertEquals("", text(send, field));
                type(send, field, (String) step[2]);
            }
        }
        // The money value typed last is never submitted, so every press was refused, and the
        // server's order count must not change.
        assertEquals(orders, server.orders.size());
        assertFalse(send.isFinishing());
    }

    /**
     * Chooses the second pay radio, so the order is stored with pay_type "2" and PayActivity opens
     * with its waybill number and shows the amount. A payment only succeeds once the result status
     * "9000" is queued.
     */
    @Test
    public void payShowsTheAmountAndAnswersUnpaidUnlessThePaymentSucceeds() {
        String carrier = register(PW, "物流");
        MainActivity main = loggedIn(register(PW, "车主"));
        click(main, R.id.fragment_home_send);
        SendActivity send = open(main, SendActivity.class);
        chooseCarrier(send, carrier);
        fillSendForm(send);
        click(send, R.id.activity_send_rb2);
        click(send, R.id.activity_send_ascertain);
        waitForToast("提交成功！");
        final PayActivity pay = open(send, PayActivity.class);
        assertTrue(send.isFinishing());
        // The pay screen gets the waybill number under the extra key "orderid".
        assertEquals(last(server.orders).get("order_id"), pay.getIntent().getStringExtra("orderid"));
        assertEquals("2", last(server.orders).get("pay_type"));
        // 25 is the money that fillSendForm types; the hint is set only when a reply arrives, so
        // it is polled.
        waitFor(() -> "使用支付宝支付：25元".equals(text(pay, R.id.pay_hint)));

        click(pay, R.id.pay_ascertain);
        waitForToast("支付失败");
        // With no result queued, the first click is reported as a failure; only after "9000" is
        // queued does the next click report success.
        PayTask.setNextResult("9000");
        click(pay, R.id.pay_ascertain);
        waitForToast("支付成功");
    }

    /**
     * Seeds three orders in different states: a is unpaid with two photos, b is paid, and c was
     * shipped by the carrier. The test checks each tab's filter, newest first, and then opens a's
     * details and its track screen.
     */
    @Test
    public void myOrdersTabsFilterAndDetailsShowTheOrder() {
        String carrier = register(PW, "物流");
        String mobile = register(PW, "车主");
        String a = order(mobile, carrier, "衣服", "12", true);
        String b = order(mobile, carrier, "书", "8", false);
        String c = order(mobile, carrier, "茶叶", "5", false);
        // markPaid returns whether it found and updated the order.
        assertTrue(server.markPaid(b));
        // orderShip takes the carrier's user id and the order's internal id rather than the
        // waybill; id() maps a waybill to that internal id.
        post("/Index/orderShip", "uid", uid(carrier), "id", id(c));
        MainActivity main = loggedIn(mobile);
        click(main, R.id.fragment_home_myorder);
        OrderActivity orders = open(main, OrderActivity.class);
        assertEquals(Arrays.asList(c, b, a), shownOrders(orders));
        click(orders, R.id.fragment_order_rb2);
        // The second tab keeps the unpaid orders (c, a), the third those not shipped (b, a), and
        // the fourth the shipped one (c).
        assertEquals(Arrays.asList(c, a), shownOrders(orders));
        click(orders, R.id.fragment_order_rb3);
        assertEquals(Arrays.asList(b, a), shownOrders(orders));
        click(orders, R.id.fragment_order_rb4);
        assertEquals(Collections.singletonList(c), shownOrders(orders));
        click(orders, R.id.fragment_order_rb1);
        ListView list = shownList(orders);
        // Item click positions count the header views, so the third row, order a, sits at the
        // header count plus 2.
        list.performItemClick(row(list, 2), list.getHeaderViewsCount() + 2, 0);

        final OrderDetailsActivity details = open(orders, OrderDetailsActivity.class);
        waitFor(() -> a.equals(text(details, R.id.activity_orderdetails_orderId)));
        assertEquals("未发货", text(details, R.id.activity_orderdetails_hint));
        assertEquals("王寄|13800000011|建国路1号|赵收|13800000022|南山大道2号|12元", String.join("|",
                text(details, R.id.activity_orderdetails_send_name), text(details, R.id.activity_orderdetails_send_phone),
                text(details, R.id.activity_orderdetails_send_address), text(details, R.id.activity_orderdetails_shr_name),
                text(details, R.id.activity_orderdetails_shr_phone), text(details, R.id.activity_orderdetails_shr_address),
                text(details, R.id.activity_orderdetails_money)));
        // goods_img holds the photo urls separated by commas; a was created with two photos, and
        // the detail view must show the first.
        final String[] photos = find(server.orders, "order_id", a).get("goods_img").split(",");
        final ImageView image = (ImageView) details.findViewById(R.id.activity_orderdetails_image);
        // The image loads asynchronously, so the test polls until the view holds the cached bitmap
        // for that url.
        waitFor(() -> shows(image, photos[0]));

        click(details, R.id.activity_orderdetails_wl_track);
        TrackActivity track = open(details, TrackActivity.class);
        // The track screen gets the waybill number under the key "orderId", which differs in case
        // from the pay screen's key.
        assertEquals(a, track.getIntent().getStringExtra("orderId"));
    }

    /**
     * Ships one order so it has track lines, then queries it from home (an empty field first, then
     * typed, then scanned) and from ChecksendActivity. A waybill with no order must show the
     * no-info panel and an empty list.
     */
    @Test
    public void trackFindsWaybillsTypedOnHomeOrInChecksendOrScanned() {
        String carrier = register(PW, "物流");
        String a = order(register(PW, "车主"), carrier, "衣服", "12", false);
        post("/Index/orderShip", "uid", uid(carrier), "id", id(a));
        List<String> lines = new ArrayList<>();
        synchronized (server) {
            // The server's track lines are read in stored order and each is inserted at the front,
            // so the screen is expected to list them in reverse.
            for (Map<String, String> line : server.tracks.get(a)) {
                lines.add(0, line.get("msg"));
            }
        }
        // Placing and then shipping the order gives two lines, consistent with the counts in
        // carrierShipsAndMarksArrivedOrders.
        assertEquals(2, lines.size());
        MainActivity main = startApp();
        // Querying needs no login; with the waybill field empty the app only toasts and starts no
        // activity.
        click(main, R.id.fragment_home_query);
        assertEquals("运单号不能为空，请重新输入！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        type(main, R.id.fragment_home_orderId, a);
        click(main, R.id.fragment_home_query);
        assertEquals(lines, trackLines(open(main, TrackActivity.class)));
        // The scan button opens the capture screen, and scan() types the code into that screen's
        // text field.
        click(main, R.id.fragment_home_erweima);
        scan(main, a);
        assertEquals(lines, trackLines(open(main, TrackActivity.class)));

        click(main, R.id.fragment_home_check);
        ChecksendActivity check = open(main, ChecksendActivity.class);
        click(check, R.id.activity_checksend_query_btn);
        assertEquals("运单号不能为空，请重新输入！", ShadowToast.getTextOfLatestToast());
        type(check, R.id.activity_checksend_orderId, a);
        click(check, R.id.activity_checksend_query_btn);
        assertEquals(lines, trackLines(open(check, TrackActivity.class)));
        click(check, R.id.activity_checksend_erweima);
        // No order on the server has this waybill, so the track screen finds no lines.
        scan(check, "19990101000000");
        final TrackActivity unknown = open(check, TrackActivity.class);
        waitFor(() -> unknown.findViewById(R.id.activity_track_no_info).getVisibility() == View.VISIBLE);
        assertEquals("你的物流还未发出", text(unknown, R.id.layout_no_info_text));
        assertEquals(0, ((ListView) unknown.findViewById(R.id.activity_track_listView)).getCount());
    }

    /**
     * The record tab lists three orders newest first, each with its paid label and amount and a
     * state text that follows the shipping steps; a refresh that fails must clear the rows.
     */
    @Test
    public void recordsTabListsOrdersWithMoneyAndState() {
        String carrier = register(PW, "物流");
        String mobile = register(PW, "车主");
        String a = order(mobile, carrier, "衣服", "9", false);
        String b = order(mobile, carrier, "书", "8", false);
        String c = order(mobile, carrier, "茶叶", "7", false);
        server.markPaid(b);
        post("/Index/orderShip", "uid", uid(carrier), "id", id(b));
        post("/Index/orderShip", "uid", uid(carrier), "id", id(c));
        post("/Index/orderArrive", "uid", uid(carrier), "id", id(c));
        MainActivity main = startApp();
        login(main, mobile, PW);
        click(main, R.id.activity_main_record);
        final ListView list = (ListView) main.findViewById(R.id.fragment_record_listView);
        waitFor(() -> rows(list) == 3);
        // c has arrived, b is paid and shipped, and a is untouched; each row's label depends on
        // markPaid, and its state text on the ship and arrive posts.
        String[][] expected = {{c, "￥　未付7元", "当前订单已确认送达，交易成功"},
                {b, "￥　已付8元", "当前订单正在运送中，请耐心等待"}, {a, "￥　未付9元", "当前订单正在准备中，尚未发货"}};
        for (int i = 0; i < 3; i++) {
            View row = row(list, i);
            assertEquals(expected[i][0], text(row, R.id.activity_record_orderId));
            assertEquals(expected[i][1], text(row, R.id.activity_record_money));
            assertEquals(expected[i][2], text(row, R.id.activity_record_state));
        }
        // Dragging down by 400 refreshes; because the reload fails, the list must no longer hold c
        // instead of keeping the old rows.
        offline(() -> {
            pull(list, 400);
            waitForToast("网络连接失败，请检查您的网络状态！");
        });
        assertNull(find(list, c));
    }

    /**
     * The carrier's delivery screen lists that carrier's unshipped orders. Shipping one removes
     * it, sets ship_status "1" and adds a track line. The notice screen then lists the shipped
     * orders, where 到站提醒 sets "2" and adds a third line.
     */
    @Test
    public void carrierShipsAndMarksArrivedOrders() {
        String carrier = register(PW, "物流");
        String sender = register(PW, "车主");
        String a = order(sender, carrier, "衣服", "9", false);
        String b = order(sender, carrier, "书", "8", false);
        String c = order(sender, carrier, "茶叶", "7", false);
        post("/Index/orderShip", "uid", uid(carrier), "id", id(c));
        MainActivity main = loggedIn(carrier);
        click(main, R.id.fragment_home_grabbed);
        DeliveryActivity delivery = open(main, DeliveryActivity.class);
        ListView list = (ListView) delivery.findViewById(R.id.activity_delivery_listView);
        waitFor(() -> rows(list) > 0);
        // c was shipped before the screen opened, so only b and a remain, newest first.
        assertEquals(Arrays.asList(b, a), orderIds(list));
        View row = row(list, 1);
        assertEquals("未发货", text(row, R.id.wl_order_item_state));
        click(row, R.id.wl_order_item_btn);
        waitForToast("发货成功！");
        assertEquals(Collections.singletonList(b), orderIds(list));
        assertEquals("1", find(server.orders, "order_id", a).get("ship_status"));
        // Shipping adds the second track line to the one the order started with.
        assertEquals(2, server.tracks.get(a).size());

        click(main, R.id.fragment_home_wl_notice);
        FetchNoticeActivity notice = open(main, FetchNoticeActivity.class);
        ListView shipped = (ListView) notice.findViewById(R.id.activity_fetchnotice_listView);
        waitFor(() -> rows(shipped) > 0);
        // Both c (shipped by post) and a (shipped just now) appear here, newest first.
        assertEquals(Arrays.asList(c, a), orderIds(shipped));
        assertEquals("已发货", text(row(shipped, 1), R.id.wl_order_item_state));
        click(row(shipped, 1), R.id.wl_order_item_btn);
        waitForToast("到站提醒成功！");
        waitFor(() -> orderIds(shipped).equals(Collections.singletonList(c)));
        assertEquals("2", find(server.orders, "order_id", a).get("ship_status"));
        assertEquals(3, server.tracks.get(a).size());
    }

    /**
     * A user registered as 经销商 gets a refusal toast and no activity starts; the toast is reset on
     * each pass so the second button cannot pass on the first button's toast.
     */
    @Test
    public void carrierScreensRefuseOtherUsers() {
        MainActivity main = loggedIn(register(PW, "经销商"));
        for (int id : new int[]{R.id.fragment_home_grabbed, R.id.fragment_home_wl_notice}) {
            ShadowToast.reset();
            click(main, id);
            assertEquals("您没有这个权限！", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(main).getNextStartedActivity());
        }
    }

    /**
     * After an address is added, the reload that runs when the list screen comes back fails, and
     * both the address book and the choice screen must keep the rows they showed before.
     */
    @Test
    public void addressListsKeepTheirRowsWhenAReloadFails() {
        String mobile = register(PW, "车主");
        addAddress(mobile, "王寄", "13800000011", "建国路1号");
        addAddress(mobile, "赵收", "13800000022", "南山大道2号");
        MainActivity main = startApp();
        login(main, mobile, PW);
        click(main, R.id.fragment_center_address_btn);
        AddressActivity book = open(main, AddressActivity.class);
        ListView list = (ListView) book.findViewById(R.id.activity_address_list);
        waitFor(() -> rows(list) == 2);
        addThenGoOffline(book);
        assertEquals(2, rows(list));
        assertEquals("王寄", text(row(list, 0), R.id.activity_address_list_item_name));

        click(main, R.id.activity_main_home);
        click(main, R.id.fragment_home_send);
        SendActivity send = open(main, SendActivity.class);
        click(send, R.id.activity_send_address1);
        ChoiceAddressActivity choice = open(send, ChoiceAddressActivity.class);
        ListView choices = (ListView) choice.findViewById(R.id.activity_address_list);
        // The first addThenGoOffline saved its address on the server before going offline, so the
        // choice screen loads three rows.
        waitFor(() -> rows(choices) == 3);
        addThenGoOffline(choice);
        assertEquals(3, rows(choices));
        // A row that survived the failed reload must still be selectable, and picking it fills the
        // sender name.
        choices.performItemClick(row(choices, 0), choices.getHeaderViewsCount(), 0);
        returned(choice);
        assertEquals("王寄", text(send, R.id.activity_send_send_name));
    }

    /**
     * Pages 21 orders on both carrier screens (20 on the first page, one more after load-more) and
     * checks that two quick ship taps each remove the order that was tapped. It also checks that a
     * failed reload after 到站提醒 leaves no row to tap.
     */
    @Test
    public void carrierScreensPageThroughAllOrdersAndShipTheTappedOnes() {
        String carrier = register(PW, "物流");
        String sender = register(PW, "车主");
        List<String> all = orders(sender, carrier, 21);
        MainActivity main = loggedIn(carrier);
        click(main, R.id.fragment_home_grabbed);
        DeliveryActivity delivery = open(main, DeliveryActivity.class);
        ListView list = (ListView) delivery.findViewById(R.id.activity_delivery_listView);
        waitFor(() -> rows(list) == 20);
        loadMore(list);
        waitFor(() -> rows(list) == 21);
        assertEquals(all, orderIds(list));

        // Two 发货 taps before either reply: each reply takes away the order that was tapped.
        View first = row(list, 0).findViewById(R.id.wl_order_item_btn);
        View second = row(list, 1).findViewById(R.id.wl_order_item_btn);
        first.performClick();
        // Waiting for a queued reply without running the looper keeps the first reply unhandled
        // when the second tap happens, so both requests are in flight together.
        awaitQueuedReply();
        second.performClick();
        // After both replies the second order is shipped and 19 rows remain; the assertion below
        // shows the first two orders were removed, not two copies of one row.
        waitFor(() -> "1".equals(find(server.orders, "order_id", all.get(1)).get("ship_status")) && rows(list) == 19);
        assertEquals(all.subList(2, 21), orderIds(list));

        // The other 19 orders are shipped by post, so with the two shipped on screen, all 21
        // appear on the notice screen.
        for (String order : all.subList(2, 21)) {
            post("/Index/orderShip", "uid", uid(carrier), "id", id(order));
        }
        click(main, R.id.fragment_home_wl_notice);
        FetchNoticeActivity notice = open(main, FetchNoticeActivity.class);
        ListView shipped = (ListView) notice.findViewById(R.id.activity_fetchnotice_listView);
        waitFor(() -> rows(shipped) == 20);
        loadMore(shipped);
        waitFor(() -> rows(shipped) == 21);
        assertEquals(all, orderIds(shipped));

        // 到站提醒 succeeds but the reload fails: no row of the cleared list stays shown to be tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        shownButton(shipped).performClick();
        awaitQueuedReply();
        // The 到站提醒 reply has been queued while online; the reload that follows it runs offline and
        // fails.
        offline(() -> waitForToast("网络连接失败，请检查您的网络状态！"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // With the list cleared, no laid-out row carries an order button.
        assertNull(shownButton(shipped));
    }

    /**
     * Opens RecordActivity on its own and checks that it pages 21 orders the same way: a first
     * page of 20, then the last one after load-more.
     */
    @Test
    public void recordScreenPagesThroughAllOrders() {
        String carrier = register(PW, "物流");
        String mobile = register(PW, "车主");
        List<String> all = orders(mobile, carrier, 21);
        loggedIn(mobile);
        // The activity is built directly rather than opened from MainActivity; it follows the
        // login that loggedIn left behind.
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class).setup().get();
        ListView list = (ListView) record.findViewById(R.id.activity_record_listView);
        waitFor(() -> rows(list) == 20);
        loadMore(list);
        waitFor(() -> rows(list) == 21);
        assertEquals(all, orderIds(list));
    }

    /**
     * The carrier list request fails while the send screen opens, so no carrier can be chosen.
     * Submitting an otherwise full form must then name the missing carrier without uploading the
     * photo.
     */
    @Test
    public void sendAsksForACarrierWhenTheCarrierListFailed() {
        MainActivity main = loggedIn(register(PW, "车主"));
        click(main, R.id.fragment_home_send);
        // Declared outside the try so the finally can put the server back online before the form
        // is filled.
        SendActivity send;
        server.setOnline(false);
        try {
            send = open(main, SendActivity.class);
            waitForToast("服务器访问失败，请检查您的网络！");
        } finally {
            server.setOnline(true);
        }
        fillSendForm(send);
        int images = server.images.size();
        click(send, R.id.activity_send_ascertain);
        assertEquals("物流公司不能为空!", ShadowToast.getTextOfLatestToast());
        // The carrier check comes before any upload, so the server's image count is unchanged.
        assertEquals(images, server.images.size());
        assertFalse(send.isFinishing());
    }

    /**
     * 22 orders, the newest one shipped. On each of the first three tabs, a failed load-more keeps
     * the first page, a working one adds the rest, a failed refresh clears the rows, and a working
     * refresh brings back only the first page. The shipped tab clears the same way.
     */
    @Test
    public void myOrdersTabsPageOnAndRefreshAfterANetworkFailure() {
        String carrier = register(PW, "物流");
        String mobile = register(PW, "车主");
        List<String> all = orders(mobile, carrier, 22);
        post("/Index/orderShip", "uid", uid(carrier), "id", id(all.get(0)));
        MainActivity main = loggedIn(mobile);
        click(main, R.id.fragment_home_myorder);
        OrderActivity orders = open(main, OrderActivity.class);
        // 全部 and 待付款 hold all 22 orders, 待发货 the 21 not shipped: a full first page, then the rest.
        int[] tabs = {R.id.fragment_order_rb1, R.id.fragment_order_rb2, R.id.fragment_order_rb3};
        // all is newest first and all.get(0) is the shipped order, so the third tab holds the
        // other 21.
        List<List<String>> expected = Arrays.asList(all, all, all.subList(1, 22));
        for (int t = 0; t < 3; t++) {
            click(orders, tabs[t]);
            ListView list = shownList(orders);
            waitFor(() -> rows(list) == 20);
            List<String> first = orderIds(list);
            offline(() -> {
                // Dragging up by 300 asks for the next page; while offline it only toasts.
                pull(list, -300);
                waitForToast("网络连接失败，请检查您的网络状态！");
            });
            pull(list, -300);
            waitFor(() -> rows(list) > 20);
            assertEquals(expected.get(t), orderIds(list));
            offline(() -> {
                pull(list, 400);
                waitForToast("网络连接失败，请检查您的网络状态！");
                // This runs while still offline: the failed refresh has already removed the first
                // page's rows.
                assertNull(find(list, first.get(0)));
            });
            pull(list, 400);
            waitFor(() -> rows(list) == 20);
            // A refresh goes back to the first page of 20, the same rows as before paging.
            assertEquals(first, orderIds(list));
        }
        click(orders, R.id.fragment_order_rb4);
        ListView shipped = shownList(orders);
        waitFor(() -> rows(shipped) == 1);
        offline(() -> {
            pull(shipped, 400);
            waitForToast("网络连接失败，请检查您的网络状态！");
        });
        assertNull(find(shipped, all.get(0)));
    }

    /**
     * Hosts OrderFragments in a plain FragmentActivity and checks paging. Hiding and showing the
     * fragment must return it to the 全部 tab's first page. A quick rb2-then-rb1 switch must end on
     * rb1's rows once every request is answered.
     */
    @Test
    public void orderListPagesAndShowsOnlyTheCheckedTabsOrders() {
        String carrier = register(PW, "物流");
        String mobile = register(PW, "车主");
        List<String> all = orders(mobile, carrier, 22);
        server.markPaid(all.get(0));
        server.markPaid(all.get(1));
        loggedIn(mobile);
        // The order tab of MainActivity's other tab sets (addFragmentCz, Jxs, Wl), hosted as there.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        OrderFragments fragment = new OrderFragments();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // Running the looper lets the commit attach the fragment, so getView is no longer null.
        idle();
        ListView list = (ListView) fragment.getView().findViewById(R.id.fragment_order_listView);
        waitFor(() -> rows(list) == 20);
        pull(list, -300);
        waitFor(() -> rows(list) == 22);
        assertEquals(all, orderIds(list));
        hideAndShow(host, fragment);
        waitFor(() -> rows(list) == 20);
        pull(list, -300);
        waitFor(() -> rows(list) > 20);
        assertEquals(all, orderIds(list));

        click(fragment.getView(), R.id.fragment_order_rb2);
        waitFor(() -> rows(list) == 20);
        // The two newest orders were marked paid, so the unpaid tab starts from all.get(2).
        assertEquals(all.subList(2, 22), orderIds(list));
        hideAndShow(host, fragment);
        // Waiting until no request is in flight means a late reply for the old tab would already
        // have changed the list if it could.
        settle();
        assertEquals(all.subList(0, 20), orderIds(list));
        // Both clicks run without idling between them, so the rb2 and rb1 requests are in flight
        // together; only rb1's first page may end up shown.
        fragment.getView().findViewById(R.id.fragment_order_rb2).performClick();
        fragment.getView().findViewById(R.id.fragment_order_rb1).performClick();
        settle();
        assertEquals(all.subList(0, 20), orderIds(list));
        offline(() -> {
            pull(list, 400);
            waitForToast("网络连接失败，请检查您的网络状态！");
        });
        assertNull(find(list, all.get(0)));
    }

    // ---- helpers ----

    /** Starts the app, logs in through 我的 and comes back to 首页. */
    private MainActivity loggedIn(String mobile) {
        MainActivity main = startApp();
        login(main, mobile, PW);
        // login leaves the app on its 我的 tab; switching back to home makes the home buttons the
        // tests click next available.
        click(main, R.id.activity_main_home);
        return main;
    }

    private static void fillAddress(AddAddressActivity add, String name, String phone, String street, String detail) {
        type(add, R.id.activity_addaddress_name, name);
        type(add, R.id.activity_addaddress_phone, phone);
        type(add, R.id.activity_addaddress_street, street);
        type(add, R.id.activity_addaddress_detail, detail);
        // The area picker's first three children are the province, city and district spinners, in
        // that order.
        SelectCitiesDialogView area = (SelectCitiesDialogView) add.findViewById(R.id.activity_addaddress_area);
        String[] picks = {"广东省", "深圳市", "南山区"};
        for (int i = 0; i < 3; i++) {
            Spinner spinner = (Spinner) area.getChildAt(i);
            for (int j = 0; j < spinner.getCount(); j++) {
                if (picks[i].equals(spinner.getItemAtPosition(j))) {
                    spinner.setSelection(j);
                    // Idling after each selection lets its listener run before the next spinner's
                    // items are searched.
                    idle();
                }
            }
            // This fails if a name was not among the spinner's items.
            assertEquals(picks[i], spinner.getSelectedItem());
        }
    }

    /**
     * Shared by the add and edit forms: it waits for the form to finish, then returns its result
     * to the screen that opened it.
     */
    private void save(Activity form) {
        click(form, R.id.activity_addaddress_hold);
        waitFor(form::isFinishing);
        returned(form);
    }

    private static List<Boolean> defaults(ListView list) {
        List<Boolean> out = new ArrayList<>();
        // Reads the default checkbox of each data row in list order, skipping headers through
        // row().
        for (int i = 0; i < rows(list); i++) {
            out.add(((CheckBox) row(list, i).findViewById(R.id.activity_address_list_item_checkBox)).isChecked());
        }
        return out;
    }

    private void chooseAddress(SendActivity send, int button, int index) {
        // This expects exactly two addresses on the server; the choice screen loads them by
        // itself.
        click(send, button);
        ChoiceAddressActivity choice = open(send, ChoiceAddressActivity.class);
        ListView list = (ListView) choice.findViewById(R.id.activity_address_list);
        waitFor(() -> rows(list) == 2);
        // The click position counts the header views, as with every list here.
        list.performItemClick(row(list, index), list.getHeaderViewsCount() + index, 0);
        returned(choice);
    }

    private static Spinner chooseCarrier(SendActivity send, String carrier) {
        Spinner spinner = (Spinner) send.findViewById(R.id.activity_send_spinner);
        // The adapter appears only after the carrier list reply, so the spinner is polled before
        // it is searched by mobile.
        waitFor(() -> spinner.getAdapter() != null);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (carrier.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                idle();
            }
        }
        assertEquals(carrier, spinner.getSelectedItem());
        return spinner;
    }

    /** Taps the grid's add tile, then the popup's button, and hands the picker's result back. */
    private static void addPhoto(SendActivity send, int button, String action, Intent result) {
        AdapterView<?> grid = (AdapterView<?>) send.findViewById(R.id.activity_send_gridView);
        // The add tile is the last grid item, at count minus one; clicking it opens the popup with
        // the album and camera buttons.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        assertEquals(View.VISIBLE, send.findViewById(R.id.activity_send_popup).getVisibility());
        click(send, button);
        Intent started = shadowOf(send).getNextStartedActivity();
        assertEquals(action, started.getAction());
        // The result is delivered as if the picker had returned OK, and idle() lets the activity
        // handle it.
        shadowOf(send).receiveResult(started, Activity.RESULT_OK, result);
        idle();
    }

    private static Bitmap bitmap(int color) {
        // A small solid 8 by 8 bitmap is enough to give each photo a distinct image.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static byte[] png(int color) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the bytes.
        bitmap(color).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void tapInDialog(String message, String button) {
        // Only the most recent dialog is examined; it must be showing and contain both the message
        // text and the button text.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View root = dialog.getWindow().getDecorView();
        assertNotNull(find(root, message));
        find(root, button).performClick();
        idle();
    }

    private void scan(Activity from, String code) {
        CaptureActivity capture = open(from, CaptureActivity.class);
        View root = capture.getWindow().getDecorView();
        ((EditText) find(root, EditText.class)).setText(code);
        // The typed code is confirmed with the screen's 确定 button, and returned() passes the scan
        // result back to the caller.
        find(root, "确定").performClick();
        returned(capture);
    }

    private static List<String> trackLines(TrackActivity track) {
        ListView list = (ListView) track.findViewById(R.id.activity_track_listView);
        // The list fills after a reply, so it is polled until it has a line.
        waitFor(() -> list.getCount() > 0);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // The first row shows its message in a different text view from the later rows.
            out.add(text(row, i == 0 ? R.id.activity_track_list_msg2 : R.id.activity_track_list_msg1));
        }
        return out;
    }

    /** The order list of the 我的订单 tab that is shown, once it has loaded. */
    private static ListView shownList(OrderActivity orders) {
        // The container holds one child per tab, and only the visible child's list belongs to the
        // checked tab.
        ViewGroup frame = (ViewGroup) orders.findViewById(R.id.fragment_order_container);
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i).getVisibility() == View.VISIBLE) {
                return (ListView) frame.getChildAt(i).findViewById(R.id.fragment_order_list_listView);
            }
        }
        throw new AssertionError("no order tab shown");
    }

    private static List<String> shownOrders(OrderActivity orders) {
        // Idling first lets a tab click take effect; then the test waits for rows or for the empty
        // hint, so an empty tab also returns.
        idle();
        ListView list = shownList(orders);
        View hint = ((View) list.getParent()).findViewById(R.id.fragment_order_hint);
        waitFor(() -> rows(list) > 0 || hint.getVisibility() == View.VISIBLE);
        return orderIds(list);
    }

    private static List<String> orderIds(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows(list); i++) {
            // Positions are offset by the header count, and each item is read as an Orders object
            // for its waybill.
            out.add(((Orders) list.getItemAtPosition(list.getHeaderViewsCount() + i)).getOrder_id());
        }
        return out;
    }

    /** True once the view shows the image the loader fetched from that url. */
    private static boolean shows(ImageView view, String url) {
        Drawable drawable = view.getDrawable();
        MemoryCache cache = AppController.imageloader.getMemoryCache();
        // Memory cache keys begin with the url and an underscore. Comparing bitmaps by identity
        // proves the view shows exactly the bitmap loaded for that url, not just any image.
        for (String key : cache.keys()) {
            if (key.startsWith(url + "_") && drawable instanceof BitmapDrawable
                    && ((BitmapDrawable) drawable).getBitmap() == cache.get(key)) {
                return true;
            }
        }
        return false;
    }

    private static int rows(ListView list) {
        // The adapter's count includes header and footer views, such as the 查看更多 footer, so they
        // are subtracted to count data rows only.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static View row(ListView list, int index) {
        // The adapter builds a fresh row view instead of taking the on-screen child, so rows that
        // are not laid out can still be read.
        return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
    }

    private static String uid(String mobile) {
        // Registered users are found by their mobile, and their server "id" is the uid the
        // requests send.
        return find(server.users, "mobile", mobile).get("id");
    }

    private static String id(String orderId) {
        return find(server.orders, "order_id", orderId).get("id");
    }

    private static void addAddress(String mobile, String name, String phone, String detail) {
        // Seeded addresses are never default and all use the same area, so they cannot be mistaken
        // for the ones the form adds.
        post("/User/addAddress", "uid", uid(mobile), "name", name, "mobile", phone, "area", "北京市北京市朝阳区",
                "street", "", "detail", detail, "is_default", "0");
    }

    private static Map<String, String> address(String mobile, String name) {
        Map<String, String> found = null;
        // If several rows match, the last one wins; with no match the result is null.
        for (Map<String, String> a : server.addresses) {
            if (a.get("uid").equals(uid(mobile)) && a.get("name").equals(name)) {
                found = a;
            }
        }
        return found;
    }

    /** An order placed on the server as another session of the app would have; returns its waybill number. */
    private static String order(String mobile, String carrier, String goods, String money, boolean twoPhotos) {
        // The upload body is this data string; for two photos the same string is sent twice in a
        // row, and the reply's info array carries one url per image, joined here with commas.
        String img = "$data:image/png;base64," + Base64.encodeToString(png(Color.RED), Base64.NO_WRAP);
        String urls = "";
        for (JsonElement url : JsonParser.parseString(post("/Public/uploadBase64Img", "base64",
                twoPhotos ? img + img : img)).getAsJsonObject().getAsJsonArray("info")) {
            urls += (urls.isEmpty() ? "" : ",") + url.getAsString();
        }
        String reply = post("/Index/order", "uid", uid(mobile), "sender_address", "建国路1号", "sender_name", "王寄",
                "sender_mobile", "13800000011", "wl_id", uid(carrier), "wl_name", carrier, "wl_mobile", carrier,
                "shr_address", "南山大道2号", "shr_name", "赵收", "shr_mobile", "13800000022", "goods_title", goods,
                "goods_img", urls, "pay_type", "1", "money", money);
        // The reply's "orderid" field is the waybill number the tests use to identify orders.
        return JsonParser.parseString(reply).getAsJsonObject().get("orderid").getAsString();
    }

    /** Places that many orders from that sender, as in order(); returns their waybills, newest first. */
    private static List<String> orders(String mobile, String carrier, int count) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Inserting each new waybill at the front makes the result newest first, the order the
            // list screens show.
            out.add(0, order(mobile, carrier, "货" + i, "1", false));
        }
        return out;
    }

    private static Map<String, String> last(List<Map<String, String>> rows) {
        synchronized (server) {
            // Holds the server's monitor while it reads the size and the last element, so both
            // come from the same state.
            return rows.get(rows.size() - 1);
        }
    }

    /** Adds an address from the screen's add button; the screen's reload after it finds the device offline. */
    private void addThenGoOffline(Activity screen) {
        // The form is saved while online, so the new address does reach the server; only the
        // reload when the screen returns runs offline.
        click(screen, R.id.activity_address_item_modify_btn);
        AddAddressActivity add = open(screen, AddAddressActivity.class);
        fillAddress(add, "孙新", "13800000033", "科技园", "3号");
        click(add, R.id.activity_addaddress_hold);
        waitFor(add::isFinishing);
        offline(() -> {
            returned(add);
            // This screen's failure toast text differs from the one the order lists show.
            waitForToast("网络连接失败，请检查您的网络！");
        });
    }

    /** Runs the steps while the server cannot be reached. */
    private static void offline(Runnable steps) {
        // Resetting the toasts keeps a waitForToast inside the steps from matching an older toast.
        ShadowToast.reset();
        server.setOnline(false);
        try {
            steps.run();
        } finally {
            server.setOnline(true);
        }
    }

    /** Taps the list's 查看更多 footer, as pulling it up does, and lets the screen's 2 s delay pass. */
    private static void loadMore(ListView list) {
        // The footer is the adapter's last item; it must be visible before it is tapped.
        View footer = find(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list), "查看更多");
        assertEquals(View.VISIBLE, footer.getVisibility());
        footer.performClick();
        later(2);
    }

    /** The order button of the first row the list shows on screen, or null when it shows none. */
    private static View shownButton(ListView list) {
        // Only laid-out children are searched, so a cleared list yields null even if the adapter
        // still had items.
        for (int i = 0; i < list.getChildCount(); i++) {
            View button = list.getChildAt(i).findViewById(R.id.wl_order_item_btn);
            if (button != null) {
                return button;
            }
        }
        return null;
    }

    /** Waits, without running it, until a network reply is queued on the main looper. */
    private static void awaitQueuedReply() {
        // Polls every 10 ms for up to 10 s; the looper stops being idle once a reply from the
        // network is posted to it, and the reply is left unrun.
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            assertTrue("no reply", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void hideAndShow(FragmentActivity host, Fragment fragment) {
        // Idling after each commit makes the fragment go through a real hide and then a show,
        // instead of both changes landing in one pass.
        host.getSupportFragmentManager().beginTransaction().hide(fragment).commit();
        idle();
        host.getSupportFragmentManager().beginTransaction().show(fragment).commit();
        idle();
    }

    /** Runs the main looper until every request the app sent is answered and its reply handled. */
    private static void settle() {
        // cancelAll asks the filter about every request still in the queue; the filter returns
        // false for each one, so it cancels none and is used only to count them.
        waitFor(() -> {
            int[] pending = {0};
            AppController.queue.cancelAll((RequestQueue.RequestFilter) r -> {
                pending[0]++;
                return false; // cancels none: only counts the requests still in flight
            });
            return pending[0] == 0;
        });
    }

    /** Types every field of the send form and adds one photo; the carrier is left as it is. */
    private static void fillSendForm(SendActivity send) {
        // The money 25 is the amount the pay test expects in the hint; the camera photo makes the
        // form complete apart from the carrier.
        int[] fields = {R.id.activity_send_send_address, R.id.activity_send_send_name, R.id.activity_send_send_phone,
                R.id.activity_send_shr_address, R.id.activity_send_shr_name, R.id.activity_send_shr_phone,
                R.id.activity_send_wplx, R.id.activity_send_money};
        String[] values = {"建国路1号", "王寄", "13800000011", "南山大道2号", "赵收", "13800000022", "茶叶", "25"};
        for (int i = 0; i < fields.length; i++) {
            type(send, fields[i], values[i]);
        }
        addPhoto(send, R.id.layout_bottom_three_camera, MediaStore.ACTION_IMAGE_CAPTURE,
                new Intent().putExtra("data", bitmap(Color.GREEN)));
    }
}
