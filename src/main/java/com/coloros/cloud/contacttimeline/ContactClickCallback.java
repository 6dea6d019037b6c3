/*
 * Receives the backup point whose action button was tapped in the contact timeline.
 */
package com.coloros.cloud.contacttimeline;

import com.coloros.cloud.protocol.timeline.GetContactTimeLinesResponse;

public interface ContactClickCallback {
    void onContactClick(GetContactTimeLinesResponse.ContactBackPoint backPoint);
}
