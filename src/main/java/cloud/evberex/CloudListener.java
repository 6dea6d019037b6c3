/*
 * Declares an empty package-private class implementing CallbackMarker, adding no members.
 */
package cloud.evberex;

import app.upload.callback.CallbackMarker;

class CloudListener implements CallbackMarker {
}
