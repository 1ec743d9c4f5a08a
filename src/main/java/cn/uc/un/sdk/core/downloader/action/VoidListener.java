package cn.uc.un.sdk.core.downloader.action;

/**
 * A listener without arguments.
 */
public interface VoidListener {
    /**
     * Carries no payload, so the receiver gets no detail about the event.
     */
    void onEvent();
}
