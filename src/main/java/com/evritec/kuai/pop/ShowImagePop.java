/*
 * A full-screen popup that shows one product's name, price, sales count and introduction, with
 * either a single image or a cycling image carousel. The constructor inflates the layout, looks up
 * every view and wires the buttons. setText fills those views, so it must be called before the
 * popup is shown. Both dismiss buttons close the window and then call pushImageCycle on the
 * carousel. The carousel fetches its images through the listener field, which uses the same shared
 * ImageLoader options as the single image.
 */
package com.evritec.kuai.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evritec.kuai.R;
import com.evritec.kuai.imagelodaer.Constants;
import com.evritec.kuai.imagelodaer.ImageCycleView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ShowImagePop extends PopupWindow {

    private View myView;
    private TextView goodText;
    private TextView priceText;
    private TextView saleText;
    private TextView introText;
    private ImageView show;
    private Button closeButton;
    private Button unwindButton;
    private Button dismissButton;
    private ImageCycleView myAdView;


    public ShowImagePop(Activity context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        myView = inflater.inflate(R.layout.show_image_pop, null);
        goodText = (TextView) myView.findViewById(R.id.pop_good_name);
        priceText = (TextView) myView.findViewById(R.id.pop_good_price);
        saleText = (TextView) myView.findViewById(R.id.pop_good_sale);
        introText = (TextView) myView.findViewById(R.id.pop_good_intro);
        show = (ImageView) myView.findViewById(R.id.pop_good_image);
        closeButton = (Button) myView.findViewById(R.id.close_pop);
        unwindButton = (Button) myView.findViewById(R.id.unwind);
        dismissButton = (Button) myView.findViewById(R.id.pop_dismiss);
        myAdView = (ImageCycleView) myView.findViewById(R.id.pop_good_images);

        // The close button and the dismiss button do the same thing: hide the popup, then call
        // pushImageCycle on the carousel.
        closeButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                ShowImagePop.this.dismiss();
                myAdView.pushImageCycle();
            }
        });

        unwindButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Raises the introduction's line limit to 100 so that a long text set by setText
                // is shown in full.
                introText.setMaxLines(100);
            }
        });

        dismissButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                ShowImagePop.this.dismiss();
                myAdView.pushImageCycle();
            }
        });
        this.setContentView(myView);// 设置显示的内容
        this.setWidth(WindowManager.LayoutParams.FILL_PARENT);// 设置内容的宽
        this.setHeight(WindowManager.LayoutParams.FILL_PARENT);// 设置内容的高
        this.setFocusable(true);// 窗体能获取焦点
        this.setAnimationStyle(R.style.AnimBottom);// 设置窗体显示的动画,从底部到屏幕
        // ARGB colour with alpha 0xb0, which is 176 of 255, giving a mostly opaque black backdrop
        // behind the content.
        ColorDrawable dw = new ColorDrawable(0xb0000000); // 加了透明度
        this.setBackgroundDrawable(dw);
    }


    /**
     * gPrice must parse as a double, or parseDouble throws before any view is updated. For
     * example, "12" is shown as 12.0 and "9.96" as 10.0.
     */
    public void setText(String gname, String gPrice, String gsold, String gintro, ArrayList<String> urls,String url) {
        DecimalFormat df = new DecimalFormat("0.0");//保留一位小数
        String price = "<big>" + df.format(Double.parseDouble(gPrice)) + "</big><font color='lightgray'>元/件</font>";
        goodText.setText(gname);
        priceText.setText(Html.fromHtml(price));
        saleText.setText("已售:" + gsold + "件");

        // Only the literal string "null" is read as having no introduction, and it is shown as 无.
        if (gintro.equals("null")) {
            introText.setText("简介:" + "无");
        } else {
            introText.setText("简介:" + gintro);
        }

        // With no urls, the single image shows the fallback url. With one url, it shows that url.
        // With two or more urls, they go to the carousel and the single image is left unchanged.
        if (urls.size() == 0) {
            ImageLoader.getInstance().displayImage(url, show, Constants.IM_IMAGE_OPTIONS);
        } else if (urls.size() == 1) {
            ImageLoader.getInstance().displayImage(urls.get(0), show, Constants.IM_IMAGE_OPTIONS);
        } else {
            myAdView.setImageResources(urls, mAdCycleViewListener);
        }
    }

    /**
     * Clicks on carousel images are ignored. Each carousel image is loaded with the same options
     * as the single image.
     */
    private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

        @Override
        public void onImageClick(int position, View imageView) {
        }

        @Override
        public void displayImage(String imageURL, ImageView imageView) {
            ImageLoader.getInstance().displayImage(imageURL, imageView, Constants.IM_IMAGE_OPTIONS);//显示图片
        }
    };


}
