/*
 * Bundles one page switch into a Parcelable so it can ride in an Intent to the host activity:
 * besides the page name, class and arguments it carries the animation, the back-stack flag and a
 * request code. The Parcel constructor must read the six fields in exactly the order writeToParcel
 * writes them, and CREATOR is the entry point Android uses to rebuild the object.
 */
package cn.zalsazo.baoxianguanjia.corepage.core;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One page switch: the page name (also its back-stack name and fragment tag), the fragment class
 * and its arguments. Parcelable so it can travel to the host activity in an Intent.
 */
public class CoreSwitchBean implements Parcelable {

    private String mPageName;
    private Class<?> mClazz;
    private Bundle mBundle;
    /**
     * Slide unless setAnim is called; both constructors leave this default in place.
     */
    private CoreAnim mAnim = CoreAnim.slide;
    private boolean mAddToBackStack;
    private int mRequestCode;

    public CoreSwitchBean(String pageName, Class<?> clazz) {
        // Without arguments the bundle stays null, and writeBundle and readBundle carry that null
        // across.
        this(pageName, clazz, null);
    }

    public CoreSwitchBean(String pageName, Class<?> clazz, Bundle bundle) {
        mPageName = pageName;
        mClazz = clazz;
        mBundle = bundle;
    }

    public String getPageName() {
        return mPageName;
    }

    public Class<?> getmClazz() {
        return mClazz;
    }

    public void setmClazz(Class<?> clazz) {
        mClazz = clazz;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    public void setBundle(Bundle bundle) {
        mBundle = bundle;
    }

    public CoreAnim getAnim() {
        return mAnim;
    }

    public void setAnim(CoreAnim anim) {
        mAnim = anim;
    }

    public boolean isAddToBackStack() {
        return mAddToBackStack;
    }

    public void setAddToBackStack(boolean addToBackStack) {
        mAddToBackStack = addToBackStack;
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    public void setRequestCode(int requestCode) {
        mRequestCode = requestCode;
    }

    protected CoreSwitchBean(Parcel in) {
        mPageName = in.readString();
        try {
            // The class travels as its name and is looked up again here; a name the receiving
            // process cannot resolve fails the whole unparcel with IllegalStateException rather
            // than leaving mClazz null.
            mClazz = Class.forName(in.readString());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Uses this class's loader so custom Parcelables inside the arguments can be rebuilt.
        mBundle = in.readBundle(CoreSwitchBean.class.getClassLoader());
        // The enum travels as its ordinal, so both ends must share the same CoreAnim constant
        // order; an ordinal of 2 means whatever the third constant is.
        mAnim = CoreAnim.values()[in.readInt()];
        // The boolean travels as 1 or 0 because it is written with writeInt.
        mAddToBackStack = in.readInt() == 1;
        mRequestCode = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPageName);
        dest.writeString(mClazz.getName());
        dest.writeBundle(mBundle);
        dest.writeInt(mAnim.ordinal());
        dest.writeInt(mAddToBackStack ? 1 : 0);
        dest.writeInt(mRequestCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CoreSwitchBean> CREATOR = new Creator<CoreSwitchBean>() {
        @Override
        public CoreSwitchBean createFromParcel(Parcel in) {
            return new CoreSwitchBean(in);
        }

        @Override
        public CoreSwitchBean[] newArray(int size) {
            return new CoreSwitchBean[size];
        }
    };
}
