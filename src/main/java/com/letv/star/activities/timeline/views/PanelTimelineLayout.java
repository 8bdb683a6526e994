/*
 * Builds a top panel with two draggable buttons: dragging the left button rightward, or the right
 * button sideways, slides it across a background strip, and the distance at release picks which
 * screen, if any, is opened. Each button has its own touch listener, but both share the start
 * coordinate, the moving flag and the geometry that initData caches on the first touch event.
 * While a drag is active, the matching background is shown and the button is placed directly by
 * pixel offsets. On release or cancel after a drag, the button returns to its cached position and
 * both backgrounds are hidden. An optional listener is told when a touch begins and, if a drag
 * happened, when it ends.
 */
package com.letv.star.activities.timeline.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.letv.star.R;
import com.letv.star.activities.square.SquareChanelContentActivity;
import com.letv.star.activities.timeline.TimeLinePublishShowActivity;
import com.letv.star.activities.timeline.TimelineShareShowActivity;
import com.letv.star.util.ActivityUtil;
import com.letv.star.util.LogUtil;

public class PanelTimelineLayout extends LinearLayout {
    private Context context;
    private RelativeLayout layout;

    private ImageView publishImageImageView, shareimageview;

    /**
     * Set once a drag passes the isMovingWidth threshold. ACTION_UP does not clear it; only
     * ACTION_CANCEL and resetTouchTrigger do, and isTouchEvent reports it to the host.
     */
    private boolean m_isMove = false;
    /**
     * Guards initData so geometry is read on the first touch, after the views have been laid out;
     * before layout the size getters return 0.
     */
    boolean isInitView = false;
    private float startX = 0, startY = 0;
    private int mTouchSlop, mMaximumVelocity;

    /**
     * Original left edge, width and height of each button, cached by initData and used both to
     * compute drag positions and to snap the buttons back.
     */
    int btnPublishX = 0;
    int btnShareX = 0;
    int btnPublishW = 0;
    int btnShareW = 0;
    int btnPublishH = 0;
    int btnShareH = 0;
    /**
     * Stays -1 until initData runs. bgWidth is the publish background width and serves as the drag
     * limit and release threshold for both buttons; shareBgLeft is where the right button stops.
     */
    int bgWidth = -1;
    int shareBgLeft = -1;

    private ImageView publishBgImageview;

    /**
     * startPanelTimelineTouch is called on every ACTION_DOWN on either button;
     * stopPanelTimelineTouch is called only when a drag was active at ACTION_UP or ACTION_CANCEL.
     */
    public interface IPanelTimelineLayoutTouch {

        public void startPanelTimelineTouch();

        public void stopPanelTimelineTouch();
    }

    private RelativeLayout share_bg_layout, publish_bg_layout;

    public PanelTimelineLayout(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public PanelTimelineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * 初始化顶部面板组件
     */
    public void initView() {

        // Inflated with a null parent, so the root's layout_ attributes are ignored and addView
        // gives it default LinearLayout params.
        layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.panel_timeline_layout, null);

        publishImageImageView = (ImageView) layout.findViewById(R.id.panel_timeline_publish_imageview);
        shareimageview = (ImageView) layout.findViewById(R.id.panel_timeline_share_imageview);
        addView(layout);

        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        publishBgImageview = (ImageView) layout.findViewById(R.id.publish_bg_imageview);
        share_bg_layout = (RelativeLayout) layout.findViewById(R.id.share_bg_layout);
        publish_bg_layout = (RelativeLayout) layout.findViewById(R.id.publish_bg_layout);
        // Must run after the findViewById calls above, because it attaches listeners to those
        // views.
        initTouchEvent();
    }

    /**
     * 初始化数据，属性
     */

    public void initData() {
        // Read lazily from the touch handlers, since sizes and positions are only valid after a
        // layout pass.
        btnPublishH = publishImageImageView.getHeight();
        btnPublishW = publishImageImageView.getWidth();
        btnPublishX = publishImageImageView.getLeft();

        btnShareH = shareimageview.getHeight();
        btnShareW = shareimageview.getWidth();
        btnShareX = shareimageview.getLeft();
        isInitView = true;
        shareBgLeft = share_bg_layout.getLeft();
        bgWidth = publishBgImageview.getWidth();
    }

    private IPanelTimelineLayoutTouch mPanelTimelineLayoutTouch;

    /**
     * The threshold is one eighth of the left button's current width and is used for both buttons;
     * with an 80 px button, 80/8 = 10, so a horizontal move of 10 px or more counts as a drag.
     */
    private boolean isMovingWidth(float c_startX, float c_x) {
        float width = Math.abs(c_startX - c_x);
        if (width >= publishImageImageView.getWidth() / 8) {
            return true;
        } else {
            return false;
        }

    }

    public void initTouchEvent() {
        /*
         * 左边（拍照上传）
         */
        publishImageImageView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int touchAction = event.getAction();
                // Raw screen coordinates are used because the button itself moves during the drag,
                // which would shift view-local coordinates.
                float x = event.getRawX();
                float y = event.getRawX();

                if (!isInitView) {
                    initData();
                }

                switch (touchAction) {
                    case MotionEvent.ACTION_DOWN: {
                        startX = x;
                        startY = y;
                        if (mPanelTimelineLayoutTouch != null) {
                            mPanelTimelineLayoutTouch.startPanelTimelineTouch();
                        }
                        break;
                    }

                    case MotionEvent.ACTION_MOVE:

                        // Once the threshold is passed, m_isMove stays true, so later small moves
                        // still reposition the button.
                        if (isMovingWidth(startX, x)) {
                            m_isMove = true;
                            showLeftPanel();
                        }
                        if (m_isMove) {

                            // Example with btnPublishX 10, btnPublishW 80 and bgWidth 300: a 250
                            // px rightward drag gives leftX 260 and width 330, which exceeds 300,
                            // so leftX is pinned to 220 and rightY to 300. A leftward drag of 80
                            // px or more makes width <= 0, so the button is pinned at 0.
                            int leftX = btnPublishX + (int) (x - startX);
                            int rightY = leftX + btnPublishW;
                            int width = btnPublishW + (int) (x - startX);
                            if (width > bgWidth) {
                                leftX = bgWidth - btnPublishW;
                                rightY = leftX + btnPublishW;

                            }
                            if (width <= 0) {
                                leftX = 0;
                                rightY = leftX + btnPublishW;
                            }
                            // layout() sets the bounds directly without requesting a layout, so
                            // any later layout pass by the parent puts the button back.
                            publishImageImageView.layout(leftX, 0, rightY, btnPublishH);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        if (m_isMove) {
                            publishImageImageView.layout(btnPublishX, 0, btnPublishX + btnPublishW, btnPublishH);
                            hidePanel();
                            if (mPanelTimelineLayoutTouch != null) {
                                mPanelTimelineLayoutTouch.stopPanelTimelineTouch();
                            }
                        }

                        startX = 0;
                        startY = 0;
                        m_isMove = false;
                        break;

                    case MotionEvent.ACTION_UP:
                        if (m_isMove) {

                            int width = (int) (x - startX);
                            // The offset is signed, so a leftward drag is negative and opens
                            // nothing. With bgWidth 300, a drag over 200 px opens the camera, 100
                            // to 200 px opens the publish screen, and under 100 px only snaps
                            // back.
                            if (width > bgWidth * 2 / 3) {
                                startCamera();

                            }
                            if (width <= bgWidth * 2 / 3 && width >= bgWidth / 3) {

                                // context must be an Activity or the cast throws; the result
                                // reaches the host activity's onActivityResult with request code
                                // 1001.
                                Intent intent = new Intent(context, TimeLinePublishShowActivity.class);
                                ((Activity) context).startActivityForResult(intent, 1001);
                            }

                            publishImageImageView.layout(btnPublishX, 0, btnPublishX + btnPublishW, btnPublishH);
                            hidePanel();
                            if (mPanelTimelineLayoutTouch != null) {
                                mPanelTimelineLayoutTouch.stopPanelTimelineTouch();
                            }

                        }

                        // m_isMove is left set here, so the host can still read it through
                        // isTouchEvent before calling resetTouchTrigger.
                        startX = 0;
                        startY = 0;
                        break;

                }

                // Returning false lets the view's own onTouchEvent still handle each event.
                return false;
            }
        });

        /*
         * 右边（直播拍摄）
         */

        shareimageview.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Mirrors the left listener, but the button follows leftward movement.
                final int touchAction = event.getAction();
                float x = event.getRawX();
                float y = event.getRawX();
                if (!isInitView) {
                    initData();
                }

                switch (touchAction) {
                    case MotionEvent.ACTION_DOWN: {
                        startX = x;
                        startY = y;
                        if (mPanelTimelineLayoutTouch != null) {
                            mPanelTimelineLayoutTouch.startPanelTimelineTouch();
                        }
                        break;
                    }

                    case MotionEvent.ACTION_MOVE:

                        if (isMovingWidth(startX, x)) {
                            m_isMove = true;
                            showRightPanel();
                        }
                        if (m_isMove) {

                            // Example with btnShareX 400 and btnShareW 80: a 100 px leftward drag
                            // gives leftX 300 and width 180. Once width reaches bgWidth, the
                            // button is pinned at shareBgLeft; a rightward drag of 80 px or more
                            // makes width <= 0 and keeps it at btnShareX.
                            int leftX = btnShareX - (int) (startX - x);
                            int rightY = leftX + btnShareW;
                            int width = btnShareW + (int) (startX - x);
                            if (width >= bgWidth) {
                                LogUtil.log("love", "end bgWidth:" + bgWidth + " width:" + width + " leftX:" + leftX);
                                leftX = shareBgLeft;
                                rightY = leftX + btnShareW;

                            }
                            if (width <= 0) {
                                leftX = btnShareX;
                                rightY = leftX + btnShareW;
                            }
                            shareimageview.layout(leftX, 0, rightY, btnShareH);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        if (m_isMove) {
                            shareimageview.layout(btnShareX, 0, btnShareX + btnShareW, btnShareH);
                            hidePanel();
                            if (mPanelTimelineLayoutTouch != null) {
                                mPanelTimelineLayoutTouch.stopPanelTimelineTouch();
                            }
                            hidePanel();
                        }

                        startX = 0;
                        startY = 0;
                        m_isMove = false;
                        break;

                    case MotionEvent.ACTION_UP:
                        if (m_isMove) {

                            // Uses the absolute distance, so a rightward drag past the same
                            // thresholds also triggers. Both thresholds come from the publish
                            // background width; the middle band uses request code 1002.
                            int width = (int) Math.abs(startX - x);
                            if (width > bgWidth * 2 / 3) {

                                startLive();

                            }
                            if (width <= bgWidth * 2 / 3 && width >= bgWidth / 3) {

                                Intent intent = new Intent(context, TimelineShareShowActivity.class);
                                ((Activity) context).startActivityForResult(intent, 1002);

                            }

                            shareimageview.layout(btnShareX, 0, btnShareX + btnShareW, btnShareH);
                            hidePanel();
                            if (mPanelTimelineLayoutTouch != null) {
                                mPanelTimelineLayoutTouch.stopPanelTimelineTouch();
                            }
                            hidePanel();
                        }

                        startX = 0;
                        startY = 0;
                        break;
                }

                return false;
            }
        });
    }

    /**
     * Builds a 500 ms horizontal translation by x pixels with a bounce interpolator; the
     * listener's callbacks make no change to the view.
     */
    private Animation CreateAnimation(int x) {
        TranslateAnimation ta = new TranslateAnimation(0, x, 0, 0);
        ta.setDuration(500);
        ta.setInterpolator(AnimationUtils.loadInterpolator(context, android.R.anim.bounce_interpolator));
        ta.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                Message msg = new Message();
                msg.what = 1;

            }
        });
        return ta;
    }

    /**
     * Holds one listener at a time, replacing any earlier one; passing null turns the callbacks
     * off.
     */
    public void setIPanelTimelineLayoutTouch(IPanelTimelineLayoutTouch panelTimelineLayoutTouch) {
        this.mPanelTimelineLayoutTouch = panelTimelineLayoutTouch;
    }

    /**
     * True if a drag has started since the last cancel or reset.
     */
    public boolean isTouchEvent() {
        return m_isMove;
    }

    public void resetTouchTrigger() {
        m_isMove = false;
    }

    /**
     * 直播拍摄
     */
    public void startLive() {
        Intent intent = new Intent();
        intent.setClass(context, SquareChanelContentActivity.class);
        intent.putExtra("cid", "0");
        ((Activity) context).startActivity(intent);
    }

    /**
     * 拍照
     */
    public void startCamera() {
        // Delegates to ActivityUtil.doCamera, passing the hosting Activity.
        ActivityUtil.doCamera((Activity) context);
    }

    void showLeftPanel() {
        // INVISIBLE rather than GONE keeps the backgrounds' space, so toggling them does not shift
        // the buttons laid out beside them.
        publish_bg_layout.setVisibility(View.VISIBLE);
        share_bg_layout.setVisibility(View.INVISIBLE);
    }

    void showRightPanel() {
        publish_bg_layout.setVisibility(View.INVISIBLE);
        share_bg_layout.setVisibility(View.VISIBLE);
    }

    void hidePanel() {
        publish_bg_layout.setVisibility(View.INVISIBLE);
        share_bg_layout.setVisibility(View.INVISIBLE);
    }

}
