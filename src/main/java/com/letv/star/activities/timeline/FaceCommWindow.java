/*
 * A popup window shown below a layout, holding a grid of face pictures plus publish, delete and
 * report controls, that passes taps to two listener interfaces. showPop must run before show,
 * setHideDeleteBt or dismiss, because it creates the PopupWindow and looks up the views they use;
 * show redisplays the most recently built popup. A grid tap dismisses the popup and reports a
 * 1-based position. A control tap reports 0, 1 or 2.
 */
package com.letv.star.activities.timeline;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.letv.star.R;
import com.letv.star.activities.timeline.adapter.FacePicItemAdapter;

public class FaceCommWindow implements View.OnClickListener {
    private PopupWindow popupWindow;
    private Context context;
    private LayoutInflater inflater;
    private GridView grid;
    private TextView tv;
    private ImageView delete;
    private ImageView report;

    /**
     * While no listener is set, grid taps do nothing and the popup stays open.
     */
    private OnGridViewClickListener gViewListener;

    private OnContentViewClickListener cViewListener;

    /**
     * num is 0 for publish, 1 for delete and 2 for report.
     */
    public interface OnContentViewClickListener {
        public void onClick(View v, int num);
    }

    public interface OnGridViewClickListener {
        public void onItemClick(ViewGroup parent, View v, int posiotion);
    }

    public FaceCommWindow(Context context) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * popupWindow is null until showPop has run once.
     */
    public void show(LinearLayout parent) {
        popupWindow.showAsDropDown(parent);
    }

    /**
     * Builds a new popup on each call. It is 187 dp wide and 54 dp tall when isReport hides the
     * edit row, 86 dp tall otherwise. Example at density 2.0: 374 by 108 px for a report popup,
     * 374 by 172 px otherwise.
     */
    public void showPop(LinearLayout parent, boolean isReport) {

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float density = metrics.density;
        int width = (int) (187.0f * density);
        int height = 0;
        if (isReport) {
            height = (int) (54 * density);
        } else {
            height = (int) (86 * density);
        }
        View popView = inflater.inflate(R.layout.face_pop_layout, null);
        tv = (TextView) popView.findViewById(R.id.publish_comm);
        tv.setOnClickListener(this);

        delete = (ImageView) popView.findViewById(R.id.deleteBt);
        delete.setOnClickListener(this);

        report = (ImageView) popView.findViewById(R.id.reportBt);
        report.setOnClickListener(this);

        grid = (GridView) popView.findViewById(R.id.grid_face);

        LinearLayout editlayout = (LinearLayout) popView.findViewById(R.id.editLinarlayout);

        if (isReport) {
            editlayout.setVisibility(View.GONE);
        }

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (gViewListener != null) {
                    dismiss();
                    // Adding one makes the first grid cell face number 1, in line with the 1 to 5
                    // numbering that displayFacepic draws.
                    gViewListener.onItemClick(parent, v, position + 1);
                }
            }
        });
        grid.setAdapter(new FacePicItemAdapter(context));

        popupWindow = new PopupWindow(context);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.pop_comm_bg));
        popupWindow.setContentView(popView);
        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
        popupWindow.setAnimationStyle(android.R.style.Animation_Toast);
        // Being focusable, together with the background drawable, lets a touch outside or the back
        // key dismiss the popup.
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(parent);
    }

    /**
     * Shows exactly one of delete or report. The views come from showPop, so it must be called
     * after showPop.
     */
    public void setHideDeleteBt(boolean isHide) {
        if (isHide) {
            delete.setVisibility(View.GONE);
            report.setVisibility(View.VISIBLE);
        } else {
            delete.setVisibility(View.VISIBLE);
            report.setVisibility(View.GONE);
        }
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    /**
     * Views with ids other than these three are ignored, and nothing is sent while cViewListener
     * is null.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {

            case R.id.publish_comm:
                if (cViewListener != null) {
                    cViewListener.onClick(tv, 0);
                }
                break;
            case R.id.deleteBt:
                if (cViewListener != null) {
                    cViewListener.onClick(delete, 1);
                }
                break;
            case R.id.reportBt:
                if (cViewListener != null) {
                    cViewListener.onClick(report, 2);
                }
                break;

        }

    }

    public void setOnGridViewClickListener(OnGridViewClickListener viewListener) {
        this.gViewListener = viewListener;

    }

    public void setOnContentViewClickListener(OnContentViewClickListener cViewListener) {
        this.cViewListener = cViewListener;
    }

}
