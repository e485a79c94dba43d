/*
 * Base for home-screen chart cards. The constructor inflates the subclass's view, wires and shows
 * or hides the detail link, then calls createData and initChart. notifyDataChanged repeats those
 * last two steps. Because createView runs inside super(), subclass fields it assigns must have no
 * initializer, or the initializer would overwrite them after super() returns.
 */
package cn.zalsazo.baoxianguanjia.home.chart;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;

import java.util.HashMap;
import java.util.Map;

public abstract  class BaseChartView {

    protected Map<String, String> mMap = new HashMap<>();
    protected String  mName ;
    protected Context mContext;
    private View mContentView;
    private TextView mTvDetailPage;

    public BaseChartView(Context context){
        this(context ,"" );
    }

    public BaseChartView(Context context ,String name){
        mName = name;
        mContext = context;
        mContentView = createView(LayoutInflater.from(context));

        // The layout returned by createView must contain tv_goto_detail_page and data_content.
        mTvDetailPage = (TextView) mContentView.findViewById(R.id.tv_goto_detail_page);

        mTvDetailPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToDetailPage(mContext);
            }
        });

        // A non-empty name marks a single-member chart, which hides the detail link.
        if (!TextUtils.isEmpty(mName)){
            mTvDetailPage.setVisibility(View.GONE);
        }

        // Subclasses see mMap filled before initChart runs.
        mMap = createData();
        initChart();
    }

    public void setDataPage(){
    }


    protected void setEmpty(){
        mContentView.findViewById(R.id.data_content).setVisibility(View.GONE);
    }

    protected abstract String getEmptyText();
    public View getContent(){return mContentView;}

    protected  abstract View createView(LayoutInflater inflater);
    protected abstract Map<String, String> createData();
    protected abstract void initChart();
    protected abstract void goToDetailPage(Context context );
    public  void notifyDataChanged(){
        mMap = createData();
        initChart();
    }

}
