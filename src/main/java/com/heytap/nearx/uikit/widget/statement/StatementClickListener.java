/*
 * Click handler that, for whichever view is clicked, calls finishAfterTransition on the
 * NearFullPageStatement it was built with.
 */
package com.heytap.nearx.uikit.widget.statement;

import android.view.View;

class StatementClickListener implements View.OnClickListener {
    final NearFullPageStatement statement;

    StatementClickListener(NearFullPageStatement statement) {
        this.statement = statement;
    }

    @Override
    public void onClick(View view) {
        this.statement.finishAfterTransition();
    }
}
