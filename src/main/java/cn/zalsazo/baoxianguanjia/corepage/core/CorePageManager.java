package cn.zalsazo.baoxianguanjia.corepage.core;

import android.content.Context;

import cn.zalsazo.baoxianguanjia.utils.FileUtils;

import java.io.IOException;

/**
 * Page configuration helpers.
 */
public class CorePageManager {

    /**
     * Whole text of an asset file, or "" when it cannot be read.
     */
    public static String readFileFromAssets(Context context, String fileName) {
        try {
            return FileUtils.File2String(context.getAssets().open(fileName));
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
