/*
 * Base bean with a list item type, a selectedIndex starting at -1 and flags; only listItemType
 * goes to a Parcel, and compareTo ranks every pair as equal.
 */
package cn.uc.un.sdk.core.common.bean;

import android.os.Parcel;

public class BaseBean implements Comparable {
    public int listItemType = 0;
    public int selectedIndex = -1;
    public int flags = 0;

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int i) {
        dest.writeInt(this.listItemType);
    }

    @Override
    public String toString() {
        return "SDKBaseBean [listItemType=" + listItemType + "]";
    }

    @Override
    public int compareTo(Object another) {


        return 0;
    }

}
