/*
 * Extends ListView with a pull-down header and a load-more footer that it owns. The header's depth
 * is the height of headerContent, and the footer's pull depth is extra bottom padding on
 * footerText; both follow the finger and are settled on release. The flags refreshing, loading and
 * noMore decide which listener callback fires, and the caller must call onLoad to clear refreshing
 * or loading once its work ends. A release after pulling is turned into a cancel so no list item
 * is clicked.
 */
package com.quarivel.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quarivel.app.R;

/**
 * 下拉刷新、上拉加载的 ListView
 * <p>构造时加入自己的刷新头（position 0）和加载脚；头、脚都不可作为列表项点击。</p>
 */
public class XListView extends ListView {
    /**
     * Example: a 90 px finger move adds 50 px of header or footer depth.
     */
    private static final float PULL_RATIO = 1.8f; // 手指移动距离与头/脚伸出距离之比

    private IXListViewListener listener;
    private LinearLayout headerContent;
    private TextView headerState, headerTimeLabel, headerTime;
    private TextView footerText;
    /**
     * 60 dp in pixels, 120 px at density 2.0; also the height the header holds while refreshing.
     */
    private int refreshHeight; // 松开即刷新的头部高度（60dp）
    private int loadDistance;  // 松开即加载的上拉距离（50dp）
    /**
     * Base top and bottom padding of the footer text; bottom padding above this base is the pull
     * depth.
     */
    private int footerPadding;

    private boolean refreshEnable = true, refreshing;
    private boolean loadEnable, loading, noMore;
    private int touchSlop;
    /**
     * A lastY of -1 means no gesture is being tracked; it is reset on release or cancel.
     */
    private float downY, lastY = -1;
    private boolean pulled; // 本次手势拉出过头或脚：松手时不算点击列表项

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        float density = getResources().getDisplayMetrics().density;
        refreshHeight = (int) (60 * density);
        loadDistance = (int) (50 * density);
        footerPadding = (int) (14 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        int textColor = getResources().getColor(R.color.text);

        // 刷新头：外层随列表宽度，内容层的高度即拉出的距离
        LinearLayout header = new LinearLayout(context);
        headerContent = new LinearLayout(context);
        headerContent.setOrientation(LinearLayout.VERTICAL);
        headerContent.setGravity(Gravity.CENTER);
        // Height 0 keeps the header hidden until a pull sets it.
        header.addView(headerContent, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0));
        headerState = new TextView(context);
        headerState.setTextColor(textColor);
        headerState.setText("下拉刷新");
        headerContent.addView(headerState);
        LinearLayout timeRow = new LinearLayout(context);
        headerTimeLabel = new TextView(context);
        headerTimeLabel.setTextColor(textColor);
        headerTimeLabel.setTextSize(12);
        headerTimeLabel.setText("上次更新：");
        headerTime = new TextView(context);
        headerTime.setTextColor(textColor);
        headerTime.setTextSize(12);
        timeRow.addView(headerTimeLabel);
        timeRow.addView(headerTime);
        headerContent.addView(timeRow);
        // isSelectable false keeps the header from being clicked or selected as an item; it is
        // always position 0.
        addHeaderView(header, null, false);

        // 加载脚：点击加载更多（没有更多时通知 onNoInfo）
        LinearLayout footer = new LinearLayout(context);
        footerText = new TextView(context);
        footerText.setGravity(Gravity.CENTER);
        footerText.setTextColor(textColor);
        footerText.setPadding(0, footerPadding, 0, footerPadding);
        // A tap on the footer runs the same action as pulling it up past loadDistance.
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                footerAction();
            }
        });
        footer.addView(footerText, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addFooterView(footer, null, false);
        updateFooter();
    }

    /** 是否允许下拉刷新 */
    public void setPullRefreshEnable(boolean enable) {
        refreshEnable = enable;
        // While a refresh runs, the header stays out until onLoad collapses it.
        if (!enable && !refreshing) {
            setHeaderHeight(0);
        }
    }

    /** 是否显示加载脚并允许加载更多 */
    public void setPullLoadEnable(boolean enable) {
        loadEnable = enable;
        updateFooter();
    }

    /** true：加载脚显示“没有更多数据”，不再加载；false：取消该状态 */
    public void setPullLoadText(boolean noMoreData) {
        noMore = noMoreData;
        if (noMoreData) {
            // Entering the no-more state clears loading so the footer text switches at once
            // instead of showing the loading label.
            loading = false;
        }
        updateFooter();
    }

    /** 刷新头的文字是否显示 */
    public void setPullContentEnable(boolean enable) {
        int visibility = enable ? View.VISIBLE : View.INVISIBLE;
        headerState.setVisibility(visibility);
        headerTimeLabel.setVisibility(visibility);
        headerTime.setVisibility(visibility);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    /** 结束刷新/加载状态，刷新头显示更新时间 */
    public void onLoad(String time) {
        // The time text is set even when nothing was in progress; each flag is cleared only if
        // set, and the header collapses only after a refresh.
        headerTime.setText(time);
        if (refreshing) {
            refreshing = false;
            headerState.setText("下拉刷新");
            setHeaderHeight(0);
        }
        if (loading) {
            loading = false;
            updateFooter();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = lastY = ev.getRawY(); // 按在可点击的加载脚上时，DOWN 不会到 onTouchEvent
            pulled = false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A MOVE can arrive with no tracked start, for instance after a release reset
                // lastY; that move then becomes the new start.
                if (lastY == -1) {
                    downY = lastY = ev.getRawY();
                }
                // Until the finger passes touchSlop from downY nothing moves; once pulled, even
                // small moves count.
                if (!pulled && Math.abs(ev.getRawY() - downY) < touchSlop) {
                    break; // 手指抖动不算拉动
                }
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                int headerHeight = headerContent.getLayoutParams().height;
                // The header grows only with the list at its top and a downward move, but once it
                // shows it also shrinks on upward moves, so the user can push it back.
                if (refreshEnable && !refreshing && getFirstVisiblePosition() == 0
                        && (dy > 0 || headerHeight > 0)) {
                    setHeaderHeight((int) (headerHeight + dy / PULL_RATIO));
                    headerState.setText(headerContent.getLayoutParams().height >= refreshHeight
                            ? "松开刷新" : "下拉刷新");
                    pulled = true;
                } else if (footerShown() && !loading && getLastVisiblePosition() == getCount() - 1
                        && (dy < 0 || footerPull() > 0)) {
                    // Subtracting dy makes an upward move (dy < 0) grow the footer pull; the
                    // footer only moves while its last row is visible and nothing is loading.
                    setFooterPull((int) (footerPull() - dy / PULL_RATIO));
                    pulled = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                // On release, a header at or past refreshHeight starts one refresh and stays at
                // that height; a shorter header, or any header while refresh is off, collapses.
                if (!refreshing && headerContent.getLayoutParams().height > 0) {
                    if (refreshEnable && headerContent.getLayoutParams().height >= refreshHeight) {
                        refreshing = true;
                        headerState.setText("正在刷新...");
                        setHeaderHeight(refreshHeight);
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                }
                if (footerPull() > 0) {
                    // Checked before the reset, because setFooterPull(0) makes footerPull() return
                    // 0.
                    boolean far = footerPull() >= loadDistance;
                    setFooterPull(0);
                    if (far) {
                        footerAction();
                    }
                }
                if (pulled && ev.getAction() == MotionEvent.ACTION_UP) {
                    // 拉动后松手不应当成点击列表项
                    pulled = false;
                    // A CANCEL copy makes ListView drop the pending press, so no item click fires
                    // after a pull; the copy is recycled once used.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    boolean handled = super.onTouchEvent(cancel);
                    cancel.recycle();
                    return handled;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** 点击加载脚或上拉松手：加载更多，或通知没有更多 */
    private void footerAction() {
        // noMore wins over loading: it only reports onNoInfo; otherwise a load starts only if
        // enabled and none is running, which blocks a double start.
        if (noMore) {
            if (listener != null) {
                listener.onNoInfo();
            }
        } else if (loadEnable && !loading) {
            loading = true;
            updateFooter();
            if (listener != null) {
                listener.onLoadMore();
            }
        }
    }

    private boolean footerShown() {
        // Shown while loading is enabled, or to display the no-more text.
        return loadEnable || noMore;
    }

    private void updateFooter() {
        footerText.setVisibility(footerShown() ? View.VISIBLE : View.GONE);
        footerText.setText(loading ? "正在加载..." : noMore ? "没有更多数据" : "查看更多");
    }

    private int footerPull() {
        // Extra bottom padding beyond the base: a padding of 14 dp plus 30 px gives a pull of 30
        // px.
        return footerText.getPaddingBottom() - footerPadding;
    }

    private void setFooterPull(int pull) {
        footerText.setPadding(0, footerPadding, 0, footerPadding + Math.max(pull, 0));
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
        // Never negative; the params must be set again for the new height to be laid out.
        lp.height = Math.max(height, 0);
        headerContent.setLayoutParams(lp);
    }

    /**
     * onRefresh fires on a header release past refreshHeight, onLoadMore when a load starts, and
     * onNoInfo when the footer is used with noMore set.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();

        void onNoInfo();
    }
}
