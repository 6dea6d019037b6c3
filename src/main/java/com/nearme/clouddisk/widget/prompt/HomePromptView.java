/*
 * Home-page variant of the default prompt. It asks a supplied callback whether the current page is
 * the root and adjusts the empty state to match. Without a callback it behaves exactly like the
 * default view. destroy drops the callback after cancelling any pending loading.
 */
package com.nearme.clouddisk.widget.prompt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.coloros.cloud.R;

public class HomePromptView extends DefaultPromptView {
    private HomePageDao mHomePageDao;

    public interface HomePageDao {
        boolean isRootPage();
    }

    public HomePromptView(Context context) {
        super(context);
    }

    public HomePromptView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomePromptView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void addNoContentView() {
        super.addNoContentView();
        // On the root page, the title changes to the home text and the add-file summary is shown.
        // On other pages, a files-empty title is used and the summary stays hidden. The summary
        // text is set either way.
        if (mHomePageDao != null) {
            TextView title = ((TextView) mEmptyView.findViewById(R.id.title));
            TextView summaryTextView = ((TextView) mEmptyView.findViewById(R.id.summary));
            boolean isRootPage = mHomePageDao.isRootPage();
            title.setText(isRootPage ? R.string.cd_prompt_home_no_content : R.string.cd_msg_files_empty);
            summaryTextView.setVisibility(isRootPage ? View.VISIBLE : View.GONE);
            summaryTextView.setText(R.string.cd_prompt_click_to_add_file);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        mHomePageDao = null;
    }

    public void setHomePageDao(HomePageDao homePageDao) {
        mHomePageDao = homePageDao;
    }
}
