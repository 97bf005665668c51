/*
 * Builds a 150×150 black-and-white QR code bitmap from a string with ZXing. It can also draw a
 * logo, scaled to one fifth of the code width, at the centre. Every constructor delegates to the
 * four-argument one and leaves any missing context, logo or hints as null. createQRImage fills in
 * default hints when none were given, converts the BitMatrix to ARGB pixels, and then calls
 * addLogo if a logo is set. An exception during encoding is printed and leaves the result null.
 */
package com.dorrorio.swd.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成
 */
@SuppressWarnings("unused")
public class QRImageUtils {

    private Context context;
    private String contentData;
    private Bitmap logo;
    private Map<EncodeHintType, Object> hints;

    public QRImageUtils(String contentData) {

        this(null, contentData, null, null);
    }

    public QRImageUtils(Context context, String contentData) {

        this(context, contentData, null, null);
    }

    public QRImageUtils(Context context, String contentData, Bitmap logo) {

        this(context, contentData, logo, null);
    }

    public QRImageUtils(Context context, String contentData,
                        Map<EncodeHintType, Object> hints) {

        this(context, contentData, null, hints);
    }

    public QRImageUtils(String contentData, Bitmap logo) {

        this(null, contentData, logo, null);
    }

    public QRImageUtils(String contentData, Map<EncodeHintType, Object> hints) {

        this(null, contentData, null, hints);
    }

    public QRImageUtils(Context context, String contentData, Bitmap logo,
                        Map<EncodeHintType, Object> hints) {

        this.context = context;
        this.contentData = contentData;
        this.logo = logo;
        this.hints = hints;
    }

    public Bitmap createQRImage() {

        final int imageSize = 150;                                                              //二维码图片高宽
        // The empty string is rejected before the try block, so this IllegalArgumentException
        // reaches the caller.
        if("".equals(contentData)){
            throw new IllegalArgumentException("内容不能为空");
        }
        Bitmap bitmap = null;
        try {
            // Default hints are stored into the field, so later calls on the same object reuse
            // them.
            hints = hints == null ? getDefaultEncodeHintType() : hints;
            BitMatrix encode = new QRCodeWriter().encode(contentData,
                    BarcodeFormat.QR_CODE, imageSize, imageSize, hints);
            // Row-major pixel array: the module at (x, y) goes to index y * 150 + x, so (3, 2)
            // maps to 303.
            int[] pixels = new int[imageSize * imageSize];                                      //二维码像素

            for (int y = 0; y < imageSize; y++) {
                for (int x = 0; x < imageSize; x++) {
                    if (encode.get(x, y)) {
                        //设置像素颜色为黑色
                        pixels[y * imageSize + x] = 0xFF000000;
                    } else {
                        //设置像素颜色为白色
                        pixels[y * imageSize + x] = 0xFFFFFFFF;
                    }
                }
            }
            //生成二维码图片
            bitmap = Bitmap.createBitmap(imageSize, imageSize,
                    Bitmap.Config.ARGB_8888);
            //将像素 添加到画布
            bitmap.setPixels(pixels, 0, imageSize, 0, 0, imageSize, imageSize);

            //是否有LOGO
            if (logo != null) {
                // addLogo recycles both the plain QR bitmap and the caller's logo, so that logo
                // cannot be drawn again after this call.
                bitmap = addLogo(bitmap, logo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    //默认的二维码配置
    private Map<EncodeHintType, Object> getDefaultEncodeHintType() {

        // H is ZXing's highest error-correction level, so the code can still scan with part of it
        // covered, for example by the centre logo. MARGIN sets the quiet zone to 2 modules.
        hints = new HashMap<EncodeHintType, Object>();
        // 容错级别 这里选择最高H级别
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // 设置编码方式
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // 白边大小
        hints.put(EncodeHintType.MARGIN, 2);
        return hints;
    }

    /**
     * 向二维码图片添加LOGO
     *
     * @return 带 logo 的新图片
     */
    private Bitmap addLogo(Bitmap src, Bitmap logo) {

        // The logo is drawn at the offset that would centre it unscaled. Because the canvas is
        // scaled about the bitmap centre, the scaled logo stays centred.
        int bgW = src.getWidth();
        int bgH = src.getHeight();
        int logoW = logo.getWidth();
        int logoH = logo.getHeight();

        // The scale makes the drawn logo one fifth of the code width. A 150 px code and a 60 px
        // logo give 150 / 5 / 60 = 0.5, so the logo is drawn 30 px wide.
        float scaleFactor = bgW * 1.0f / 5 / logoW;
        //创建画布图片
        Bitmap bitmap = Bitmap.createBitmap(bgW, bgH, Bitmap.Config.ARGB_8888);
        //创建新画布
        Canvas canvas = new Canvas(bitmap);
        //将二维码图片画上画布
        canvas.drawBitmap(src, 0, 0, null);

        //以画布中心为基点缩放
        canvas.scale(scaleFactor, scaleFactor, bgW / 2, bgH / 2);
        //将LOGO图片添加到二维码中
        canvas.drawBitmap(logo, (bgW - logoW) / 2, (bgH - logoH) / 2, null);

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        // Both inputs are recycled here, so callers must not reuse src or logo after addLogo
        // returns.
        src.recycle();
        logo.recycle();

        return bitmap;
    }

}
