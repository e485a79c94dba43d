/*
 * Holds one tag node for a tree: an id, a parent id, a TagBean payload and a priority, each marked
 * by a runtime-retained tree annotation. compareTo orders sibling nodes by where their ids appear
 * in a fixed list of names.
 */
package cn.zalsazo.baoxianguanjia.base.tree.bean;

import cn.zalsazo.baoxianguanjia.base.tree.TreeNodeData;
import cn.zalsazo.baoxianguanjia.base.tree.TreeNodeId;
import cn.zalsazo.baoxianguanjia.base.tree.TreeNodePid;
import cn.zalsazo.baoxianguanjia.base.tree.TreeNodePriority;

/**
 * 树形结构展示对象。
 */
public class PremiumTagBean implements Comparable<PremiumTagBean>
{
    //同一父节点下的子节点按此数组中的顺序排序
    private static String[] array = {"癌症","癌症确诊赔付","肝癌","肺癌","重疾（非癌症）","轻度重疾确诊赔付","重疾确诊赔付"};
    /**
     * Starts at 0, and no code in this class changes it.
     */
    @TreeNodePriority
    private int priority = 0;
    @TreeNodeData
    private TagBean data;
    @TreeNodeId
    private String id;
    @TreeNodePid
    private String pId;

    public PremiumTagBean(String id,String pId,TagBean tag)
    {
        this.data = tag;
        this.id = id;
        this.pId = pId;
    }


    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }


    public String getpId()
    {
        return pId;
    }

    public void setpId(String pId)
    {
        this.pId = pId;
    }

    /**
     * Returns 0 in three cases: the argument is null, either node's parent is "root", or the
     * parents differ. Otherwise it returns the gap between the two ids' positions in array. For
     * example, "肝癌" (index 2) against "癌症" (index 0) gives 2, so 肝癌 sorts later. An id missing
     * from array keeps index 0 and ties with "癌症".
     */
    @Override
    public int compareTo(PremiumTagBean premiumTagBean)
    {
        int i = 0;

        if(premiumTagBean != null)
        {
            if(!pId.equals("root")&&!premiumTagBean.pId.equals("root"))
            {
                if(pId.equals(premiumTagBean.pId))
                {
                    int i1 = 0;
                    int i2 = 0;

                    for(int j = 0;j<array.length;j++)
                    {
                        if(id.equals(array[j]))
                        {
                            i1 = j;
                        }

                        if(premiumTagBean.id.equals(array[j]))
                        {
                            i2 = j;
                        }
                    }

                    i = i1 - i2;
                }
            }

        }

        return i;
    }
}
