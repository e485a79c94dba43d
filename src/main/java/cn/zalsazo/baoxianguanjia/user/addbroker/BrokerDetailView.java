/*
 * Builds the broker header shown at the top of the detail page from a BrokerBean, and offers SMS
 * and dial actions for the broker's number. The constructor inflates the layout, then binds the
 * views, fills them and sets the listeners, in that order. This order matters because filling and
 * listening both use the view references found first. Callers use the result only through
 * getContentView.
 */
package cn.zalsazo.baoxianguanjia.user.addbroker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.bean.BrokerBean;
import cn.zalsazo.baoxianguanjia.utils.IDCardUtils;
import cn.zalsazo.baoxianguanjia.view.CircleImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Describe：代理人详情头部视图
 */
public class BrokerDetailView implements View.OnClickListener {
    /**
     * Used to inflate the layout and to start the SMS and dialer activities.
     */
    private Context context;
    private BrokerBean brokerBean;
    private View mContentView;

    private ImageView imgGrade;
    private TextView tvAgentName;
    private CircleImageView headImg;
    private TextView tvCompany;
    private TextView tvPhone;
    private TextView tvPosition;
    private TextView tvIntroduce;

    private LinearLayout llSendSms, llCallPhone;
    /**
     * Set once in intiData; both contact actions use this same number.
     */
    private String mobile;

    public BrokerDetailView(Context context, BrokerBean recommendBroker) {
        this.context = context;
        brokerBean = recommendBroker;
        // Inflated without a parent; the caller attaches it, for example as a list header.
        mContentView = LayoutInflater.from(context).inflate(R.layout.broker_detail_view, null);
        initView();
        intiData();
        initListener();

    }

    private View findViewById(int id) {
        return mContentView.findViewById(id);
    }

    public View getContentView() {
        return mContentView;
    }

    private void initView() {
        imgGrade = (ImageView) findViewById(R.id.img_grade);
        tvAgentName = (TextView) findViewById(R.id.tv_agent_name);
        headImg = (CircleImageView) findViewById(R.id.agent_header_img);
        tvCompany = (TextView) findViewById(R.id.company_name_tv);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvPosition = (TextView) findViewById(R.id.tv_agent_position);
        tvIntroduce = (TextView) findViewById(R.id.tv_introduce);

        llSendSms = (LinearLayout) findViewById(R.id.ll_send_message);
        llCallPhone = (LinearLayout) findViewById(R.id.ll_call_phone);
    }

    private void intiData() {

        // The avatar uses the remote image URL when there is one. Otherwise gender comes from
        // Sexy, else from a valid ID card, else defaults to "男". For example, with Sexy empty and
        // an invalid ID card, the male default image is shown.
        if (!TextUtils.isEmpty(brokerBean.HeadImg)) {
            ImageLoader.getInstance().displayImage(brokerBean.HeadImg, headImg);
        } else {
            String sexy = "男";
            if (!TextUtils.isEmpty(brokerBean.Sexy)) {
                sexy = brokerBean.Sexy;
            } else if (!TextUtils.isEmpty(brokerBean.IDCard)) {
                if (IDCardUtils.validateCard(brokerBean.IDCard)) {
                    sexy = IDCardUtils.getGenderByIdCard(brokerBean.IDCard);
                }
            }
            if (TextUtils.equals("女", sexy)) {
                headImg.setImageResource(R.drawable.broker_woman_default);
            } else {
                headImg.setImageResource(R.drawable.broker_man_default);
            }
        }

        // An empty company or position hides its view, while an empty description shows "暂无" and
        // an empty name shows an empty string.
        if (!TextUtils.isEmpty(brokerBean.company)) {
            tvCompany.setText(brokerBean.company);
        } else {
            tvCompany.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(brokerBean.position)) {
            tvPosition.setText(brokerBean.position);
        } else {
            tvPosition.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(brokerBean.describe)) {
            tvIntroduce.setText(brokerBean.describe);
        } else {
            tvIntroduce.setText("暂无");
        }

        if (!TextUtils.isEmpty(brokerBean.CName)) {
            tvAgentName.setText(brokerBean.CName);
        } else {
            tvAgentName.setText("");
        }

        // The grade badge is hidden only when level is non-empty and vip is "0"; in every other
        // case it keeps its layout visibility.
        if (!TextUtils.isEmpty(brokerBean.level)) {
            Integer.parseInt(brokerBean.level);
            if (brokerBean.vip.equals("0")) {
                imgGrade.setVisibility(View.GONE);
            }
        }
        // showTel takes priority over Mobile; for example, with showTel empty the Mobile value is
        // shown and used for both actions.
        if (!TextUtils.isEmpty(brokerBean.showTel)) {
            mobile = brokerBean.showTel;
        } else {
            mobile = brokerBean.Mobile;
        }
        tvPhone.setText(mobile);

    }

    private void initListener() {
        llSendSms.setOnClickListener(this);
        llCallPhone.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_send_message:
                // ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the number.
                Uri uri = Uri.parse("smsto:" + mobile);
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                context.startActivity(intent);
                break;
            case R.id.ll_call_phone:
                Uri uri1 = Uri.parse(String.format("tel:%s", mobile));
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                Intent intent1 = new Intent(Intent.ACTION_DIAL, uri1);
                context.startActivity(intent1);
                break;
        }
    }
}
