/*
 * Calls every DownloadService and DownloadCallback method once on the stub object, then once on a
 * proxy that asInterface builds over a binder that only forwards transact, and compares the two
 * ordered logs. Service and Callbacks share the test's calls list through record, which turns each
 * call into its name and shown arguments. callService and callBack clear that list first, so each
 * returns only its own run. The callbacks' boolean answers are appended after their calls, so
 * results that travel back through the reply Parcel are compared too.
 */
package cn.uc.un.sdk.core.downloader.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import cn.uc.un.sdk.HostTestCase;
import cn.uc.un.sdk.core.downloader.info.TaskInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

/**
 * The two-process path: every call made through a proxy arrives at the stub, across a real
 * Parcel, as the same call made on the stub directly.
 */
public class ParcelRoundTripTest extends HostTestCase {

    /**
     * Written by both inner stubs. Each entry is a method name followed by its shown arguments as
     * a list, e.g. "stopTask[5]".
     */
    private final List<String> calls = new ArrayList<>();

    @Test
    public void everyCodeSurvivesTheParcel() throws RemoteException {
        Callbacks callbacks = new Callbacks();
        Service service = new Service(callbacks);
        // remote attaches no interface to its binder, so asInterface cannot hand back service
        // itself. assertNotSame checks that a different object came back.
        DownloadService proxy = DownloadServiceStub.asInterface(remote(service));
        assertNotSame(service, proxy);
        List<String> direct = callService(service, callbacks);
        // One entry per service method, 18 in all, so a method the proxy drops or sends under
        // another code changes the list.
        assertEquals(18, direct.size());
        assertEquals(direct, callService(proxy, callbacks));

        DownloadCallback callbackProxy = DownloadCallbackStub.asInterface(remote(callbacks));
        assertNotSame(callbacks, callbackProxy);
        direct = callBack(callbacks);
        // The nine callback records come first, then the nine answers in the same order. Only the
        // fifth answer, from onTaskChanged, is "false".
        assertEquals(9 + 9, direct.size());
        assertEquals(direct, callBack(callbackProxy));
    }

    private List<String> callService(DownloadService s, DownloadCallback callback) throws RemoteException {
        calls.clear();
        s.requestTaskList();
        s.addTask(task(1L));
        s.addTasks(Arrays.asList(task(2L), task(3L)));
        s.restartTask(4L);
        s.stopTask(5L);
        // Null arguments are sent too. show prints them as "null", so a null that reaches the stub
        // as some other value changes the log.
        s.reloadTask(null);
        s.startTask(6L);
        s.stopTasks(null);
        s.deleteTask(7L, 3, true);
        s.deleteTasks(Arrays.asList(task(8L)), 4, false);
        s.setMaxConcurrent(2);
        // A mixed pattern, so that swapped or merged boolean arguments show in the log. The same
        // goes for the negative priority below, which must keep its sign.
        s.setNetworkPolicy(true, false, true);
        // Service logs only whether the callback that arrives is the very callbacks object. The
        // two runs match only if the callback keeps that identity across the Parcel.
        s.registerCallback(callback);
        s.unregisterCallback(null);
        s.mergeTasks(Arrays.asList(task(9L)), Arrays.asList("http://a", "http://b"));
        s.setPriority(10L, -1);
        s.setTaskFlag(11L, false);
        s.stop();
        return new ArrayList<>(calls);
    }

    /** Each callback's result is recorded after the call that gave it. */
    private List<String> callBack(DownloadCallback c) throws RemoteException {
        calls.clear();
        Bundle bundle = new Bundle();
        bundle.putString("k", "v");
        // Arrays.asList evaluates its arguments left to right, so the record entries land in calls
        // in call order before the loop appends the answers.
        List<Boolean> results = Arrays.asList(
                c.onMessage(1, bundle),
                c.onTaskUpdate(task(2L)),
                c.onTaskEvent(null, 3),
                c.onTaskProgress(task(4L)),
                c.onTaskChanged(task(5L)),
                c.onTaskListsChanged(Arrays.asList(task(6L)), null),
                c.onTasksUpdate(new ArrayList<TaskInfo>()),
                c.onTaskDeleted(task(7L), 12),
                c.onTasksDeleted(Arrays.asList(task(8L), task(9L)), 3));
        for (Boolean result : results) {
            calls.add(String.valueOf(result));
        }
        return new ArrayList<>(calls);
    }

    /** A binder of "another process": it holds no local interface and forwards each transaction. */
    private static IBinder remote(Binder stub) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Hands the proxy's data Parcel to the stub unchanged, and lets the stub write the
                // reply the proxy then reads, as a binder in another process would.
                return stub.transact(code, data, reply, flags);
            }
        };
    }

    /**
     * Sets only the three fields that show prints. Other TaskInfo fields are never compared.
     */
    private static TaskInfo task(long id) {
        TaskInfo task = TaskInfo.create();
        task.setUniqueId(id);
        task.setShowName("task" + id);
        task.setState(2);
        return task;
    }

    /**
     * Service methods drop the answer. Callbacks return it, so it becomes the callback's result on
     * both paths.
     */
    private boolean record(String name, Object... args) {
        // Each argument goes through show, and the list's toString gives e.g. "deleteTask[7, 3,
        // true]".
        calls.add(name + Arrays.stream(args).map(ParcelRoundTripTest::show).collect(Collectors.toList()));
        // onTaskChanged answers false so that the result is seen to travel back too.
        return !name.equals("onTaskChanged");
    }

    /**
     * Reduces an argument to text that can be equal on both paths even when the object read back
     * from a Parcel is a different instance. A TaskInfo becomes id, name and state joined, so
     * task(2L) gives "2task22". Lists are shown element by element, and a Bundle by its "k" value.
     */
    private static String show(Object arg) {
        if (arg instanceof TaskInfo) {
            TaskInfo task = (TaskInfo) arg;
            return task.getUniqueId() + task.getShowName() + task.getState();
        }
        if (arg instanceof List) {
            return ((List<?>) arg).stream().map(ParcelRoundTripTest::show).collect(Collectors.toList()).toString();
        }
        if (arg instanceof Bundle) {
            return ((Bundle) arg).getString("k");
        }
        // Anything else goes through String.valueOf, so null shows as "null".
        return String.valueOf(arg);
    }

    private final class Service extends DownloadServiceStub {
        private final DownloadCallback callback;

        Service(DownloadCallback callback) {
            this.callback = callback;
        }

        @Override public void requestTaskList() { record("requestTaskList"); }
        @Override public void addTask(TaskInfo t) { record("addTask", t); }
        @Override public void addTasks(List<TaskInfo> l) { record("addTasks", l); }
        @Override public void restartTask(long id) { record("restartTask", id); }
        @Override public void stopTask(long id) { record("stopTask", id); }
        @Override public void reloadTask(TaskInfo t) { record("reloadTask", t); }
        @Override public void startTask(long id) { record("startTask", id); }
        @Override public void stopTasks(List<TaskInfo> l) { record("stopTasks", l); }
        @Override public void deleteTask(long id, int s, boolean r) { record("deleteTask", id, s, r); }
        @Override public void deleteTasks(List<TaskInfo> l, int s, boolean r) { record("deleteTasks", l, s, r); }
        @Override public void setMaxConcurrent(int n) { record("setMaxConcurrent", n); }
        @Override public void setNetworkPolicy(boolean a, boolean b, boolean c) { record("setNetworkPolicy", a, b, c); }
        /**
         * Logs a comparison rather than the object itself, whose text would differ whenever a
         * different object arrives.
         */
        @Override public void registerCallback(DownloadCallback c) { record("registerCallback", c == callback); }
        @Override public void unregisterCallback(DownloadCallback c) { record("unregisterCallback", c); }
        @Override public void mergeTasks(List<TaskInfo> l, List<String> u) { record("mergeTasks", l, u); }
        @Override public void setPriority(long id, int p) { record("setPriority", id, p); }
        @Override public void setTaskFlag(long id, boolean f) { record("setTaskFlag", id, f); }
        @Override public void stop() { record("stop"); }
    }

    /**
     * Each override returns record's answer, so the proxy path must carry the boolean back through
     * the reply Parcel.
     */
    private final class Callbacks extends DownloadCallbackStub {
        @Override public boolean onMessage(int w, Bundle b) { return record("onMessage", w, b); }
        @Override public boolean onTaskUpdate(TaskInfo t) { return record("onTaskUpdate", t); }
        @Override public boolean onTaskEvent(TaskInfo t, int w) { return record("onTaskEvent", t, w); }
        @Override public boolean onTaskProgress(TaskInfo t) { return record("onTaskProgress", t); }
        @Override public boolean onTaskChanged(TaskInfo t) { return record("onTaskChanged", t); }
        @Override public boolean onTaskListsChanged(List<TaskInfo> a, List<TaskInfo> b) { return record("onTaskListsChanged", a, b); }
        @Override public boolean onTasksUpdate(List<TaskInfo> l) { return record("onTasksUpdate", l); }
        @Override public boolean onTaskDeleted(TaskInfo t, int w) { return record("onTaskDeleted", t, w); }
        @Override public boolean onTasksDeleted(List<TaskInfo> l, int w) { return record("onTasksDeleted", l, w); }
    }
}
