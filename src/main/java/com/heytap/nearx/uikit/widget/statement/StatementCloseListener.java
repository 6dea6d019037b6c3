/*
 * Close-button handler that calls finishAfterTransition on its NearFullPageStatement, whatever
 * view triggered the click.
 */
package com.heytap.nearx.uikit.widget.statement;

import android.view.View;

class StatementCloseListener implements View.OnClickListener {
    final NearFullPageStatement statement;

    StatementCloseListener(NearFullPageStatement statement) {
        this.statement = statement;
    }

    @Override
    public void onClick(View v) {
        statement.finishAfterTransition();
    }
}
