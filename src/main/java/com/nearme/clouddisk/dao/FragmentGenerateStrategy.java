/*
 * Strategy that builds the fragment to show for a given media entity.
 */
package com.nearme.clouddisk.dao;

import androidx.fragment.app.Fragment;

import com.nearme.clouddisk.template.viewpager.media.MediaEntity;

public interface FragmentGenerateStrategy {

    Fragment getItem(MediaEntity entity);
}
