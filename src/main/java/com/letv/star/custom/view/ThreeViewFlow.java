/*
 * A three-pane sliding container: the first two children sit under the third, and horizontal drags
 * shift that top pane left or right to reveal a side pane, then snap it to one of three resting
 * positions. Events from both the touch listener and onInterceptTouchEvent go into one shared
 * handler, which tracks velocity, moves the center pane with offsetLeftAndRight, and on release
 * picks a target screen by fling speed or by drag distance. snapToScreen and skipToScreen work out
 * the shift from the center pane's on-screen x, show one side pane and hide the other, then
 * animate while the layout offset is applied at once. Reaching the right screen through
 * snapToScreen(int) or skipToScreen instead uses a worker thread that posts 20 ms steps to a
 * Handler. onLayout must run before any touch or snap, since it fetches the children and their
 * widths.
 */
package com.letv.star.custom.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.letv.star.util.ToolUtil;

public class ThreeViewFlow extends FrameLayout {
    /**
     * how long the animation should last during a full-scroll snap
     */
    private static final int ANIMATION_DURATION = 300;

    /**
     * Horizontal speed in pixels per second, because velocity is computed with a 1000 ms unit; a
     * release faster than this moves one screen regardless of drag distance.
     */
    private static final int SNAP_VELOCITY = 1000;

    /**
     * The state stays at rest until a single move event passes a third of the touch slop, then
     * stays scrolling until up or cancel.
     */
    private static final int TOUCH_STATE_REST = 0;

    private static final int TOUCH_STATE_SCROLLING = 1;

    View leftLayout, rightLayout, centerLayout;

    /**
     * Screen indexes; SCREEN_RIGHT equals getChildCount() - 1 when there are exactly three
     * children, which the snap guards rely on.
     */
    private static final int SCREEN_LEFT = 0;

    private static final int SCREEN_CENTER = 1;

    private static final int SCREEN_RIGHT = 2;

    /**
     * Message code shared by viewHandler and centerToRightHandler; each handler only sees its own
     * messages.
     */
    private static final int CENTERTORIGHT_HANDLER_MESSAGE = 1000;

    /**
     * Notified with 0, 1 or 2 as soon as a snap or skip changes mCurrentScreen, before the
     * movement finishes.
     */
    IScreenSwitch mScreenSwitch = null;

    /**
     * When false, the shared touch handler returns false for every event, so no drag or snap
     * happens.
     */
    public boolean isOnInterceptTouch = true;

    float mLastMotionX = 0;

    public static interface IScreenSwitch {
        public void onScreenSwitch(int screen);
    }

    /**
     * Set on down and cleared once a move goes past 45, after which every later move of that
     * gesture is ignored until the next down.
     */
    boolean m_isMove = false;

    boolean m_isHorizontal = true;

    private int mMaximumVelocity;

    private int mTouchSlop;

    /**
     * {@link VelocityTracker} used to track flings
     */
    private VelocityTracker mVelocityTracker;

    private int mTouchState = TOUCH_STATE_REST;

    /**
     * Down position of the current gesture; reset to 0 on up and cancel, and used by the release
     * logic as the drag origin.
     */
    float startX = 0, startY = 0;

    int mCurrentScreen = SCREEN_CENTER;

    private int screenWidth = 0;

    private int screenRate = 0;

    /**
     * Pixels per 20 ms step of the right-screen thread; computed only when a side pane has width,
     * so it stays 0 otherwise.
     */
    public int speed = 0;

    /**
     * A side pane whose measured width is 0 is treated as absent: drags toward it and snaps to it
     * are refused.
     */
    private int leftViewWidth = 0;

    private int rightViewWidth = 0;

    private int centerViewWidth = 0;

    /**
     * The wider of the two side panes; it bounds how far the center pane may be dragged in either
     * direction.
     */
    private int addtionScreenWidth;

    /**
     * The context must be an Activity, because the cast used to read the display width would
     * otherwise throw.
     */
    public ThreeViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
        Activity act = (Activity) context;
        screenWidth = act.getWindowManager().getDefaultDisplay().getWidth();
    }

    public ThreeViewFlow(Context context) {
        this(context, null);
    }

    /**
     * Reads the platform touch slop and maximum fling velocity, then routes this view's own
     * touches into the shared handler.
     */
    protected void initView() {
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        setCentTouchEvent();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        // Children are taken by position: left pane, right pane, then the center pane, which is
        // drawn on top. Example: widths 300 and 200 give speed 300 * 20 / 300 = 20 px per step, so
        // a 300 px move takes 15 steps, about 300 ms.
        leftLayout = getChildAt(0);
        rightLayout = getChildAt(1);
        centerLayout = getChildAt(2);
        leftViewWidth = leftLayout.getMeasuredWidth();
        centerViewWidth = centerLayout.getMeasuredWidth();
        rightViewWidth = rightLayout.getMeasuredWidth();

        addtionScreenWidth = leftViewWidth > rightViewWidth ? leftViewWidth : rightViewWidth;
        if (leftViewWidth > 0
                || rightViewWidth > 0) {
            // pixels moved per 20 ms step of the center-to-right animation
            speed = (leftViewWidth > rightViewWidth ? leftViewWidth : rightViewWidth) * 20 / ANIMATION_DURATION;
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    private void setCentTouchEvent() {
        setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View v, MotionEvent e) {
                return centerLayoutOnTouch(v, e);
            }
        });
    }

    /**
     * Returns true only while a drag is scrolling, which takes the rest of the gesture away from
     * the children; later events then reach the listener.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return centerLayoutOnTouch(this, ev);
    }

    /**
     * Returns true only for move events that actually shift the pane; down and up return false so
     * children still receive them.
     */
    private boolean centerLayoutOnTouch(View v, MotionEvent e) {
        if (!this.isOnInterceptTouch) {
            return false;
        }
        if (getChildCount() <= 1) {
            return false;
        }
        // The tracker is created lazily and released only after a scrolling release, so a tap
        // keeps it for the next gesture.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(e);
        final int action = e.getAction();
        final float x = e.getX();
        final float y = e.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = x;
                startX = x;
                startY = y;
                m_isMove = true;
                m_isHorizontal = true;
                int[] location = new int[2];
                // If the center pane is back at screen x 0, the state is reset to center so later
                // bounds and thresholds match its real position.
                centerLayout.getLocationOnScreen(location);
                if (location[0] == 0 && mCurrentScreen != SCREEN_CENTER) {
                    mCurrentScreen = SCREEN_CENTER;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float xd = Math.abs(x - startX);
                // Compares the angle from ToolUtil.getAngle between the down point and the current
                // point against 45; past it the gesture is dropped for good.
                if (ToolUtil.getAngle(startX, startY, x, y) > 45) {
                    m_isMove = false;
                    return false;
                }

                if (!m_isMove)
                    return false;
                if (ToolUtil.getAngle(startX, startY, x, y) < 45) {
                    m_isHorizontal = false;
                }
                int cxt = centerLayout.getScrollX();
                final int deltaX = (int) (x - mLastMotionX);
                final int xDiff = Math.abs(deltaX);
                // The threshold applies to the distance from mLastMotionX, not a running total;
                // with a slop of 24 a move must exceed 8 px.
                boolean xMoved = xDiff > mTouchSlop / 3;
                if (xMoved) {
                    mTouchState = TOUCH_STATE_SCROLLING;
                }
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    // mLastMotionX advances only while scrolling, so before that deltaX is
                    // measured from the down point and can build up past the threshold.
                    mLastMotionX = x;
                    moveCenterLayout(deltaX);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    final VelocityTracker velocityTracker = mVelocityTracker;
                    velocityTracker.computeCurrentVelocity(1000,
                            mMaximumVelocity);
                    int velocityX = (int) velocityTracker.getXVelocity();

                    // Positive velocity means the finger moved right, which steps toward the lower
                    // index; e.g. at center a 1500 px/s rightward fling targets the left screen.
                    if (velocityX > SNAP_VELOCITY && mCurrentScreen > 0) {
                        snapToScreen(mCurrentScreen - 1);
                    } else if (velocityX < -SNAP_VELOCITY
                            && mCurrentScreen < getChildCount() - 1) {
                        snapToScreen(mCurrentScreen + 1);
                    } else {
                        // Without a fast fling, the distance from the down point to the last
                        // scrolled position decides the target.
                        snapToDestination((int) (mLastMotionX - startX));
                    }

                    if (mVelocityTracker != null) {
                        mVelocityTracker.recycle();
                        mVelocityTracker = null;
                    }
                }

                mTouchState = TOUCH_STATE_REST;

                startX = 0;
                startY = 0;
                m_isMove = false;
                m_isHorizontal = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                mTouchState = TOUCH_STATE_REST;
                startX = 0;
                startY = 0;
                m_isMove = false;
                m_isHorizontal = false;
                break;
        }

        return false;
    }

    /**
     * center view scroll
     *
     * @param delta
     */
    private void moveCenterLayout(int delta) {
        if (delta == 0)
            return;
        // mCurrentScreen does not change during a drag; the pane moves only if its new screen x
        // stays inside the bounds for the current screen.
        int[] location = new int[2];
        centerLayout.getLocationOnScreen(location);
        int touchOffset = location[0] + delta;
        switch (mCurrentScreen) {
            case SCREEN_LEFT:
                if (leftViewWidth > 0)
                    leftLayout.setVisibility(View.VISIBLE);
                if (rightViewWidth > 0)
                    rightLayout.setVisibility(View.INVISIBLE);

                // From the left screen the pane may move only while its new x stays below the
                // widest side width.
                if (touchOffset < addtionScreenWidth) {
                    centerLayout.offsetLeftAndRight(delta);
                    invalidate();
                }
                break;
            case SCREEN_CENTER:
                // From center, a drag toward an absent side pane does nothing, so the pane never
                // uncovers an empty area.
                if ((delta > 0 && leftViewWidth <= 0)
                        || (delta < 0 && rightViewWidth <= 0))
                    return;

                // Example: widths 300 and 240, pane at x 0, delta -40 gives x -40; 40 < 300, so
                // the right pane is shown, the left hidden, and the pane moves 40 px left.
                int scrollLength = Math.abs(location[0] + delta);
                if (scrollLength < addtionScreenWidth) {
                    if (touchOffset < 0) {
                        if (leftViewWidth > 0)
                            leftLayout.setVisibility(View.INVISIBLE);
                        if (rightViewWidth > 0)
                            rightLayout.setVisibility(View.VISIBLE);
                    } else {
                        if (leftViewWidth > 0)
                            leftLayout.setVisibility(View.VISIBLE);
                        if (rightViewWidth > 0)
                            rightLayout.setVisibility(View.INVISIBLE);
                    }
                    centerLayout.offsetLeftAndRight(delta);
                    invalidate();
                }

                break;
            case SCREEN_RIGHT:
                if (leftViewWidth > 0)
                    leftLayout.setVisibility(View.INVISIBLE);
                if (rightViewWidth > 0)
                    rightLayout.setVisibility(View.VISIBLE);

                // From the right screen the pane may move only while its new x stays at or above
                // minus the widest side width.
                if (touchOffset >= -addtionScreenWidth) {
                    centerLayout.offsetLeftAndRight(delta);
                    invalidate();
                }
                break;
        }
    }

    /**
     * touch event end do
     *
     * @param endDeltaX
     */
    private void snapToDestination(int endDeltaX) {
        // Chooses the target from drag distance and always animates.
        snapToDestination(endDeltaX, false);
    }

    /**
     * A drag must exceed a third of the relevant pane width to change screen. Example: at center
     * with a right pane of 240, a drag of -100 passes 80 and targets right, while -60 stays at
     * center.
     */
    private void snapToDestination(int endDeltaX, boolean isTouchEvent) {
        int witchScreen = SCREEN_CENTER;
        switch (mCurrentScreen) {
            case SCREEN_LEFT:
                if (endDeltaX < 0 && Math.abs(endDeltaX) > leftViewWidth / 3) {
                    witchScreen = SCREEN_CENTER;
                } else {
                    witchScreen = SCREEN_LEFT;
                }

                break;
            case SCREEN_CENTER:
                if (endDeltaX < 0 && Math.abs(endDeltaX) > rightViewWidth / 3) {
                    witchScreen = SCREEN_RIGHT;
                } else if (endDeltaX > 0 && endDeltaX > leftViewWidth / 3) {
                    witchScreen = SCREEN_LEFT;
                }

                break;
            case SCREEN_RIGHT:
                if (endDeltaX > 0 && endDeltaX > rightViewWidth / 3) {
                    witchScreen = SCREEN_CENTER;
                } else {
                    witchScreen = SCREEN_RIGHT;
                }

                break;
        }
        snapToScreen(witchScreen, isTouchEvent);
    }

    /**
     * The right screen uses the stepped thread move instead of a TranslateAnimation; if the right
     * pane is absent, nothing changes.
     */
    public void snapToScreen(int whichScreen) {
        if (whichScreen == SCREEN_RIGHT) {
            if (rightViewWidth <= 0)
                return;
            mCurrentScreen = whichScreen;
            transLeftAnimation();
            if (mScreenSwitch != null)
                mScreenSwitch.onScreenSwitch(whichScreen);
        } else {
            snapToScreen(whichScreen, false);
        }

    }

    public void snapToScreen(int whichScreen, boolean isTouchEvent) {
        // && binds tighter than ||, so this rejects the left screen without a left pane and the
        // last screen without a right pane.
        if (whichScreen == SCREEN_LEFT && leftViewWidth <= 0 || whichScreen == getChildCount() - 1
                && rightViewWidth <= 0)
            return;

        // getDelta reads the pane position and sets side-pane visibility before the state changes.
        int delta = getDelta(whichScreen);

        mCurrentScreen = whichScreen;
        if (mScreenSwitch != null)
            mScreenSwitch.onScreenSwitch(whichScreen);

        // When true the pane jumps to its resting place with no animation.
        if (isTouchEvent) {
            centerLayout.offsetLeftAndRight(delta);
            invalidate();
        } else {
            int[] location = new int[2];
            centerLayout.getLocationOnScreen(location);

            TranslateAnimation an = null;
            int movielength = 0;

            int centerOffset = location[0];

            centerLayout.clearAnimation();

            // Each movielength equals -delta, so the animation starts by drawing the pane at its
            // old position and slides it to the new layout position. Example: pane at x 0 going
            // left with width 300 gives delta 300 and a start offset of -300.
            switch (whichScreen) {
                case SCREEN_LEFT:
                    movielength = centerOffset != 0 ? -(leftViewWidth - centerOffset) : -leftViewWidth;
                    an = new TranslateAnimation(movielength, 0f, 0f, 0f);
                    break;
                case SCREEN_CENTER:
                    movielength = centerOffset;
                    an = new TranslateAnimation(movielength, 0f, 0f, 0f);
                    break;
                case SCREEN_RIGHT:
                    movielength = centerOffset != 0 ? rightViewWidth + centerOffset : rightViewWidth;
                    an = new TranslateAnimation(movielength, 0f, 0f, 0f);
                    break;
            }
            if (an != null) {
                // Duration scales with the fraction of the center width travelled; e.g. 300 px of
                // a 1080 px pane lasts 300 * 0.278, about 83 ms.
                float rate = Math.abs((float) movielength / (float) centerViewWidth);
                int timeDuration = (int) (ANIMATION_DURATION * rate);
                an.setDuration(timeDuration);
                an.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        invalidate();
                    }
                });
                // The animation starts first and the offset is then applied at once, so the view's
                // real position is already final while the slide plays.
                centerLayout.startAnimation(an);
                centerLayout.offsetLeftAndRight(delta);
            } else {
                // Reached only for a screen value outside 0 to 2, where the pane moves without
                // animation.
                centerLayout.offsetLeftAndRight(delta);
                invalidate();
            }
        }
    }

    /**
     * Returns the pixels needed to bring the pane's screen x to its resting value: leftViewWidth,
     * 0 or -rightViewWidth. Example: at x -50 toward a right pane of 250, delta is -(250 - 50) =
     * -200, ending at -250.
     */
    private int getDelta(int whichScreen) {
        int delta = 0;
        int[] location = new int[2];
        centerLayout.getLocationOnScreen(location);
        int centerOffset = location[0];
        if (whichScreen == SCREEN_LEFT) {
            if (leftViewWidth > 0)
                leftLayout.setVisibility(View.VISIBLE);
            if (rightViewWidth > 0)
                rightLayout.setVisibility(View.INVISIBLE);
        } else if (whichScreen == SCREEN_RIGHT) {
            if (leftViewWidth > 0)
                leftLayout.setVisibility(View.INVISIBLE);
            if (rightViewWidth > 0)
                rightLayout.setVisibility(View.VISIBLE);
        }
        switch (whichScreen) {
            case SCREEN_LEFT:
                delta = leftViewWidth - centerOffset;
                break;
            case SCREEN_CENTER:
                delta = -centerOffset;
                break;
            case SCREEN_RIGHT:
                delta = -(rightViewWidth + centerOffset);
                break;
        }
        return delta;
    }

    public int getCurrentScreen() {
        return mCurrentScreen;
    }

    /**
     * Programmatic switch: state and callback update at once, while the movement starts 100 ms
     * later through viewHandler.
     */
    public void skipToScreen(final int whichScreen) {
        if (whichScreen == SCREEN_LEFT && leftViewWidth <= 0 || whichScreen == getChildCount() - 1
                && rightViewWidth <= 0)
            return;

        final int delta = getDelta(whichScreen);
        mCurrentScreen = whichScreen;
        if (mScreenSwitch != null)
            mScreenSwitch.onScreenSwitch(whichScreen);

        viewHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delta is captured when the skip is requested, not when the message runs.
                Message msg = new Message();
                msg.what = CENTERTORIGHT_HANDLER_MESSAGE;
                msg.arg1 = delta;
                msg.arg2 = whichScreen;
                viewHandler.sendMessage(msg);
            }
        }, 100);

    }

    public boolean leftViewIsShow() {
        return leftViewWidth > 0;
    }

    public boolean rightViewIsShow() {
        return rightViewWidth > 0;
    }

    /**
     * Created without a looper argument, so messages run on the thread that constructed the view.
     */
    Handler viewHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CENTERTORIGHT_HANDLER_MESSAGE:
                    // The right screen runs the stepped move of transLeftAnimation.
                    if (msg.arg2 == SCREEN_RIGHT) {
                        transLeftAnimation();
                    } else {
                        TranslateAnimation an;
                        // Start offsets here are fixed pane widths with a fixed 300 ms duration,
                        // not derived from the current position as in snapToScreen.
                        if (msg.arg2 == SCREEN_LEFT) {
                            an = new TranslateAnimation(-leftViewWidth, 0f, 0f, 0f);
                        } else {
                            an = new TranslateAnimation(rightViewWidth, 0f, 0f, 0f);
                        }
                        an.setDuration(300);
                        an.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Clearing the finished animation leaves only the offset already
                                // applied to the pane.
                                centerLayout.clearAnimation();
                                invalidate();
                            }
                        });
                        centerLayout.startAnimation(an);
                        centerLayout.offsetLeftAndRight(msg.arg1);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    Context context;

    private CenterToRightAnimation centerToRightAnimation;

    /**
     * Applies one step per message; steps from a thread that is no longer the latest in
     * centerToRightAnimation are dropped, so a newer move replaces an older one.
     */
    private Handler centerToRightHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CENTERTORIGHT_HANDLER_MESSAGE:
                    if (msg.obj != centerToRightAnimation)
                        break;
                    centerLayout.offsetLeftAndRight(msg.arg1);
                    invalidate();
                    break;
            }
        }

    };

    /**
     * The distance to the right resting x is rightViewWidth plus the current x; it is negated
     * because the thread loops while the offset is below 0.
     */
    private void transLeftAnimation() {
        if (leftViewWidth > 0)
            leftLayout.setVisibility(View.INVISIBLE);
        if (rightViewWidth > 0)
            rightLayout.setVisibility(View.VISIBLE);
        int[] location = new int[2];
        centerLayout.getLocationOnScreen(location);
        int locationX = location[0];
        int offset = rightViewWidth + locationX;
        CenterToRightAnimation t = new CenterToRightAnimation();
        t.offset = -offset;
        centerToRightAnimation = t;
        t.start();
    }

    /**
     * Each pass sleeps 20 ms and sends a step of -speed, or the remainder when less than speed is
     * left. Example: offset -50 with speed 20 sends -20, -20, then -10 and stops at 0.
     */
    class CenterToRightAnimation extends Thread {
        public int offset = 0;

        public void run() {

            while (offset < 0) {
                try {
                    // An interrupted sleep is swallowed, and the loop continues with the next
                    // step.
                    sleep(20);
                } catch (Exception e) {
                }

                Message msg = new Message();
                msg.what = CENTERTORIGHT_HANDLER_MESSAGE;
                msg.obj = this;
                // The step is subtracted from offset below, moving it toward 0; an offset at or
                // above 0 sends no steps.
                if (Math.abs(offset) < speed) {
                    msg.arg1 = offset;

                } else {
                    msg.arg1 = -speed;
                }
                offset -= msg.arg1;
                centerToRightHandler.sendMessage(msg);
            }
        }
    }

    /**
     * A null listener is ignored, so this cannot clear an existing listener.
     */
    public void setScreenSwitch(IScreenSwitch screenSwitch) {
        if (screenSwitch != null)
            mScreenSwitch = screenSwitch;
    }
}
