/*
 * A labelled image tile: it inflates item_app, keeps that layout's ImageView and TextView, and
 * exposes setters for their image and text. When the tile is created from XML, optional attributes
 * in its own namespace choose the image, the label and the text colour. Otherwise the field
 * defaults are shown.
 */
package com.letv.filterimage;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.star.R;

public class TImageBTextView extends LinearLayout {

    private String namespace = "http://letv.com/imagetextview";
    /**
     * Makes the inflated child fill the tile's width and wrap its content height.
     */
    private LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
    ImageView decorImageView = null;
    TextView decorTextView = null;

    /**
     * Defaults used when no attribute overrides them. This includes every tile built in code
     * through the one-argument constructor, which passes null attrs.
     */
    int imageResourceId = R.drawable.shade_nomal;
    int textColorResourceId = android.R.color.black;
    int textResourceId = R.string.original_pic;

    private int color;

    public TImageBTextView(Context context) {
        this(context, null);
    }

    public TImageBTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);

    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View child = inflater.inflate(R.layout.item_app, null);
        decorImageView = (ImageView) child.findViewById(R.id.item_image);
        decorTextView = (TextView) child.findViewById(R.id.item_text);

        if (attrs != null) {
            // Keeps the current default when "decorimage" is absent.
            imageResourceId = attrs.getAttributeResourceValue(namespace, "decorimage", imageResourceId);
            try {
                // If "textcolor" is absent or cannot be parsed, the catch applies a fixed fallback
                // colour. The colour is applied only when attrs is non-null, so tiles built in
                // code keep the colour from the inflated layout.
                color = Color.parseColor(attrs.getAttributeValue(namespace, "textcolor"));
            } catch (Exception e) {
                color = Color.parseColor("#FF2F2515");
            }
            textResourceId = attrs.getAttributeResourceValue(namespace, "decortext", textResourceId);
            decorTextView.setTextColor(color);
        }
        decorImageView.setImageResource(imageResourceId);
        decorTextView.setText(textResourceId);
        addView(child, childParams);

    }

    public void setText(int resId) {
        decorTextView.setText(resId);
    }

    public void setText(String text) {
        decorTextView.setText(text);
    }

    public void setImageView(int resId) {
        decorImageView.setImageResource(resId);
    }

    public void setImageView(Drawable drawable) {
        decorImageView.setImageDrawable(drawable);
    }

    public ImageView getImageView() {
        return decorImageView;
    }

    public TextView getTextView() {
        return decorTextView;
    }

}
