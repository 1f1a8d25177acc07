/*
 * Quick sign-in dialog for saved accounts. It preselects the last entry of the given list, shows
 * its name, and on login posts that entry's uid and token to "/token", with the hosting
 * NewLoginActivity as listener. A drop-down popup lists every account: tapping a name switches the
 * selected uid and token, and tapping its icon removes that account from the list. The list is the
 * caller's own object, so removals change it for the caller too. Choosing other login reports 1 to
 * the IDialogListener and closes; back reports 0.
 */
package com.raldator.sdk.app.dialog;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldator.sdk.app.Iinterface.IDialogListener;
import com.raldator.sdk.app.NewLoginActivity;
import com.raldator.sdk.app.api.LoginAPI;
import com.raldator.sdk.app.model.Account;
import com.raldator.sdk.app.util.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TokenLoginDialog extends BaseDialog {
    /**
     * Together with uid, holds the credentials of the currently selected account; init sets both
     * and a tap on a popup row replaces them.
     */
    private String token;
    private String uid;
    private List<Account> accounts;
    private NewLoginActivity mContext = null;
    private PopupWindow selectPopupWindow;
    private RelativeLayout rl_popup;
    private TextView tv_username;
    private LoginAPI loginAPI;
    private IDialogListener iDialogListener;

    public TokenLoginDialog(@NonNull NewLoginActivity context, List<Account> accounts, IDialogListener iDialogListener) {
        this(context, 0, accounts, iDialogListener);
    }

    public TokenLoginDialog(@NonNull NewLoginActivity context, int themeResId, List<Account> accounts, IDialogListener iDialogListener) {
        super(context, themeResId);
        this.mContext = context;
        this.accounts = accounts;
        this.iDialogListener = iDialogListener;

    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back reports 0 to the listener and still passes the key on to BaseDialog.
            iDialogListener.RefreshUI(0);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(mContext).inflate(Util.getIdByName(mContext, "layout", "raldator_token_dialog"), null);
        setContentView(view);
        // findID must come first, because init writes to tv_username and initPopup reads rl_popup.
        findID();
        init();
        // The popup is sized to rl_popup's width, which is 0 until layout, so posting to that view
        // runs initPopup after it has been measured.
        rl_popup.post(new Runnable() {
            @Override
            public void run() {
                initPopup();
            }
        });
    }

    private void initPopup() {
        View loginpop = LayoutInflater.from(mContext).inflate(Util.getIdByName(mContext, "layout", "raldator_login_popup"), null);
        // Passing true makes the popup focusable, so it takes touch and key input while it is
        // shown.
        selectPopupWindow = new PopupWindow(loginpop, rl_popup.getWidth(), WindowManager.LayoutParams.WRAP_CONTENT, true);
        selectPopupWindow.setOutsideTouchable(true);
        // An empty BitmapDrawable background is what lets setOutsideTouchable dismiss the popup on
        // older platform versions.
        selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        ListView listView = (ListView) loginpop.findViewById(Util.getIdByName(mContext, "id", "raldator_login_po_lv"));
        BaseAdapter popupWindowAdapter = new PopupWindowAdapter();
        listView.setAdapter(popupWindowAdapter);
    }

    private void findID() {
        findViewById(Util.getIdByName(mContext, "id", "btn_login")).setOnClickListener(loginListener);

        rl_popup = (RelativeLayout) findViewById(Util.getIdByName(mContext, "id", "rl_popup"));

        findViewById(Util.getIdByName(mContext, "id", "iv_open_popup")).setOnClickListener(popupListener);

        tv_username = (TextView) findViewById(Util.getIdByName(mContext, "id", "tv_username"));

        findViewById(Util.getIdByName(mContext, "id", "rl_other_login")).setOnClickListener(otherListener);
    }

    private void init() {
        loginAPI = new LoginAPI();

        // Takes the last element as the default, so accounts must be non-empty or get throws
        // IndexOutOfBoundsException; with three saved accounts, index 2 is shown.
        Account account = accounts.get(accounts.size() - 1);
        String user = account.getAccount();
        token = account.getToken();
        uid = account.getUserid();

        tv_username.setText(user);
    }

    private View.OnClickListener loginListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("uid", uid);
            map.put("token", token);
            // mContext serves as both network listener and context; the reply arrives under
            // NewLoginActivity.LOGIN and carries whichever uid and token are selected at click
            // time.
            loginAPI.post("/token", map, true, mContext, NewLoginActivity.LOGIN, mContext);
        }
    };

    private View.OnClickListener popupListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Drops the popup below rl_popup, 2 pixels lower, with left edges aligned.
            selectPopupWindow.showAsDropDown(rl_popup, 0, 2);
        }
    };


    private View.OnClickListener otherListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reports 1 before dismissing, so the listener can tell this apart from back's 0.
            if (iDialogListener != null)
                iDialogListener.RefreshUI(1);
            dismiss();
        }
    };


    private class PopupWindowAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return accounts.size();
        }

        @Override
        public Object getItem(int position) {
            return accounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift when an earlier account is removed.
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row keeps its holder in its tag, so its child views are looked up only
            // once per row view.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(Util.getIdByName(mContext, "layout", "raldator_login_option_item"), null);
                holder.tv = (TextView) convertView.findViewById(Util.getIdByName(mContext, "id", "raldator_login_oi_tv"));
                holder.iv = (ImageView) convertView.findViewById(Util.getIdByName(mContext, "id", "raldator_login_oi_ib"));
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            holder.tv.setText(accounts.get(position).getAccount());

            // Listeners are set again on every bind, because a recycled row may now show a
            // different position.
            holder.tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Account account = accounts.get(position);
                    token = account.getToken();
                    uid = account.getUserid();

                    tv_username.setText(account.getAccount());

                    if (selectPopupWindow != null && selectPopupWindow.isShowing()) {
                        selectPopupWindow.dismiss();
                    }
                }
            });

            holder.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by the position captured at bind time and redraws the list; the
                    // selected name, uid and token are not touched here.
                    accounts.remove(position);

                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        private class ViewHolder {
            private TextView tv;
            private ImageView iv;
        }
    }
}
