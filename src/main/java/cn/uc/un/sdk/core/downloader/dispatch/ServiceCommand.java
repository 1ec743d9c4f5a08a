/*
 * No-op base command; subclasses set failed on RemoteException for SafeCommand to retry.
 */
package cn.uc.un.sdk.core.downloader.dispatch;

class ServiceCommand implements Runnable {
    final ServiceClient owner;
    public boolean failed; 

    ServiceCommand(ServiceClient iOwner) {
        owner = iOwner;
        failed = false;
    }

    @Override
    public void run() {}

}
