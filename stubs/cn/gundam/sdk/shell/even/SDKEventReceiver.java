/* Stand-in for the UC (Aligames) game SDK, a sign-in and billing service that is not rebuilt here: called members only. */
package cn.gundam.sdk.shell.even;

/** The game's receiver: UCGameSdk calls its @Subscribe methods by event number. */
public abstract class SDKEventReceiver {
}
