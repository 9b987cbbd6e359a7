/*
 * Stand-in for com.facebook.CallbackManager (Facebook SDK, not used by this build).
 * Plain sign-in stand-in: no Facebook activity is ever started, so there is no result to handle.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
