/*
 * Plain holder for one storage volume's path, its total, used and available sizes kept as strings,
 * and an extended-card flag; toString prints every field in brackets for logging.
 */
package cn.uc.un.sdk.core.common.storage;

public final class SdCardInfo {
    //SDCard路径
    public String path;
    public String totalSize;
    public String usedSize;
    public String availableSize;
    public Boolean isExtendsSD;

    @Override
    public final String toString() {
        return "SdCardInfo [path=" + path + ", totalSize=" + totalSize
                + ", usedSize=" + usedSize + ", availableSize=" + availableSize
                + ", isExtendsSD=" + isExtendsSD + "]";
    }
}
