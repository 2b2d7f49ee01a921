package com.galridex.reader.onboarding.activities;

import com.galridex.reader.activity.LoginScreenActivity;

/**
 * The sign-in screen that the app starts by this name: LoginScreenActivity, which reads the same
 * extras (IS_CART_READY, GO_TO_TAB, COURSE_WEB_URL, BOOK_ENTITY_FLAG, ERROR_MESSAGE, is_logout).
 */
public class LoginActivity extends LoginScreenActivity {
}
