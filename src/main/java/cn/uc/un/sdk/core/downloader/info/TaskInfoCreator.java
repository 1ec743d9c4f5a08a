/*
 * Rebuilds a TaskInfo from a Parcel by reading back the one Bundle that TaskInfo.writeToParcel
 * writes, and supplies typed TaskInfo arrays for the Parcelable.Creator contract.
 */
package cn.uc.un.sdk.core.downloader.info;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * TaskInfo的Parcelable创建器
 * 
 *
 */
final class TaskInfoCreator implements Parcelable.Creator {

    /*
     * (non-Javadoc)
     * 
     * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
     */
    @Override
    public final Object createFromParcel(Parcel source) {
        TaskInfo newTaskInfo = new TaskInfo((byte) 0);
        // Replaces the empty Bundle that the byte constructor made with the one read from the
        // parcel.
        newTaskInfo.bundle = source.readBundle();
        return newTaskInfo;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.Parcelable.Creator#newArray(int)
     */
    @Override
    public final Object[] newArray(int size) {
        return new TaskInfo[size];
    }
}
