/*
 * Builds its layout in code and reads its pictures and start index from the intent SliderNine
 * makes. onCreate normalises both, so the list is never null and the index is valid whenever the
 * list has entries; onTouchEvent steps the index around the list and showPicture renders the
 * current entry.
 */
package com.Renrivo.android.slidernine;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Renrivo.android.slitte.data.NewImageLoader;

import java.util.ArrayList;

/**
 * Shows one picture at a time with its title and description. A swipe to the left or a tap on
 * the right half goes to the next picture, a swipe to the right or a tap on the left half to the
 * previous one. A start position outside the list shows the first picture.
 */
public class SliderNineActivity extends Activity
{
    static final String EXTRA_IMAGES = "EXTRA_IMAGES";
    static final String EXTRA_START_POSITION = "EXTRA_START_POSITION";

    private ArrayList<Image> m_images;
    private int m_position;
    private float m_downX;
    private ImageView m_ivPicture;
    private TextView m_tvTitle;
    private TextView m_tvDescription;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A missing extra leaves an empty list, so later code uses size and isEmpty without null
        // checks.
        m_images = (ArrayList<Image>) getIntent().getSerializableExtra(EXTRA_IMAGES);
        if (m_images == null)
            m_images = new ArrayList<>();
        m_position = getIntent().getIntExtra(EXTRA_START_POSITION, 0);
        // An empty list also resets the index to 0, and showPicture then returns at once.
        if (m_position < 0 || m_position >= m_images.size())
            m_position = 0;

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.BLACK);
        m_tvTitle = new TextView(this);
        m_tvTitle.setTextColor(Color.WHITE);
        m_tvTitle.setTextSize(20);
        m_ivPicture = new ImageView(this);
        m_ivPicture.setScaleType(ImageView.ScaleType.FIT_CENTER);
        m_tvDescription = new TextView(this);
        m_tvDescription.setTextColor(Color.LTGRAY);
        m_tvDescription.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.addView(m_tvTitle);
        // A height of 0 with weight 1 gives the image all the space the two texts leave.
        layout.addView(m_ivPicture, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(m_tvDescription);
        setContentView(layout);
        showPicture();
    }

    @Override
    public boolean onTouchEvent(MotionEvent _event)
    {
        if (_event.getActionMasked() == MotionEvent.ACTION_DOWN)
        {
            m_downX = _event.getX();
        }
        else if (_event.getActionMasked() == MotionEvent.ACTION_UP)
        {
            float dx = _event.getX() - m_downX;
            // A horizontal move of more than 50 pixels counts as a swipe, whose direction decides;
            // a shorter one counts as a tap on a half of the window. E.g. down at 300 and up at
            // 200 gives dx -100, a swipe left, so next.
            boolean next = Math.abs(dx) > 50 ? dx < 0 : _event.getX() > getWindow().getDecorView().getWidth() / 2f;
            if (m_images.size() > 0)
            {
                // Adding size - 1 steps back without a negative remainder, e.g. with 4 pictures at
                // position 0, (0 + 3) % 4 = 3, the last one; going forward from 3 wraps to 0.
                m_position = (m_position + (next ? 1 : m_images.size() - 1)) % m_images.size();
                showPicture();
            }
        }
        // Consuming every event keeps ACTION_UP coming after ACTION_DOWN.
        return true;
    }

    private void showPicture()
    {
        if (m_images.isEmpty())
            return;
        Image image = m_images.get(m_position);
        m_tvTitle.setText(image.getTitle());
        m_tvTitle.setVisibility(image.getTitle() == null ? View.GONE : View.VISIBLE);
        m_tvDescription.setText(image.getDescription());
        m_tvDescription.setVisibility(image.getDescription() == null ? View.GONE : View.VISIBLE);
        // Clears the previous picture, so it does not stay visible while a URL loads or when a
        // picture has neither source.
        m_ivPicture.setImageDrawable(null);
        if (image.getDataUrl() != null && image.getDataUrl().contains(","))
        {
            // a data URL carries the picture as base64 after the comma
            byte[] bytes = Base64.decode(image.getDataUrl().substring(image.getDataUrl().indexOf(',') + 1), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            m_ivPicture.setImageBitmap(bitmap);
        }
        else if (image.getUrl() != null)
        {
            NewImageLoader.getINSTANCE().loadImage(image.getUrl(), m_ivPicture, null);
        }
    }
}
