package cn.uc.un.sdk.core.downloader.dispatch;

/**
 * Wraps a command so the chain continues after any exception. Only a RemoteException, through
 * failed, causes a retry. Any other exception drops the command and moves on.
 */
final class SafeCommand extends ServiceCommand {
    final ServiceClient client;
    final ServiceCommand command;

    SafeCommand(ServiceClient owner, ServiceCommand cmd) { 
        super(owner);
        client = owner;
        command = cmd;
    }

    @Override
    public final void run() {
        try {
            command.run();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // mService is dropped before the listener runs, so commands it enqueues wait for the
            // rebind instead of running on the dead binder.
            if (command.failed) {
                // the service is dropped and the failed command is queued again at the front
                client.mService = null;
                if (client.mListener != null) {
                    client.mListener.onServiceDisconnected();
                }
                command.failed = false;
                client.enqueueCommand(command, true);
                return;
            } else {
                client.runNextCommand();
            }
        }
    }
}
