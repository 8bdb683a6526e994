/*
 * Builds a horizontally scrolling strip of filter thumbnails, with one labelled tile per entry in
 * the drawable arrays, and tracks which tile is selected. The constructor stores the context and
 * then calls initView. initView creates one TImageBTextView per filter and adds it to an inner
 * horizontal LinearLayout, so a child's index in that layout equals its filter index. A tap swaps
 * the old tile back to its normal drawable and the tapped tile to its selected drawable. It then
 * reports the index through the IFileterObjects listener given to setFileterObjects.
 */
package com.letv.filterimage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.letv.star.R;

public class ImageFilterFrame extends HorizontalScrollView {

    LinearLayout linearLayout;
    /**
     * Index of the highlighted tile. It starts at 0 because initView draws tile 0 with its
     * selected drawable.
     */
    private int selectedPosition = 0;
    /**
     * Normal drawables, one per filter. Its length sets the tile count, and selectedResources and
     * shadeNames need at least as many entries in the same order, or initView and the click
     * handler index past their ends.
     */
    private int[] resources = new int[] {
            R.drawable.shade_nomal, //原图
            R.drawable.shade_xproii, //xproii
            R.drawable.shade_blackwhite, //黑白
            R.drawable.shade_lomo, //lomo
            R.drawable.shade_earlybirdy, //早起
            R.drawable.shade_walden, //沃尔登
            R.drawable.shade_nashville, //纳什维尔
            R.drawable.shade_poprocket,//怀旧
            R.drawable.stutro, //恶魔
            R.drawable.shade_toaster, //烤面包
            R.drawable.shade_brannan, //布兰南
            R.drawable.shade_apollo, //阿波罗
            R.drawable.shade_gatham, //格瑟姆
            R.drawable.shade_1977, //1977
            R.drawable.shade_lordkelwen, //开尔文勋爵
            R.drawable.shade_hefe, //hefe
            R.drawable.shade_memory, //回忆
            R.drawable.shade_scanline
    //扫射线
    };

    private int[] selectedResources = new int[] {
            R.drawable.shade_nomal_selected, //原图
            R.drawable.shade_xproii_selected, //xproii
            R.drawable.shade_blackwhite_selected, //黑白
            R.drawable.shade_lomo_selected, //lomo
            R.drawable.shade_earlybirdy_selected, //早起
            R.drawable.shade_walden_selected, //沃尔登
            R.drawable.shade_nashville_selected, //纳什维尔
            R.drawable.shade_poprocket_selected,//怀旧
            R.drawable.stutro_selected, //恶魔
            R.drawable.shade_toaster_selected, //烤面包
            R.drawable.shade_brannan_selected, //布兰南
            R.drawable.shade_apollo_selected, //阿波罗
            R.drawable.shade_gatham_selected, //格瑟姆
            R.drawable.shade_1977_selected, //1977
            R.drawable.shade_lordkelwen_selected, //开尔文勋爵
            R.drawable.shade_hefe_selected, //hefe
            R.drawable.shade_memory_selected, //回忆
            R.drawable.shade_scanline_selected
    //扫射线
    };

    /**
     * Field initializers run after the superclass constructor, so getResources() is already usable
     * here.
     */
    private String[] shadeNames = getResources().getStringArray(R.array.specific_item);
    private IFileterObjects fileterObjects;

    public ImageFilterFrame(Context context) {
        this(context, null);
    }

    public ImageFilterFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must be assigned before initView, which builds every child view with this context.
        this.context = context;
        initView();
    }

    private Context context;

    public void initView() {
        LinearLayout.LayoutParams layoutParams;
        linearLayout = new LinearLayout(context);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        int lenth = resources.length;
        for (int index = 0; index < lenth; index++) {

            final int position = index;

            TImageBTextView imageBTextView = new TImageBTextView(context);
            imageBTextView.setText(shadeNames[index]);
            imageBTextView.setImageView(getResources().getDrawable(resources[index]));

            if (index == 0) {
                imageBTextView.setImageView(getResources().getDrawable(selectedResources[index]));
            }

            imageBTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping the tile that is already selected does nothing, so the listener
                    // fires only on a change. Example: with tile 0 selected, tapping tile 3 resets
                    // child 0 to resources[0], sets child 3 to selectedResources[3], reports 3 and
                    // then stores 3.
                    if (position != selectedPosition) {
                        TImageBTextView sImageBTextView = (TImageBTextView) linearLayout.getChildAt(selectedPosition);
                        sImageBTextView.setImageView(resources[selectedPosition]);
                        TImageBTextView dImageBTextView = (TImageBTextView) linearLayout.getChildAt(position);
                        dImageBTextView.setImageView(selectedResources[position]);
                        if (fileterObjects != null) {
                            fileterObjects.selectedBottomPositon(position);
                        }
                        // Updated after the listener call, so during the callback selectedPosition
                        // still holds the previous index.
                        selectedPosition = position;
                    }
                }
            });

            linearLayout.addView(imageBTextView);

        }

        addView(linearLayout);

    }
    public void setFileterObjects(IFileterObjects fileterObjects) {
        this.fileterObjects = fileterObjects;
    }

    /**
     * Receives the index of a newly selected tile, from 0 to resources.length - 1.
     */
    public interface IFileterObjects {
        public void selectedBottomPositon(int position);
    }
}
