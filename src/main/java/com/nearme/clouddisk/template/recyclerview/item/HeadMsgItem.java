/*
 * Header-message list item rendered with the head-message layout; the no-argument constructor
 * supplies a fresh placeholder object so that constructor never passes null data.
 */
package com.nearme.clouddisk.template.recyclerview.item;

import com.nearme.clouddisk.template.recyclerview.delegate.BaseBlockItem;
import com.nearme.clouddisk.template.recyclerview.layout.HeadMsgLayout;

public class HeadMsgItem extends BaseBlockItem{

    public HeadMsgItem() {
        super(new Object());
    }

    public HeadMsgItem(Object data) {
        super(data);
    }

    @Override
    public Class getBlockLayoutClazz() {
        return HeadMsgLayout.class;
    }
}
