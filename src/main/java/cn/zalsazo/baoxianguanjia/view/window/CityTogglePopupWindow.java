package cn.zalsazo.baoxianguanjia.view.window;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.bean.FundCitiesBean;
import cn.zalsazo.baoxianguanjia.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 切换城市的全屏弹窗：上面是GPS定位城市，下面是按拼音排序的城市列表。
 * 选中城市后关闭弹窗并回调OnChangeListener.onCityChanged(城市名)。视图在代码中创建。
 */
public class CityTogglePopupWindow extends PopupWindow {

    /** 定位中 */
    public static final int GPS_LOCATING = 0;
    /** 定位失败 */
    public static final int GPS_FAILED = 1;
    /** 已定位，文字为城市名 */
    public static final int GPS_LOCATED = 2;

    private Context mContext;
    private View mParent;
    private OnChangeListener mListener;
    private List<FundCitiesBean> mCities = new ArrayList<>();
    private TextView mGpsText;
    private int mGpsState = GPS_LOCATING;

    public CityTogglePopupWindow(Context context, List<FundCitiesBean> cities, OnChangeListener listener, View parent) {
        super(context);
        mContext = context;
        mListener = listener;
        mParent = parent;
        if (cities != null) {
            mCities.addAll(cities);
        }
        Collections.sort(mCities, new Comparator<FundCitiesBean>() {
            @Override
            public int compare(FundCitiesBean lhs, FundCitiesBean rhs) {
                return pinyinOf(lhs).compareTo(pinyinOf(rhs));
            }
        });

        setContentView(createContentView());
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    private View createContentView() {
        int padding = Utils.dip2px(mContext, 12);
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout header = new LinearLayout(mContext);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setBackgroundColor(mContext.getResources().getColor(R.color.theme_color));
        TextView title = createText("切换城市", Color.WHITE, padding);
        header.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView close = createText("关闭", Color.WHITE, padding);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        header.addView(close);
        root.addView(header);

        root.addView(createSectionTitle("GPS定位城市", padding));
        mGpsText = createText("定位中", mContext.getResources().getColor(R.color.text_black_color), padding);
        mGpsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGpsState == GPS_LOCATED) {
                    selectCity(mGpsText.getText().toString());
                }
            }
        });
        root.addView(mGpsText);

        root.addView(createSectionTitle("全部城市", padding));
        ListView listView = new ListView(mContext);
        listView.setAdapter(new CityAdapter(padding));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectCity(mCities.get(position).name);
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    private TextView createText(String text, int color, int padding) {
        TextView textView = new TextView(mContext);
        textView.setText(text);
        textView.setTextColor(color);
        textView.setTextSize(15);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    private TextView createSectionTitle(String text, int padding) {
        TextView textView = createText(text, mContext.getResources().getColor(R.color.text_gray_color), padding / 2);
        textView.setTextSize(13);
        textView.setBackgroundColor(mContext.getResources().getColor(R.color.gray_message_bac));
        return textView;
    }

    private void selectCity(String city) {
        dismiss();
        if (mListener != null) {
            mListener.onCityChanged(city);
        }
    }

    private static String pinyinOf(FundCitiesBean bean) {
        return bean.pinyin == null ? "" : bean.pinyin.toLowerCase();
    }

    private static String letterOf(FundCitiesBean bean) {
        String pinyin = pinyinOf(bean);
        return TextUtils.isEmpty(pinyin) ? "#" : pinyin.substring(0, 1).toUpperCase();
    }

    public void show() {
        showAtLocation(mParent, Gravity.BOTTOM, 0, 0);
    }

    public void setAnimation(int animationStyle) {
        setAnimationStyle(animationStyle);
    }

    /**
     * @param text  显示的文字，state为GPS_LOCATED时为定位到的城市名
     * @param state GPS_LOCATING / GPS_FAILED / GPS_LOCATED
     */
    public void notifyGPSstateChanged(String text, int state) {
        mGpsState = state;
        mGpsText.setText(text);
    }

    public interface OnChangeListener {
        void onCityChanged(String cityName);
    }

    /**
     * 每组第一个城市上方显示拼音首字母
     */
    private class CityAdapter extends BaseAdapter {
        private int mPadding;

        CityAdapter(int padding) {
            mPadding = padding;
        }

        @Override
        public int getCount() {
            return mCities.size();
        }

        @Override
        public Object getItem(int position) {
            return mCities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(mContext);
                row.setOrientation(LinearLayout.VERTICAL);
                row.addView(createSectionTitle("", mPadding));
                row.addView(createText("", mContext.getResources().getColor(R.color.text_black_color), mPadding));
            }
            FundCitiesBean city = mCities.get(position);
            String letter = letterOf(city);
            TextView letterView = (TextView) row.getChildAt(0);
            letterView.setText(letter);
            letterView.setVisibility(position == 0 || !letter.equals(letterOf(mCities.get(position - 1)))
                    ? View.VISIBLE : View.GONE);
            ((TextView) row.getChildAt(1)).setText(city.name);
            return row;
        }
    }
}
