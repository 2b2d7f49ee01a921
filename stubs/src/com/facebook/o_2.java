// Stand-in for the Facebook SDK's callback manager (obfuscated names; a sign-in service, not rebuilt).
package com.facebook;

import android.content.Intent;

public interface o_2 {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class b_2 {
        private b_2() {
        }

        public static o_2 a() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
