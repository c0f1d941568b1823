/*
 * Shows a list of ActionMenu rows as a popup next to an anchor view. The builder setters
 * setAnchorView, setData and setListener each return the same popup. setData must run before show,
 * because show multiplies the item height by the list size; without data the size call throws, the
 * catch prints it and nothing is shown. WindowUtils.showPop does the placement and gets the
 * computed list height and both offsets. Tapping a row dismisses the popup and then passes that
 * row's menuId to the listener; tapping the content view outside the list also dismisses it.
 */
package com.quanoro.mobile.print.barcode.v5_1.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quanoro.mobile.print.barcode.v5_1.utils.WindowUtils;
import com.quanoro.mobile.print.utils.UIHelper;

import java.util.ArrayList;
import java.util.Objects;

import me.box.plugin.printing.R;

public class ActionMenus extends PopupWindow {
    private Activity mContext; //上下文
    private View anchorView;    //依附布局
    private ListView listView;       //列表
    private ArrayList<ActionMenu> actionMenus;      //菜单数据集

    private MenuClickListener clickListener;

    public ActionMenus(Activity context) {
        this.mContext = context;
        initView();
    }

    @SuppressLint("InflateParams")
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If no inflater is returned, listView stays null and a later setData would throw on
        // setAdapter.
        if (Objects.isNull(inflater)) return;

        View contentView = inflater.inflate(R.layout.mp_view_action_menu, null);

        listView = contentView.findViewById(R.id.list_view);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A transparent background so that only the inflated layout draws.
        setBackgroundDrawable(new ColorDrawable(0x00000000));

        // The content view fills the popup around the list, so a tap beside the rows closes the
        // popup.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public ActionMenus setAnchorView(View anchorView) {
        this.anchorView = anchorView;
        return this;
    }

    public ActionMenus setData(ArrayList<ActionMenu> actionMenus) {
        // A null list is ignored and any earlier data and adapter stay in place.
        if (Objects.isNull(actionMenus)) return this;
        // Stored by reference, not copied; the adapter reads this list on every getCount and
        // getView.
        this.actionMenus = actionMenus;

        // Each call attaches a new adapter, so the list shows the new data even if it was shown
        // before.
        BaseAdapter menuAdapter = new MenuAdapter();
        listView.setAdapter(menuAdapter);
        menuAdapter.notifyDataSetChanged();

        return this;
    }

    public ActionMenus setListener(MenuClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    public interface MenuClickListener {
        void onMenuClick(int menuCode);
    }

    public void show(int horizontalOffset) {
        show(horizontalOffset, 0);
    }

    /**
     * Height example: if mp_item_height resolves to 48 px and there are 3 menus, 48 × 3 = 144 px
     * is passed on. The cast to int happens after the multiplication, so fractional pixels are
     * lost only once.
     */
    public void show(int horizontalOffset, int lateralOffset) {
        try {
            // Returns without showing when the activity is finishing, so no window is attached to
            // an activity that is going away.
            if (mContext.isFinishing()) return;
            int itemHeight = (int) (mContext.getResources().getDimension(R.dimen.mp_item_height) * actionMenus.size());
            WindowUtils.showPop(anchorView, this, itemHeight, horizontalOffset, lateralOffset, UIHelper.dip2px(mContext, 8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class MenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return actionMenus.size();
        }

        @Override
        public Object getItem(int i) {
            return actionMenus.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; clicks use menuId instead of this id.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Inflates only when no recycled row is passed in; the holder saved in the tag avoids
            // repeated findViewById calls.
            if (Objects.isNull(view)) {
                view = LayoutInflater.from(mContext).inflate(R.layout.mp_item_action_menu, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            ActionMenu menu = actionMenus.get(i);
            holder.tvName.setText(menu.menuTitle);
            holder.tvName.setCompoundDrawablesWithIntrinsicBounds(menu.menuLeftIcon, menu.menuTopIcon, menu.menuRightIcon, menu.menuBottomIcon);
            // The listener is replaced on every bind, so a recycled row always reports the menu
            // now shown at its position.
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismisses before calling back, so the popup is already closing when the
                    // listener runs.
                    dismiss();
                    if (Objects.nonNull(clickListener)) {
                        clickListener.onMenuClick(menu.menuId);
                    }
                }
            });

            return view;
        }

        class ViewHolder {
            View root;
            TextView tvName;

            ViewHolder(View view) {
                root = view;
                tvName = view.findViewById(R.id.tv_description);
            }
        }
    }
}
