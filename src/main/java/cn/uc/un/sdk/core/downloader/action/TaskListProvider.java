/*
 * Source of segments that the once-per-second timer gathers; a null return is skipped.
 */
package cn.uc.un.sdk.core.downloader.action;

import java.util.List;

public interface TaskListProvider {
    public List getSegmentsToSave();
}
