/*
 * Full-screen viewer for one Bitmap, handed over through a static field. startThis stores the
 * bitmap and then launches the activity. onCreate puts that bitmap into a ZoomImageView, onClick
 * finishes the activity, and onDestroy clears the field.
 */
package cn.zalsazo.baoxianguanjia.insurance;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.BaseActivity;
import cn.zalsazo.baoxianguanjia.view.crop.ZoomImageView;

public class SingleImageShowActivity extends BaseActivity{
    private static Bitmap mBitmap;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singleimage);
        ZoomImageView imageView = (ZoomImageView) findViewById(R.id.single_image);
        // If the field is null when the activity is created, the zoom view is left empty.
        if(null != mBitmap) {
            imageView.setImageBitmap(mBitmap);
        }
    }


    public static void startThis(Context context, Bitmap bitmap){
        mBitmap = bitmap;
        Intent intent = new Intent(context, SingleImageShowActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBitmap = null;
    }
}
