/*
 * Generates the page fragment for a MediaEntity by building a new CloudImgFragment on every
 * getItem call, without caching instances.
 */
package com.nearme.clouddisk.fragment.adapter;

import androidx.fragment.app.Fragment;

import com.nearme.clouddisk.dao.FragmentGenerateStrategy;
import com.nearme.clouddisk.fragment.media.CloudImgFragment;
import com.nearme.clouddisk.template.viewpager.media.MediaEntity;

/**
 * 查看云图片页面适配器
 */
public class CloudImgBrowserStrategy implements FragmentGenerateStrategy {

    @Override
    public Fragment getItem(MediaEntity entity) {
        return CloudImgFragment.newInstance(entity);
    }
}
