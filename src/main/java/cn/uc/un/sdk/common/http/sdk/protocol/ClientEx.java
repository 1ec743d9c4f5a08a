package cn.uc.un.sdk.common.http.sdk.protocol;

/**
 * Client extension data; the portal only creates it.
 */
public class ClientEx {
}
