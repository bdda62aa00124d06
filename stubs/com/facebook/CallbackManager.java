// Stand-in for the Facebook SDK (Facebook sign-in and its servers are not here): only what MainActivity calls.
// No Facebook activity runs here, so no result is ever pending.
package com.facebook;

import android.content.Intent;

public class CallbackManager {
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
