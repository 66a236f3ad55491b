/*
 * Shows a popup list of labelled, icon-bearing actions next to an anchor rectangle and flips it up
 * or down and left or right depending on the screen space. The Builder writes its options into a
 * private instance, and build() inflates the layout, attaches the adapter and creates the
 * PopupWindow, so every setter must run before build(). showAtAnchor works only while the popup is
 * non-null, and onDismiss clears it. After a dismissal the instance cannot be shown again, and a
 * new one has to be built. Tapping an item dismisses the popup and then passes the tapped label to
 * the listener.
 */
package com.dalmero.base.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalmero.base.R;
import com.dalmero.base.bean.ControlItem;
import com.dalmero.comment.util.Logger;
import com.dalmero.comment.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class ControlPopupWindow implements PopupWindow.OnDismissListener {
    private PopupWindow popupWindow;
    private Context     context;

    private boolean     focusable 		= true;
    private boolean     outsideTouchable 	= true;
    private List<ControlItem>   items;
    private AutoAdaptWidthListView listView;
    private ItemAdapter   adapter;
    private ItemClickListener clickListener;

    private ControlPopupWindow(Context ctx) {
        this.context = ctx;
    }

    /**
     * focusable and outsideTouchable are read only here, so changing them after build() has no
     * effect on the popup.
     */
    private PopupWindow createPopupWindow() {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_customer_window, null);
        initView(view);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOnDismissListener(this);
        popupWindow.setFocusable(focusable);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOutsideTouchable(outsideTouchable);
        return popupWindow;
    }

    /**
     * The layout must contain an AutoAdaptWidthListView with the id customer_list, or the cast
     * fails.
     */
    private void initView(View view) {
        if (view != null) {
            listView = (AutoAdaptWidthListView) view.findViewById(R.id.customer_list);
            adapter = new ItemAdapter();
            listView.setAdapter(adapter);
        }
    }

    /**
     * x and y are the anchor's top-left corner and width and height its size, all in screen
     * pixels. The context must be an Activity because of the casts below. This does nothing before
     * build() or after a dismissal.
     */
    public ControlPopupWindow showAtAnchor(int x, int y, int width, int height, View window) {
        if (popupWindow != null) {
            int popHeight, popWidth; // popWindow的高宽
            int[] needXY = new int[2]; // popWindow 的坐标
            int[] anchorLoc = new int[]{x,y};
            Logger.d("anchorLocX:"+anchorLoc[0]+"--anchorLocY:"+anchorLoc[1]);
            Logger.d("anchorWidth="+width+" anchorHeight="+height);
            int screenHeight = ScreenUtil.getScreenHeight((Activity) context); // 手机屏幕高度
            int screenWidth = ScreenUtil.getScreenWidth((Activity) context);  // 手机屏幕宽度
            // Measuring with zero specs, which means unspecified, lets the list report its natural
            // size before it is attached.
            listView.measure(0,0);
            popHeight = listView.getTotalHeight();                   // 得到popWindow view的高度
            popWidth = listView.getMeasuredWidth();

            // For example, with a screen height of 1920, y of 1700, a height of 100 and a
            // popHeight of 400, the space is 1920-1700-50=170, which is less than 400. The popup
            // therefore opens upward at 1700-400+50=1350, with its bottom edge at the anchor's
            // vertical centre.
            boolean isNeedShowUp = (screenHeight - anchorLoc[1] - height / 2) < popHeight; // 判断是上弹出还是下弹出
            // If the anchor starts in the left half, the popup's left edge sits at the anchor's
            // centre, otherwise its right edge does. With x=900, width=200 and screenWidth=1080,
            // the x position is 1000-popWidth.
            boolean isNeedShowLeft = anchorLoc[0] < screenWidth / 2;  // 判断是左弹还是右弹
            if (isNeedShowLeft) {
                needXY[0] = anchorLoc[0] + width / 2;
            } else {
                needXY[0] = anchorLoc[0] + width / 2 - popWidth;
            }
            if (isNeedShowUp) {
                needXY[1] = anchorLoc[1] - popHeight + height / 2;
            } else {
                // The top edge sits at the anchor's vertical centre. Subtracting height/2 instead
                // of adding it rounds odd heights up.
                needXY[1] = anchorLoc[1] + height - height / 2;
            }
            // Gravity 0 makes the offsets count from the window's top-left corner.
            popupWindow.showAtLocation(window, 0, needXY[0], needXY[1]);
        }
        return this;
    }

    @Override
    public void onDismiss() {
        // Clearing the field turns later showAtAnchor calls into no-ops and stops the click
        // handler from dismissing twice.
        popupWindow = null;
    }

    public static class Builder {
        private ControlPopupWindow controlWindow;

        public Builder(Context context) {
            controlWindow = new ControlPopupWindow(context);
        }

        public Builder setFocusable(boolean focusable) {
            this.controlWindow.focusable = focusable;
            return this;
        }

        public Builder setOutsideTouchable(boolean touchable) {
            this.controlWindow.outsideTouchable = touchable;
            return this;
        }

        /**
         * If this is never called, items stays null and the list shows nothing.
         */
        public Builder setItems(List<ControlItem> list) {
            if (list == null)
                list = new ArrayList<>();
            this.controlWindow.items = list;
            return this;
        }

        public Builder setClickListener(ItemClickListener clickListener) {
            this.controlWindow.clickListener = clickListener;
            return this;
        }

        public ControlPopupWindow build() {
            this.controlWindow.createPopupWindow();
            return this.controlWindow;
        }
    }

    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return ControlPopupWindow.this.items == null ? 0 : ControlPopupWindow.this.items.size();
        }

        @Override
        public Object getItem(int i) {
            return ControlPopupWindow.this.items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * This reuses the recycled row's holder so that the lookup runs only once per inflated
         * row.
         */
        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ItemHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.customer_item, viewGroup, false);
                holder = new ItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            holder.label.setText(items.get(i).getName());
            Drawable drawable = ContextCompat.getDrawable(context, items.get(i).getIconId());
            if(drawable != null){
                // setCompoundDrawables draws nothing unless bounds are set, so the icon is sized
                // to its minimum size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.label.setCompoundDrawables(drawable, null, null, null);
                holder.label.setCompoundDrawablePadding(ScreenUtil.dp2px(context, 8));
            }
            // The action tag rides on the label so the listener can read it from v.getTag().
            holder.label.setTag(items.get(i).getActionTag());
            return convertView;
        }
    }


    private class ItemHolder{
        final TextView label;
        ItemHolder(View view){
            label = (TextView) view.findViewById(R.id.tv_controller_item);
            // The popup is dismissed before the callback runs, so the listener sees it already
            // closed.
            label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(popupWindow != null)
                        popupWindow.dismiss();
                    if(clickListener!=null)
                        clickListener.onItemClick(v);
                }
            });
        }
    }


    /**
     * Receives the tapped label, whose tag holds the item's action tag.
     */
    public interface ItemClickListener{
        void onItemClick(View v);
    }

}
