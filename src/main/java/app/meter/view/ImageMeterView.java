/*
 * Info-style meter that fills its image view with the user's chosen picture or the car model's
 * icon, next to the reading rows its base class manages. The layout depends on the saved car
 * model. The base constructor calls getMeterRootLayoutId, findViews and loadImage in that order.
 */
package app.meter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import app.prefs.AppHelper;
import app.prefs.PrefStore;

import cn.norlelin.hondamaster.MyApplication;

import com.hondamaster.pro.R;

import java.io.File;
import java.io.IOException;

import app.common.FileUtils;
import lib.gif.AnimatedGifDrawable;
import pl.droidsonroids.gif.GifImageView;
import pl.droidsonroids.gif.GifInfoHandle;

public class ImageMeterView extends BaseInfoMeterView {

    /**
     * Set by findViews while the base constructor runs; it has no initializer, so the later
     * subclass field setup keeps that value.
     */
    public GifImageView imageView;
    public ImageMeterView(Context context) {
        super(context);
    }

    @Override
    public void findViews() {
        imageView = (GifImageView) rootView.findViewById(R.id.iv_image);
    }

    @Override
    public int getMeterRootLayoutId() {
        int id;
        // carModel was read by the base constructor before this runs; unmatched values, including
        // empty, select the unknown layout.
        switch (carModel){
            case "civic":
            case "civic2":
                id = R.layout.custom_meter_civic_image;
                break;
            case "crv":
            case "breeze":
                id = R.layout.custom_meter_crv_image;
                break;
            case "avancier":
            case "cdx":
            case "urv":
                id = R.layout.custom_meter_avancier_image;
                break;
            default:
                id = R.layout.custom_meter_unknown;
                break;
        }
        return id;
    }

    @Override
    public void loadImage() {
        String imageFile = PrefStore.getInstance(MyApplication.appContext).getString("meter_image_file", "");
        // No stored path means no picture was chosen, so the model icon is shown.
        if (imageFile.equals("")) {
            //未选择图片时使用车型图标
            int resId = AppHelper.getCarModelIcon();
            // -1 means the current model has no icon, so a fixed built-in drawable stands in.
            if (resId == -1) {
                imageView.setImageResource(R.drawable.civic2016);
            } else {
                imageView.setImageResource(resId);
            }
        } else {
            File imgf = new File(imageFile);
            // When the file is gone, nothing is set and the layout's own image stays.
            if (imgf.exists()) {
                if (FileUtils.hasSuffix(imgf, ".gif")) {
                    //gif文件以动画显示
                    try {
                        // An IOException here only prints the stack trace and leaves the image as
                        // it was.
                        GifInfoHandle gifInfoHandler = new GifInfoHandle(imgf.getPath());
                        AnimatedGifDrawable animatedGifDrawable = new AnimatedGifDrawable(
                                gifInfoHandler, null, null, true);
                        imageView.setImageDrawable(animatedGifDrawable);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A file that cannot be decoded yields a null bitmap, so the drawable shows
                    // nothing.
                    Bitmap bm = BitmapFactory.decodeFile(imageFile);
                    BitmapDrawable bd = new BitmapDrawable(bm);
                    imageView.setImageDrawable(bd);
                }
            }
        }
    }
}
