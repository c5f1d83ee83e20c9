/* Stand-in for the UC (Aligames) game SDK, a sign-in and billing service that is not rebuilt here: called members only. */
package cn.gundam.sdk.shell.open;

public enum UCOrientation {
    PORTRAIT, LANDSCAPE
}
