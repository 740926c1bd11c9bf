/*
 * Shows a home screen with an auto-rotating ad banner and buttons that look up a waybill, open the
 * order, send, delivery, record and notice screens, or log out. onCreateView calls initView, which
 * wires the clicks and then calls initPost. The server reply goes to initGetGson, or a failure
 * goes to the error listener, and both end in initViewPager with pager set to 0 for the local
 * image or 1 for the server images. The ad list and the URL list share positions, so a banner tap
 * can find its entry. The login flag is reread from Sqlite in each onResume and gates five of the
 * buttons.
 */
package com.quarivel.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.karics.library.zxing.android.CaptureActivity;
import com.galdeno.sql.db.Sqlite;
import com.quarivel.app.R;
import com.quarivel.app.activity.DeliveryActivity;
import com.quarivel.app.activity.FetchNoticeActivity;
import com.quarivel.app.activity.OrderActivity;
import com.quarivel.app.activity.RecordActivity;
import com.quarivel.app.activity.SendActivity;
import com.quarivel.app.activity.TrackActivity;
import com.quarivel.app.activity.WebActivity;
import com.quarivel.app.activity.WelcomeActivity;
import com.quarivel.app.app.AppController;
import com.quarivel.app.network.HttpUrls;
import com.quarivel.app.network.HttpUtils;
import com.quarivel.app.pojo.ViewPagerStr;
import com.quarivel.app.tool.Common;
import com.quarivel.app.tool.StringUtils;
import com.quarivel.app.view.LocalImageHolderView;
import com.quarivel.app.view.NetworkImageHolderView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 物流店
 */
public class HomeCzFragment extends Fragment implements View.OnClickListener {
    /**
     * Banner that initViewPager fills. onResume starts its rotation and onPause stops it, so it
     * must be found before the first onResume; initView does this during onCreateView.
     */
    private ConvenientBanner convenientBanner;
    private ArrayList<Integer> localImages = new ArrayList<>();// 没有网络的广告图片
    /**
     * Parsed ad entries from the server. Position i here matches position i in networkImages and
     * in the banner.
     */
    private List<ViewPagerStr> list; // 与广告相关的json
    private List<String> networkImages; // 网络连接的广告图片
    private EditText orderId_edit;
    private String orderId = "";
    /**
     * Chooses which page set is shown: 0 uses localImages and 1 uses networkImages. It is passed
     * to initViewPager and captured there, so banner taps open links only for server ads.
     */
    private int pager = 0;
    /**
     * Set to 1 or 0 from the stored Sqlite login status on each onResume. onClick treats 0 as not
     * logged in.
     */
    private int status = 0; // 登录状态

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_homecz, null);

        // The logout button is wired here rather than in initView, but it goes to the same onClick
        // as the others.
        view.findViewById(R.id.fragment_homecz_switch).setOnClickListener(this);

        initView(view);

        return view;
    }

    /**
     * 初始化view
     */
    private void initView(View view) {

        // Created before the request is sent, so the response callback always has a list to append
        // to.
        list = new ArrayList<>();
        convenientBanner = (ConvenientBanner) view.findViewById(R.id.fragment_homecz_viewPager);

        view.findViewById(R.id.fragment_homecz_erweima).setOnClickListener(this);

        orderId_edit = (EditText) view.findViewById(R.id.fragment_homecz_orderId);
        view.findViewById(R.id.fragment_homecz_query).setOnClickListener(this);
        view.findViewById(R.id.fragment_homecz_myorder).setOnClickListener(this);
        view.findViewById(R.id.fragment_homecz_send).setOnClickListener(this);
        view.findViewById(R.id.fragment_homecz_grabbed).setOnClickListener(this);
        view.findViewById(R.id.fragment_homecz_record).setOnClickListener(this);
        view.findViewById(R.id.fragment_homecz_notice).setOnClickListener(this);

        // The banner request goes out last, after every view the callbacks touch has been found.
        initPost();
    }

    /**
     * 向服务器请求横幅数据
     */
    private void initPost() {
        // Shows the shared loading dialog. Both the success path in initGetGson and the error
        // listener turn it off after the banner is set.
        AppController.setDialog(true);
        // The request carries no parameters.
        Map<String, String> params = new HashMap<>();
        HttpUtils.getPost(HttpUrls.ADVERTISEMENT, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                initGetGson(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Offline the banner shows the local image, as for an empty reply.
                initImage();
                // Zero selects the local image set in initViewPager.
                pager = 0;
                initViewPager(pager);
                AppController.setDialog(false);
                StringUtils.showToast(getActivity(), "网络连接失败，请检查您的网络状态！");
            }
        });
    }

    /**
     * 解析服务器返回的图片url
     */
    private void initGetGson(String response) {
        // An empty reply is handled like a failure and shows the local default image instead of
        // server ads.
        if (!StringUtils.isEmpty(response)) {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // ViewPagerStr objects rather than plain maps.
            Type listType = new TypeToken<LinkedList<ViewPagerStr>>() {
            }.getType();
            Gson gson = new Gson();
            LinkedList<ViewPagerStr> strs = gson.fromJson(response, listType);

            // Parsed entries are appended to list, and the banner click handler reads each entry's
            // title and url by position.
            list.addAll(strs);

            networkImages = new ArrayList<>();
            // Builds the image URL list in the same order as list. For example, three ads give
            // three URLs, and banner position 2 maps to list.get(2).
            for (int i = 0; i < list.size(); i++) {
                networkImages.add(list.get(i).getImgurl());
            }
            pager = 1;
        } else {
            initImage();
            pager = 0;
        }
        initViewPager(pager);
        AppController.setDialog(false);
    }

    @Override
    public void onClick(View v) {
        // One Intent is made per click, and each case sets its target class before starting it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.fragment_homecz_switch: //点击退出登录
                // Logging out resets the stored status to "0" and removes all saved users before
                // opening the welcome screen.
                Sqlite.updateStatus("0", "");
                Sqlite.deleteAllUser();
                intent.setClass(getActivity(), WelcomeActivity.class);
                startActivity(intent);
                // Finishing the host activity keeps the back button from returning to this screen.
                getActivity().finish();
                break;
            case R.id.fragment_homecz_erweima: // 扫二维码
                intent.setClass(getActivity(), CaptureActivity.class);
                // REQUEST_CODE_SCAN must match the check in onActivityResult, or the scan result is
                // ignored.
                startActivityForResult(intent, Common.REQUEST_CODE_SCAN);
                break;
            case R.id.fragment_homecz_query: // 点击查询
                // The typed number is read at click time. Only an exactly empty string is
                // rejected, so a value of spaces still goes to TrackActivity.
                orderId = orderId_edit.getText().toString();
                Log.e("***", "orderId=" + orderId);
                if (orderId.equals("")) {
                    StringUtils.showToast(getActivity(), "运单号不能为空，请重新输入！");
                } else {
                    intent.setClass(getActivity(), TrackActivity.class);
                    intent.putExtra("orderId", orderId);
                    startActivity(intent);
                }
                break;
            case R.id.fragment_homecz_myorder: // 点击我的订单
                // This and the next four buttons share one check: with status 0 a login prompt
                // toast appears and no screen opens.
                if (status == 0) {
                    StringUtils.showToast(getActivity(), "您还没有登录，请先登录！");
                } else {
                    intent.setClass(getActivity(), OrderActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.fragment_homecz_send: // 点击发送货源
                if (status == 0) {
                    StringUtils.showToast(getActivity(), "您还没有登录，请先登录！");
                } else {
                    intent.setClass(getActivity(), SendActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.fragment_homecz_grabbed:  // 点击派件
                if (status == 0) {
                    StringUtils.showToast(getActivity(), "您还没有登录，请先登录！");
                } else {
                    intent.setClass(getActivity(), DeliveryActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.fragment_homecz_record: // 数据统计
                if (status == 0) {
                    StringUtils.showToast(getActivity(), "您还没有登录，请先登录！");
                } else {
                    intent.setClass(getActivity(), RecordActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.fragment_homecz_notice: // 物流信息
                if (status == 0) {
                    StringUtils.showToast(getActivity(), "您还没有登录，请先登录！");
                } else {
                    intent.setClass(getActivity(), FetchNoticeActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 初始化没有网络的本地图片
     */
    private void initImage() {
        // Adds one entry per call, so each empty or failed reply adds another default image.
        localImages.add(R.mipmap.image_default);
    }

    /**
     * 初始化 ConvenientBanner
     */
    private void initViewPager(final int index) {
        // Index 0 builds pages from drawable resource ids with LocalImageHolderView. Any other
        // value builds them from URL strings with NetworkImageHolderView.
        if (index == 0) {
            convenientBanner.setPages(
                    new CBViewHolderCreator<LocalImageHolderView>() {
                        @Override
                        public LocalImageHolderView createHolder() {
                            return new LocalImageHolderView();
                        }
                    }, localImages)
                    //设置指示器的图片
                    .setPageIndicator(new int[]{R.mipmap.gray_point, R.mipmap.white_point})
                    .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT)
                            //设置翻页动画
                    .setPageTransformer(ConvenientBanner.Transformer(2));
        } else {
            convenientBanner.setPages(
                    new CBViewHolderCreator<NetworkImageHolderView>() {
                        @Override
                        public NetworkImageHolderView createHolder() {
                            return new NetworkImageHolderView();
                        }
                    }, networkImages)
                    //设置指示器的图片
                    .setPageIndicator(new int[]{R.mipmap.gray_point, R.mipmap.white_point})
                    .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT)
                            //设置翻页动画
                    .setPageTransformer(ConvenientBanner.Transformer(2));
        }
//监听事件
        convenientBanner.setOnItemClickListener(new OnItemClickListener() {
            // The listener is replaced on each call and captures index, so taps on the local
            // fallback image do nothing.
            @Override
            public void onItemClick(int position) {
                if (index != 0) {
                    // Opens the tapped ad in WebActivity, using the title and url at the same
                    // position in list.
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    intent.putExtra("title", list.get(position).getTitle());
                    intent.putExtra("url", list.get(position).getUrl());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 初始化登录状态
     */
    private void initLoginStatus() {
        String state = Sqlite.queryStatus(); // 查询用户登录状态
        // Only "1" and "0" change status; any other stored value leaves the previous one in place.
        switch (state) {
            case "1":
                status = 1;
                break;
            case "0":
                status = 0;
                break;
        }
    }

    //开始轮播
    @Override
    public void onResume() {
        super.onResume();
        // Rotation restarts each time the fragment becomes visible, turning pages every 5000 ms.
        // The login state is reread here, so a login or logout on another screen applies when the
        // user comes back.
        convenientBanner.startTurning(5000);
        initLoginStatus();
    }

    //停止轮播
    @Override
    public void onPause() {
        super.onPause();
        // Stopping rotation while paused keeps the banner from turning pages when it is not on
        // screen.
        convenientBanner.stopTurning();
    }

    /**
     * 处理扫码返回的运单号
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan started with REQUEST_CODE_SCAN is handled; a cancelled scan does
        // nothing.
        if (requestCode == Common.REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK) {
            // A null result Intent is ignored even when the scan reported success.
            if (data != null) {
                // 显示扫描到的内容
                orderId = data.getStringExtra(Common.DECODED_CONTENT_KEY);
                Intent intent = new Intent(getActivity(), TrackActivity.class);
                intent.putExtra("orderId", orderId);
                startActivity(intent);
            }
        }
    }
}
