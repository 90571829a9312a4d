/*
 * Callbacks a host implements to receive login input; STEP constants tag the step passed to
 * onPhoneSubmitted.
 */
package net.fenrezo.xuelec2.sys.login;

public interface LoginListener {

    int STEP_ONE = 1;
    int STEP_TWO = 2;

    void onPhoneSubmitted(int step, String phone);

    void onCredentialsEntered(String account, String password);

    void onLoginSubmitted(String account, String password);

    void finish();

    String ACTION_ON_BACK_PRESSED = "ACTION_ON_BACK_PRESSED";
}
