/*
 * Shows the image named by the "FilePath" intent extra in a ClipImageLayout. A click on b22
 * returns the cropped area as JPEG bytes under the "bitmap" extra with RESULT_OK, and a click on
 * a11 just closes the screen. The image is decoded within application.windowWidth by
 * application.windowHeight, then rotated by the degree ImageUtils reads from the file.
 */
package cn.zalsazo.baoxianguanjia.view.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.BaseActivity;
import cn.zalsazo.baoxianguanjia.utils.ImageUtils;
import cn.zalsazo.baoxianguanjia.utils.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class CropActivtiy extends BaseActivity implements View.OnClickListener{

    private ClipImageLayout clipLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        String filePath = getIntent().getStringExtra("FilePath");

        clipLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);

        findViewById(R.id.a11).setOnClickListener(this);

        // b22 only gets its listener when the file exists, so with an empty or missing path the
        // screen can only be closed through a11.
        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()){
            findViewById(R.id.b22).setOnClickListener(this);
            clipLayout.setBitmap(getNiceBitmap(filePath));
        }else{
            ToastUtils.show(this, "文件不存在");
        }

    }

    private Bitmap getNiceBitmap(String filePath) {
        int degree = ImageUtils.readPictureDegree(filePath);
        // Decodes first, then rotates the decoded bitmap by the degree read from the same path.
        return ImageUtils.rotaingImageView(degree,ImageUtils.decodeFromFile(this,filePath,application.windowWidth,application.windowHeight, false));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.a11:
                finish();
                break;
            case R.id.b22:
                Bitmap bitmap = clipLayout.clip();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Quality 80 on the 0 to 100 JPEG scale; the compressed bytes, not the Bitmap, go
                // back in the result intent.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos); //bitmap为Bitmap
                byte[] datas = baos.toByteArray();
                Intent intent = new Intent();
                intent.putExtra("bitmap", datas);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }
}
