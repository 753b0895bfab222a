/*
 * Draws the pay card's QR code itself: the bytes from the intent are encoded at 400 by 400 and
 * copied pixel by pixel into a bitmap shown with the user name; an encoding failure is only logged
 * and leaves the image empty.
 */
package com.Renrivo.android.slitte;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.Renrivo.android.helpers.Logger;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * The pay card: the QR code made from INTENT_QR_CODE_DATA, and the user name INTENT_USERNAME_DATA.
 */
public class PayByAppCardActivity extends Activity
{
    /**
     * Width and height in pixels of both the bit matrix and the bitmap.
     */
    private static final int QR_SIZE = 400;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_by_app_card);
        ((TextView) findViewById(R.id.tvUserName)).setText(getIntent().getStringExtra("INTENT_USERNAME_DATA"));
        byte[] data = getIntent().getByteArrayExtra("INTENT_QR_CODE_DATA");
        try
        {
            // ISO-8859-1 keeps each byte as one character, so the code holds the bytes as given
            BitMatrix matrix = new QRCodeWriter().encode(new String(data, StandardCharsets.ISO_8859_1), BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "ISO-8859-1"));
            int[] pixels = new int[QR_SIZE * QR_SIZE];
            // Row-major order: pixel i lies at column i % 400 and row i / 400, e.g. i = 401 is
            // column 1 of row 1.
            for (int i = 0; i < pixels.length; i++)
                pixels[i] = matrix.get(i % QR_SIZE, i / QR_SIZE) ? Color.BLACK : Color.WHITE;
            // RGB_565 is enough for two colours and takes half the memory of ARGB_8888.
            Bitmap bitmap = Bitmap.createBitmap(pixels, QR_SIZE, QR_SIZE, Bitmap.Config.RGB_565);
            ((ImageView) findViewById(R.id.ivQrCode)).setImageBitmap(bitmap);
        }
        catch (WriterException e)
        {
            Logger.e("QR code: " + e);
        }
    }
}
