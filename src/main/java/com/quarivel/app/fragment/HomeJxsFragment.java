/*
 * Home screen fragment that shows a rotating image banner and sends button taps to tracking,
 * ordering and account screens. Creating the view wires the click handlers and posts a request for
 * banner entries. Gson parses the reply into ViewPagerStr entries, and their image URLs feed a
 * network banner. An empty reply or a network error falls back to one bundled local image instead.
 * The pager value records which banner was built, so item clicks open a web page only for network
 * entries. Login state is re-read from Sqlite on each resume and gates three of the buttons.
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

public class HomeJxsFragment extends Fragment implements View.OnClickListener {

	private ConvenientBanner	convenientBanner;
	/**
	 * Parsed banner entries, kept in reply order so a banner position maps straight back to its
	 * title and url in the click listener.
	 */
	private List<ViewPagerStr> list;
	private List<String> networkImages;
	private EditText orderId_edit;

	/**
	 * Drawable ids for the fallback banner shown when there are no network entries.
	 */
	private ArrayList<Integer> localImages = new ArrayList<Integer>();
	private String	orderId			= "";
	/**
	 * 0 selects the local-image banner, 1 the network banner; the value is passed to
	 * initViewPager.
	 */
	private int		pager = 0;
	/**
	 * Login flag; it stays 0 until onResume reads Sqlite, and 0 is treated as not logged in.
	 */
	private int		status;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_homecz, null);
		view.findViewById(R.id.fragment_homecz_switch).setOnClickListener(this);
		// initView ends by starting the banner request, so the layout must be inflated and wired
		// before this call.
		initView(view);
		return view;
	}

	private void initView(View view) {
		list = new ArrayList<>();
		convenientBanner = (ConvenientBanner) view.findViewById(R.id.fragment_homecz_viewPager);

		view.findViewById(R.id.fragment_homecz_erweima).setOnClickListener(this);

		orderId_edit = (EditText) view.findViewById(R.id.fragment_homecz_orderId);
		view.findViewById(R.id.fragment_homecz_query).setOnClickListener(this);

		view.findViewById(R.id.fragment_homecz_myorder).setOnClickListener(this);
		view.findViewById(R.id.fragment_homecz_send).setOnClickListener(this);
		view.findViewById(R.id.fragment_homecz_record).setOnClickListener(this);

		initPost();
	}

	// 网络请求操作
	private void initPost() {
		// 显示对话框
		AppController.setDialog(true);

		Map<String, String> params = new HashMap<String, String>();
		HttpUtils.getPost(HttpUrls.ADVERTISEMENT, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				initGetGson(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// Offline the banner shows the local image, as for an empty reply.
				initImage();
				// Same fallback as an empty reply: local images with pager 0.
				pager = 0;
				initViewPager(pager);
				// 关闭对话框
				AppController.setDialog(false);
				StringUtils.showToast(getActivity(), "网络连接失败，请检查您的网络状态！");
			}
		});
	}

	// 对Gson数据解析
	private void initGetGson(String response) {
		Log.e("***", "response = " + response);
		if (!StringUtils.isEmpty(response)) {
			// A TypeToken carries the generic LinkedList<ViewPagerStr> type, which a plain class
			// literal cannot express.
			Type listType = new TypeToken<LinkedList<ViewPagerStr>>() {
			}.getType();
			Gson gson = new Gson();
			LinkedList<ViewPagerStr> strs = gson.fromJson(response, listType);
			// Entries are appended to list rather than replacing it.
			list.addAll(strs);

			networkImages = new ArrayList<>();
			// Builds the URL list in the same order as list, so page i shows list.get(i) and a
			// click on page i opens that entry's url.
			for (int i = 0; i < list.size(); i++)
				networkImages.add(list.get(i).getImgurl());

			// Non-empty reply selects the network branch in initViewPager.
			pager = 1;
		} else {
			initImage();
			pager = 0;
		}

		// Both branches meet here, so the banner is always built before the dialog is closed.
		initViewPager(pager);
		// 关闭对话框
		AppController.setDialog(false);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();

		switch (v.getId()) {
			case R.id.fragment_homecz_switch:
				// Logging out resets the stored status to "0" and removes saved users. It then
				// finishes the host activity, so the welcome screen replaces this one.
				Sqlite.updateStatus("0", "");
				Sqlite.deleteAllUser();
				intent.setClass(getActivity(), WelcomeActivity.class);
				startActivity(intent);
				getActivity().finish();
				break;
			case R.id.fragment_homecz_erweima:
				intent.setClass(getActivity(), CaptureActivity.class);
				// REQUEST_CODE_SCAN must match the check in onActivityResult.
				startActivityForResult(intent, Common.REQUEST_CODE_SCAN);
				break;
			// 物流查询
			case R.id.fragment_homecz_query:
				orderId = orderId_edit.getText().toString();
				Log.e("***", "orderId=" + orderId);
				// Only an exactly empty string is rejected; any other text, including spaces, is
				// sent to tracking as the order id.
				if (!orderId.equals("")) {
					intent.setClass(getActivity(), TrackActivity.class);
					intent.putExtra("orderId", orderId);
					startActivity(intent);
				} else {
					StringUtils.showToast(getActivity(), "运单号不能为空，请重新输入！");
				}
				break;
			// 我的派单
			case R.id.fragment_homecz_myorder:
				// These three buttons share one rule: status 0 shows the login toast, and any
				// other value opens the screen.
				if (status == 0) {
					StringUtils.showToast(getActivity(), "您还没有登录，请先登录！");
				} else {
					intent.setClass(getActivity(), OrderActivity.class);
					startActivity(intent);
				}
				break;
			// 下单
			case R.id.fragment_homecz_send:
				if (status == 0) {
					StringUtils.showToast(getActivity(), "您还没有登录，请先登录！");
				} else {
					intent.setClass(getActivity(), SendActivity.class);
					startActivity(intent);
				}
				break;
			// 下单记录
			case R.id.fragment_homecz_record:
				if (status == 0) {
					StringUtils.showToast(getActivity(), "您还没有登录，请先登录！");
				} else {
					intent.setClass(getActivity(), RecordActivity.class);
					startActivity(intent);
				}
				break;
		}
	}

	private void initImage() {
		// Appends a single default image id; localImages is not cleared here.
		localImages.add(R.mipmap.image_default);
	}

	private void initViewPager(final int index) {

		// Index 0 builds pages from drawable ids with LocalImageHolderView; any other index builds
		// them from URLs with NetworkImageHolderView. Both use the same indicator dots, alignment
		// and transformer.
		if (index == 0) {
			convenientBanner.setPages(new CBViewHolderCreator<LocalImageHolderView>() {
				@Override
				public LocalImageHolderView createHolder() {
					return new LocalImageHolderView();
				}
			}, localImages).setPageIndicator(new int[] {R.mipmap.gray_point, R.mipmap.white_point}).setPageIndicatorAlign(
					ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT).setPageTransformer(ConvenientBanner.Transformer(2));
		} else {
			convenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
				@Override
				public NetworkImageHolderView createHolder() {
					return new NetworkImageHolderView();
				}
			}, networkImages).setPageIndicator(new int[] {R.mipmap.gray_point, R.mipmap.white_point}).setPageIndicatorAlign(
					ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT).setPageTransformer(ConvenientBanner.Transformer(2));
		}

		// 设置点击监听事件
		convenientBanner.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				// Local fallback pages have no matching ViewPagerStr entries, so clicks on them
				// are ignored.
				if (index != 0) {
					Intent intent = new Intent(getActivity(), WebActivity.class);
					intent.putExtra("title", list.get(position).getTitle());
					intent.putExtra("url", list.get(position).getUrl());
					startActivity(intent);
				}
			}
		});
	}

	// Sqlite数据库查询，判断是否保存为登录状态
	private void initLoginStatus() {
		// Only "0" and "1" change status; any other stored value leaves the previous status in
		// place.
		switch (Sqlite.queryStatus()) {
			case "0":
				status = 0;
				break;
			case "1":
				status = 1;
				break;
		}
	}

	@Override
	public void onResume() {
		// Auto-turning every 5000 ms starts on each resume and is stopped in onPause, so the
		// banner only turns while the fragment is visible.
		super.onResume();
		// 开始翻页,设置自动翻页时间间隔
		convenientBanner.startTurning(5000);

		// Re-read on every resume so a login completed on another screen takes effect when the
		// user returns.
		initLoginStatus();
	}

	// 停止翻页
	@Override
	public void onPause() {
		super.onPause();
		convenientBanner.stopTurning();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// DECODED_CONTENT_KEY holds the scanned text, used directly as the order id.
		if (requestCode == Common.REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK && data != null) {
			// The scanned text goes to TrackActivity without the empty check used for typed order
			// ids.
			orderId = data.getStringExtra(Common.DECODED_CONTENT_KEY);
			Intent intent = new Intent(getActivity(), TrackActivity.class);
			intent.putExtra("orderId", orderId);
			startActivity(intent);
		}
	}
}
