/*
 * Shows one news article and its comments, and lets a logged-in user post a comment or a quoted
 * reply. The article id arrives in the launching intent. The article's title, time and HTML body
 * are wrapped into a page and loaded in a WebView that sits as the list's header. Comments are
 * fetched only on pull-up load-more, after a two-second delay, or again after a successful post,
 * which first clears the list. The data list backs the adapter, and each request replaces the
 * shared params map. Replies quote the comment at the public position index.
 */
package com.quarivel.app.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdeno.sql.db.Sqlite;
import com.quarivel.app.R;
import com.quarivel.app.adapter.NewsDetailsAdapter;
import com.quarivel.app.app.AppController;
import com.quarivel.app.network.HttpUrls;
import com.quarivel.app.network.HttpUtils;
import com.quarivel.app.pojo.Comment;
import com.quarivel.app.pojo.Judge;
import com.quarivel.app.pojo.NewsLists;
import com.quarivel.app.tool.StringUtils;
import com.quarivel.app.view.XListView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * @Description:新闻详情Activity
 */
public class NewsDetailsActivity extends Activity implements View.OnClickListener,
		XListView.IXListViewListener {
	private String id; // id

	private TextView title; // title
	private TextView time; // time
	private WebView web; // 新闻内容
	private EditText content_edit, com_content; // 评论Edit
	private XListView listView; // listView
	private List<Comment> data; // Comment数据
	private NewsDetailsAdapter adapter; // Adapter
	private Handler handler; // Handler
	/**
	 * The reply dialog; hidden after a reply is sent, cancelled or refused for a missing login.
	 */
	public View comment; // 嵌入的回复布局
	/**
	 * Read as an index into data when a reply is built; this class only reads it, so it stays 0
	 * unless set through this public field.
	 */
	public int position = 0; // 回复listView某条
	private Map<String, String> params; // 参数存放位置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newsdetails);

		id = getIntent().getStringExtra("id");
		View title_view = findViewById(R.id.activity_newsdetails_title);
		TextView title_name = (TextView) title_view
				.findViewById(R.id.layout_head_btn_name);
		View title_notify = title_view
				.findViewById(R.id.layout_head_btn_back);
		title_name.setText(R.string.detail_text);
		title_notify.setOnClickListener(this);

		View com = findViewById(R.id.activity_newsdetails_comment);
		content_edit = (EditText) com.findViewById(R.id.comment_item_content);
		com.findViewById(R.id.comment_item_publish).setOnClickListener(this);
		comment = findViewById(R.id.activity_newsdetails_dialog);
		com_content = (EditText) comment.findViewById(R.id.comment_content);
		comment.findViewById(R.id.comment_cancel).setOnClickListener(this);
		comment.findViewById(R.id.comment_publish).setOnClickListener(this);

		listView = (XListView) findViewById(R.id.activity_newsdetails_listView);
		// Runs before setAdapter, so the WebView header is in place when the adapter is attached.
		initView();
		data = new ArrayList<Comment>();
		adapter = new NewsDetailsAdapter(NewsDetailsActivity.this, data);
		listView.setAdapter(adapter);
		// Pull-down refresh is off and onRefresh does nothing, so comments arrive only through
		// load-more or after a post.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		handler = new Handler();

		// Only the article is requested at start; no comments are fetched until load-more or a
		// post.
		initGetDetails();
	}

	/**
	 * @Title: initGetComment
	 * @Description: 获取评论
	 */
	private void initGetComment() {
		params = new HashMap<String, String>();
		params.put("article_id", id);
		Log.e("***", "params = " + params);
		HttpUtils.getPost(HttpUrls.NEWSCOMMENTS, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				initGetGsonComment(response);
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				StringUtils.showToast(NewsDetailsActivity.this, "网络连接失败，请检查您的网络！");
			}
		});
	}

	/**
	 * @Title: initGetGsonComment
	 * @Description: 对获取的评论数据进行处理
	 */
	private void initGetGsonComment(String str) {
		Log.e("***", "response = " + str);
		if (!StringUtils.isEmpty(str)) {
			// 解析list
			Type listType = new TypeToken<LinkedList<Comment>>() {
			}.getType();
			Gson gson = new Gson();
			LinkedList<Comment> comment = gson.fromJson(str, listType);
			// Results are appended, so any refetch must clear data first, as the add-comment path
			// does.
			data.addAll(comment);
			adapter.notifyDataSetChanged();

			// Load-more is switched off after any answer, empty or not, so one fetch is taken to
			// bring every comment.
			listView.setPullLoadEnable(false);
			listView.setPullLoadText(true);
		} else {
			listView.setPullLoadEnable(false);
			listView.setPullLoadText(true);
		}
	}

	/**
	 * @Title: initGetDetails
	 * @Description: 获取新闻详情
	 */
	private void initGetDetails() {
		AppController.setDialog(true);
		// params得到参数,id为编号
		params = new HashMap<String, String>();
		params.put("id", id);
		HttpUtils.getPost(HttpUrls.NEWSDETAILS, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				initGetGson(response);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError e) {
				AppController.setDialog(false);
				StringUtils.showToast(NewsDetailsActivity.this, "网络连接失败，请检查您的网络！");
			}
		});
	}

	/**
	 * @Title: initGetGson
	 * @Description: 对获取的新闻数据进行处理
	 */
	private void initGetGson(String str) {
		Log.e("***", "response = " + str);
		if (!StringUtils.isEmpty(str)) {
			// 解析单个数据
			Gson gson = new Gson();
			NewsLists lists = gson.fromJson(str, NewsLists.class);
			initAddView(lists);
			// The dialog opened in initGetDetails is closed here on both branches.
			AppController.setDialog(false);
		} else {
			AppController.setDialog(false);
		}
	}

	/**
	 * @Title: initView
	 * @Description: 将xml中的控件加入到listView中
	 */
	private void initView() {
		View view = LayoutInflater.from(NewsDetailsActivity.this).inflate(
				R.layout.activity_newsdetails_list_item1, null);
		web = (WebView) view
				.findViewById(R.id.activity_newsdetails_list_web);
		listView.addHeaderView(view);
	}

	/**
	 * @Title: initAddView
	 * @Description: 向listView中添加各个数据
	 */
	private void initAddView(NewsLists obj) {
		String content = getHtmlData(obj.getTitle(), obj.getAddtime(), obj.getContent());
		web.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		WebSettings webSettings = web.getSettings();
		web.setWebViewClient(new WebViewClient());
		web.getSettings().setDefaultTextEncodingName("utf-8");
		// TEXT_AUTOSIZING exists from API 19 on; older releases use NORMAL layout.
		if (Build.VERSION.SDK_INT >= 19) {
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
		} else {
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		}
		// Loaded with a base URL rather than as a data: URL, so the '#' of the CSS colours does not
		// end the page as a URL fragment would; the encoding argument decodes the UTF-8 text.
		web.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
	}

	/**
	 * @Title: getHtmlData
	 * @Description: WebView加载图片处理
	 */
	private String getHtmlData(String title, String time, String bodyHTML) {
		// Images are scaled to the page width, the title is centred in h2, and the time sits under
		// it in small grey text above a rule. For example, title "A", time "B" and body "<p>x</p>"
		// give <html><head>…</head><body><h2>A</h2><p class='time'>B</p><p>x</p></body></html>.
		String head1 = "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"><style>body{}";
		String head2 = "img{max-width: 100%; width:100%; height:auto; display:block; margin:4px auto;}";
		String head3 = "h2{text-align:center; margin:10px auto}p.time{text-align:center; color:#ccc; font-size:12px; padding-bottom:4px; border-bottom:1px solid #BDBABD;}";
		String head4 = "</style></head>";
		String head = head1 + head2 + head3 + head4;
		return "<html>" + head + "<body><h2>" + title + "</h2><p class='time'>"
				+ time + "</p>" + bodyHTML + "</body></html>";
	}

	/**
	 * @Title: onClick
	 * @Description: 界面控件点击事件
	 */
	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		switch (v.getId()) {
		case R.id.comment_cancel:
			com_content.setText("");
			comment.setVisibility(View.GONE);
			imm.hideSoftInputFromWindow(com_content.getWindowToken(), 0);
			break;
		case R.id.comment_publish:
			// Code 2 marks the reply dialog and 1 the comment bar; the keyboard is hidden from
			// whichever box was used.
			initPublishComment(2);
			imm.hideSoftInputFromWindow(com_content.getWindowToken(), 0);
			break;
		case R.id.comment_item_publish:
			initPublishComment(1);
			imm.hideSoftInputFromWindow(content_edit.getWindowToken(), 0);
			break;
		case R.id.layout_head_btn_back:
			finish();
			break;
		}
	}

	/**
	 * @Title: initAddComment
	 * @Description: 添加评论
	 */
	private void initAddComment(String content) {
		params = new HashMap<String, String>();
		params.put("uid", Sqlite.queryToken());
		params.put("article_id", id);
		try {
			// The bytes come from the default charset and are read back as UTF-8; on Android the
			// default is UTF-8, so the text comes back unchanged.
			params.put("content", new String(content.getBytes(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils.getPost(HttpUrls.ADDNEWSCOMMENT, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				initGetGsonAddComment(response);
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				StringUtils.showToast(NewsDetailsActivity.this, "网络连接失败，请检查您的网络！");
			}

		});
	}

	/**
	 * @Title: initGetGsonAddComment
	 * @Description: 对添加的评论信息进行处理
	 */
	private void initGetGsonAddComment(String str) {
		Log.e("***", "response = " + str);
		if (!StringUtils.isEmpty(str)) {
			Gson gson = new Gson();
			Judge obj = gson.fromJson(str, Judge.class);
			// On success the list is emptied and load-more text reset before comments are fetched
			// again, so the new comment appears without duplicates.
			if (obj.getStatus() == 1) {
				listView.setPullLoadText(false);
				data.clear();
				adapter.notifyDataSetChanged();
				initGetComment();
				StringUtils.showToast(NewsDetailsActivity.this, "评论成功！");
			} else {
				StringUtils.showToast(NewsDetailsActivity.this, "评论失败！");
			}
		} else {
			StringUtils.showToast(NewsDetailsActivity.this, "评论失败！");
		}
	}

	/**
	 * @Title: initPublishComment
	 * @Description: 按登录状态发表评论或回复
	 */
	private void initPublishComment(int btn) {
		// "0" means not logged in and "1" logged in; any other stored status does nothing.
		switch (Sqlite.queryStatus()) {
		case "0":
			if (btn == 2) {
				comment.setVisibility(View.GONE);
			}
			StringUtils.showToast(NewsDetailsActivity.this, "您还没有登录，请先登录！");
			break;
		case "1":
			if (btn == 1) {
				String content = content_edit.getText().toString();
				if (!StringUtils.isEmpty(content)) {
					initAddComment(content);
					content_edit.setText("");
				} else {
					content_edit.setText("");
					StringUtils.showToast(NewsDetailsActivity.this, "评论内容不能为空！");
				}
			} else {
				String content = com_content.getText().toString();
				if (!StringUtils.isEmpty(content)) {
					// 回复的引用内容
					String original = data.get(position).getContent();
					String name = data.get(position).getName();
					// A phone-number name is masked before quoting, for example "13812345678"
					// becomes "138****5678".
					if (StringUtils.isMobileNO(name)) {
						name = name.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
					}
					// Only the text after the last '>' is quoted, so "a<br>c" quotes "c"; with no
					// '>' the index is -1 and the whole string is kept.
					int tagEnd = original.lastIndexOf(">");
					name = TextUtils.htmlEncode(name == null ? "" : name);
					// Html.fromHtml turns entities back into plain text, and htmlEncode escapes
					// the result so it is shown as text inside the new markup.
					String quoted = TextUtils.htmlEncode(Html.fromHtml(
							original.substring(tagEnd + 1, original.length())).toString());
					// The reply shows a blue 回复, the black name, then the user's escaped text in
					// grey.
					String reply = "<font color='#10AEFF'>回复</font>"
							+ "<font color='#000000'>" + name + ":</font>"
							+ "<font color='#585858'>" + TextUtils.htmlEncode(content) + "</font>";
					original = "<font color='#BDBABD' style='padding-left:20px; background-color:#f00;'>"
							+ name
							+ ":"
							+ quoted
							+ "</font>";
					// A line break and a full-width space set the grey quote of the original on
					// its own indented line.
					reply += "<br>\u3000" + original;
					Log.e("***", "content = " + reply);
					initAddComment(reply);
					com_content.setText("");
					comment.setVisibility(View.GONE);
				} else {
					com_content.setText("");
					comment.setVisibility(View.GONE);
					StringUtils.showToast(NewsDetailsActivity.this, "评论内容不能为空！");
				}
			}
			break;
		}
	}

	/**
	 * @Title: onRefresh
	 * @Description: 下拉执行
	 */
	@Override
	public void onRefresh() {

	}

	/**
	 * @Title: onLoadMore
	 * @Description: 上拉执行
	 */
	@Override
	public void onLoadMore() {
		// After a two-second delay the fetch is sent and the list's loading state is ended at
		// once, before any answer arrives.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				initGetComment();
				listView.onLoad("刚刚");
			}
		}, 2 * 1000);
	}

	/**
	 * @Title: onNoInfo
	 * @Description: 没有更多执行
	 */
	@Override
	public void onNoInfo() {
	}
}
