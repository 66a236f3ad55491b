/*
 * Immutable value. All three fields are final and set only in the constructor, which stores the
 * values exactly as given. Getters read them back.
 */
package com.dalmero.base.bean;

/**
 * 悬浮菜单的一项：名称、图标及点击时的动作标记（1-9）
 */
public class ControlItem {
    private final String name;
    private final int iconId;
    private final int actionTag;

    public ControlItem(String name, int iconId, int actionTag) {
        this.name = name;
        this.iconId = iconId;
        this.actionTag = actionTag;
    }

    public String getName() {
        return name;
    }

    public int getIconId() {
        return iconId;
    }

    public int getActionTag() {
        return actionTag;
    }
}
