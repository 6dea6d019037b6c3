/*
 * Wraps an album directory entity as a recycler view block item and tells the delegate to render
 * it with the album-choose block layout; it holds no other state.
 */
package com.nearme.clouddisk.template.recyclerview.item;

import com.nearme.clouddisk.data.bean.list.AlbumDirEntity;
import com.nearme.clouddisk.template.recyclerview.delegate.BaseBlockItem;
import com.nearme.clouddisk.template.recyclerview.layout.AlbumChooseBlockLayout;

public class AlbumChooseBlockItem extends BaseBlockItem<AlbumDirEntity> {
    public AlbumChooseBlockItem(AlbumDirEntity albumDirEntity) {
        super(albumDirEntity);
    }

    @Override
    public Class getBlockLayoutClazz() {
        return AlbumChooseBlockLayout.class;
    }
}
