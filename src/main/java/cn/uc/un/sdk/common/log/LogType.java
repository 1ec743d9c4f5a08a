/*
 * Each constant's name is stored in kept entries and matched when LogUploader picks which to send.
 */
package cn.uc.un.sdk.common.log;

/**
 * Kinds of log entries kept for upload.
 */
public enum LogType {
    ERROR
}
