/*
 * Builds a compact broker card from a BrokerBean. It has the same avatar, company, position,
 * description, name and grade rules as the detail header, but no contact actions. It adds a count
 * of the policies the broker manages, read from UserDataManager. The constructor inflates the
 * layout, binds the views and then fills them; the caller shows the card through getContentView
 * and listens for clicks on the whole card.
 */
package cn.zalsazo.baoxianguanjia.user.addbroker;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.bean.BrokerBean;
import cn.zalsazo.baoxianguanjia.bean.PolicyAuthorBean;
import cn.zalsazo.baoxianguanjia.model.UserDataManager;
import cn.zalsazo.baoxianguanjia.utils.IDCardUtils;
import cn.zalsazo.baoxianguanjia.view.CircleImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A card is filled once in its constructor; it does not refresh later if the broker or the stored
 * authorization changes.
 */
public class BrokerInfoCardView {
    private Context context;
    private BrokerBean brokerBean;
    private View mContentView;

    private ImageView imgGrade;
    private TextView tvAgentName;
    private CircleImageView headImg;
    private TextView tvCompany;
    private TextView tvPosition;
    private TextView tvIntroduce;
    private TextView tvManagerPolicyNum;

    public BrokerInfoCardView(Context context, BrokerBean recommendBroker) {
        this.context = context;
        brokerBean = recommendBroker;
        mContentView = LayoutInflater.from(context).inflate(R.layout.broker_info_card_view, null);
        initView();
        initData();
    }

    private View findViewById(int id) {
        return mContentView.findViewById(id);
    }

    public View getContentView() {
        return mContentView;
    }

    /**
     * Lets a click handler tell which broker this card shows.
     */
    public BrokerBean getBroker() {
        return brokerBean;
    }

    private void initView() {
        imgGrade = (ImageView) findViewById(R.id.img_grade);
        tvAgentName = (TextView) findViewById(R.id.tv_agent_name);
        headImg = (CircleImageView) findViewById(R.id.agent_header_img);
        tvCompany = (TextView) findViewById(R.id.company_name_tv);
        tvManagerPolicyNum = (TextView) findViewById(R.id.tv_manager_policy_num);
        tvPosition = (TextView) findViewById(R.id.tv_agent_position);
        tvIntroduce = (TextView) findViewById(R.id.tv_introduce);
    }

    private void initData() {
        if (!TextUtils.isEmpty(brokerBean.HeadImg)) {
            ImageLoader.getInstance().displayImage(brokerBean.HeadImg, headImg);
        } else {
            // Avatar fallback: Sexy first, then the gender from a valid ID card, else "男", which
            // selects the male default image.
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
            // The fallback texts here ("暂无简介", "未填写") differ from those in BrokerDetailView.
            tvIntroduce.setText("暂无简介");
        }

        if (!TextUtils.isEmpty(brokerBean.CName)) {
            tvAgentName.setText(brokerBean.CName);
        } else {
            tvAgentName.setText("未填写");
        }

        // The badge is hidden only when level is non-empty and vip is "0".
        if (!TextUtils.isEmpty(brokerBean.level)) {
            Integer.parseInt(brokerBean.level);
            if (brokerBean.vip.equals("0")) {
                imgGrade.setVisibility(View.GONE);
            }
        }

        String numStr;
        // Shows "全部" when all policies are open; otherwise it shows the size of policyInfo, or 0
        // when that is null. For example, three entries give "管理的保单数：3".
        PolicyAuthorBean authorBean = UserDataManager.getPolicyAuthor(brokerBean.Aid);
        if (authorBean.isAllOpen()) {
            numStr = "全部";
        } else {
            numStr = (authorBean.policyInfo != null ? authorBean.policyInfo.size() : 0) + "";
        }
        tvManagerPolicyNum.setText(String.format("管理的保单数：%s", numStr));
    }

    /**
     * Sets the listener on the card's root view, so a tap anywhere on the card triggers it.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        mContentView.setOnClickListener(onClickListener);
    }

}
