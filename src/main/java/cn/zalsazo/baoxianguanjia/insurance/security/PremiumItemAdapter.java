/*
 * Renders the rows of the coverage tree shown by the insurance-type fragment. Each visible Node
 * from TreeListViewAdapter is drawn with its TagBean key on the left and, on the right, its amount
 * divided by 10,000 with "万元" appended. Level 0 rows are section titles, level 1 rows carry a
 * large dot, and level 2 rows carry a small dot with extra indent. Rows are recycled, so every
 * branch resets the visibility, sizes, colors and paddings that other branches change. The level-0
 * divider takes back the layout params the row had when it was inflated.
 */
package cn.zalsazo.baoxianguanjia.insurance.security;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.tree.Node;
import cn.zalsazo.baoxianguanjia.base.tree.TreeListViewAdapter;
import cn.zalsazo.baoxianguanjia.base.tree.bean.TagBean;
import cn.zalsazo.baoxianguanjia.utils.Utils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class PremiumItemAdapter<T> extends TreeListViewAdapter<T> {

    /**
     * Paddings for the row's content area, converted from dp once per adapter.
     */
    private int LARGE_PADDING, SMALL_PADDING, LEFT_PADDING;

    public PremiumItemAdapter(ListView mTree, Context context, List<T> data,
                              int defaultExpandLevel) throws IllegalArgumentException,
            IllegalAccessException {
        super(mTree, context, data, defaultExpandLevel);
        LARGE_PADDING = Utils.dip2px(context, 13);
        SMALL_PADDING = Utils.dip2px(context, 8);
        LEFT_PADDING = Utils.dip2px(context, 10);
    }

    @Override
    public View getConvertView(Node node, int position, View convertView,
                               ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates a new row only when nothing can be recycled; the holder rides in the view's tag
        // for later reuse.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_premium, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
            viewHolder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
            viewHolder.headerLine = convertView.findViewById(R.id.header_line);
            viewHolder.bottomLine = convertView.findViewById(R.id.line);
            // Saved before any level branch replaces them, so level-0 rows can get back the
            // layout's own divider size.
            viewHolder.bottomLineParams = viewHolder.bottomLine.getLayoutParams();
            viewHolder.dataContent = convertView.findViewById(R.id.data_content);
            viewHolder.dotIV = (ImageView)convertView.findViewById(R.id.dot_iv);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();

        TagBean tagBean = (TagBean) node.getData();

        // Level 0 is a root row: larger text, an orange-red amount, the header line shown and no
        // dot.
        if (node.getLevel() == 0) {
            viewHolder.tv1.setTextColor(mContext.getResources().getColor(R.color.title_color));
            viewHolder.tv2.setTextColor(mContext.getResources().getColor(R.color.orange_red));
            if (viewHolder.tv2.getVisibility() == View.GONE) {
                viewHolder.tv2.setVisibility(View.VISIBLE);
            }
            viewHolder.tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            viewHolder.tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            viewHolder.headerLine.setVisibility(View.VISIBLE);
            // Needed because a row last used at level 1 or 2 still holds a 1px indented line.
            viewHolder.bottomLine.setLayoutParams(viewHolder.bottomLineParams);
            viewHolder.bottomLine.setVisibility(View.VISIBLE);
            viewHolder.dotIV.setVisibility(View.GONE);
            convertView.setPadding(0, 0, 0, 0);
        } else {
            viewHolder.tv1.setTextColor(mContext.getResources().getColor(R.color.text_default));
            viewHolder.tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            viewHolder.headerLine.setVisibility(View.GONE);
            viewHolder.dotIV.setVisibility(View.VISIBLE);

            // A 1px divider whose left margin is set below in raw pixels, not dp.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 1);

            if(node.getLevel() == 1){
                convertView.setPadding(0, 0, 0, 0);
                params.leftMargin = 30;
                viewHolder.bottomLine.setLayoutParams(params);
                viewHolder.dotIV.setImageResource(R.drawable.label_dot_big);
            }else {
                convertView.setPadding(30, 0, 0, 0);
                params.leftMargin = 60;
                viewHolder.bottomLine.setLayoutParams(params);
                viewHolder.dotIV.setImageResource(R.drawable.label_dot_small);
            }

            // A level-1 node with children is a group header, so its amount and divider are hidden
            // and only its children show values.
            if (node.getLevel() == 1 && !node.isLeaf()) {
                viewHolder.tv2.setVisibility(View.GONE);
                viewHolder.bottomLine.setVisibility(View.GONE);
            } else {
                viewHolder.tv2.setVisibility(View.VISIBLE);
                if (node.getLevel() == 2) {
                    // Consecutive level-2 rows hide their lines, so a line appears only under the
                    // last item before a different level or the end.
                    if (getNextNode(position) != null && getNextNode(position).getLevel() == 2) {
                        viewHolder.bottomLine.setVisibility(View.GONE);
                    } else {
                        viewHolder.bottomLine.setVisibility(View.VISIBLE);
                    }
                } else {
                    viewHolder.bottomLine.setVisibility(View.VISIBLE);
                }
            }
            viewHolder.tv2.setTextColor(mContext.getResources().getColor(R.color.text_default));
            viewHolder.tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        // Level-2 items get no top padding and a smaller bottom one, while other levels get equal
        // large padding above and below.
        if (node.getLevel() == 2) {
            viewHolder.dataContent.setPadding(LEFT_PADDING, 0, LEFT_PADDING, SMALL_PADDING);
        } else {
            viewHolder.dataContent.setPadding(LEFT_PADDING, LARGE_PADDING, LEFT_PADDING, LARGE_PADDING);
        }

        String str = tagBean.key;

        // an only child "重疾（非癌症）" is shown simply as "重疾"
        if (tagBean.key.equals("重疾（非癌症）")) {
            Node parentNode = node.getParent();
            if (parentNode != null) {
                List<Node> list = parentNode.getChildren();
                // A parent with fewer than two children has this item as its only child.
                if (list != null && list.size() < 2) {
                    str = "重疾";
                }
            }
        }

        viewHolder.tv1.setText(str);

        double total = Utils.string2Double(tagBean.value);

        // Example: 1234567 becomes 123.4567, which rounds half up to "123.46", and 8000 gives
        // "0.8", so the row reads "0.8万元".
        NumberFormat format = new DecimalFormat("###.##");
        format.setRoundingMode(RoundingMode.HALF_UP);
        String testStr = format.format(total / 10000.0);
        viewHolder.tv2.setText(testStr + "万元");
        return convertView;
    }

    /**
     * Cached child views of one row, plus the divider's inflated layout params for restoring at
     * level 0.
     */
    private final class ViewHolder {
        TextView tv1;
        TextView tv2;
        View headerLine;
        View bottomLine;
        ViewGroup.LayoutParams bottomLineParams;
        View dataContent;
        ImageView dotIV;
    }

}
