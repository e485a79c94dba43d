/*
 * Turns a TextView into the round plus button that opens the menu in a full-screen translucent
 * Dialog, which is created on the first show and reused afterwards. show displays the dialog and
 * then expands the menu; dismiss collapses the menu and closes the dialog when the collapse
 * animation ends. The menu's toggle is overridden so that closing by close button, background tap
 * or back key all goes through dismiss. Choosing a menu button closes the dialog at once and then
 * reports the choice to the listener.
 */
package cn.zalsazo.baoxianguanjia.main;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 底部的“+”按钮：点击后在全屏透明对话框中展开ExpandableButtonMenu。
 * 选中菜单按钮时关闭对话框并回调OnMenuButtonClick；返回键或点击空白处收起菜单。
 */
public class ExpandableMenuOverlay extends TextView implements View.OnClickListener {

    private Dialog mDialog;
    private ExpandableButtonMenu mButtonMenu;
    private ExpandableButtonMenu.OnMenuButtonClick mListener;

    public ExpandableMenuOverlay(Context context) {
        super(context);
        init();
    }

    public ExpandableMenuOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Reuses the menu's drawing of the plus disc, so this button and the menu's close button
        // look the same.
        ExpandableButtonMenu.showPlus(this);
        setOnClickListener(this);
    }

    public void setOnMenuButtonClickListener(ExpandableButtonMenu.OnMenuButtonClick listener) {
        mListener = listener;
    }

    public ExpandableButtonMenu getButtonMenu() {
        // Returns null until the first show has created the dialog.
        return mButtonMenu;
    }

    @Override
    public void onClick(View v) {
        show();
    }

    public void show() {
        if (mDialog == null) {
            createDialog();
        }
        mDialog.show();
        // Posted to the menu view so the expansion runs after the dialog's content has been
        // attached, not during show.
        mButtonMenu.post(new Runnable() {
            @Override
            public void run() {
                mButtonMenu.expand();
            }
        });
    }

    /**
     * 收起菜单后关闭对话框
     */
    public void dismiss() {
        // Needs the dialog to exist, so it only works after show has been called; the dialog is
        // closed by the collapse animation's end action.
        mButtonMenu.collapse(new Runnable() {
            @Override
            public void run() {
                mDialog.dismiss();
            }
        });
    }

    private void createDialog() {
        mButtonMenu = new ExpandableButtonMenu(getContext()) {
            @Override
            public void toggle() {
                if (isExpanded()) {
                    ExpandableMenuOverlay.this.dismiss();
                } else {
                    super.toggle();
                }
            }
        };
        // The menu centres its buttons on this view, so they open out from where the plus button
        // sits.
        mButtonMenu.setAnchor(this);
        mButtonMenu.setOnMenuButtonClickListener(new ExpandableButtonMenu.OnMenuButtonClick() {
            @Override
            public void onClick(ExpandableButtonMenu.MenuButton action) {
                mButtonMenu.collapse(null);
                // Dismissed at once without waiting for the collapse animation; after that, the
                // listener is told which button was picked.
                mDialog.dismiss();
                if (mListener != null) {
                    mListener.onClick(action);
                }
            }
        });
        mDialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar) {
            @Override
            public void onBackPressed() {
                ExpandableMenuOverlay.this.dismiss();
            }
        };
        mDialog.setContentView(mButtonMenu);
        // Stretches the dialog window over the whole screen so the dimmed menu layer covers
        // everything.
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
