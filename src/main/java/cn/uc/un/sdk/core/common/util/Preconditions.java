package cn.uc.un.sdk.core.common.util;

/**
 * 方法参数、状态校验工具类
 */
public final class Preconditions {

	/**
	 * Ensures that an object reference passed is not null. This method throws an Error
	 * in case the object reference is null.
	 * @param reference Precondition value.
	 * @param message Message text for the Error if the reference is null.
	 */
	public static void checkNotNull(Object reference, Object message) {
		// Throws Error rather than an Exception, so ordinary catch (Exception) blocks do not
		// swallow a failed check.
		checkArgument(reference != null, message);
	}

	/**
	 * Ensures that an expression involving an argument is true, otherwise throws an Error.
	 * @param expression True for successful precondition check.
	 * @param errorMessage Message text for the Error if precondition check failed.
	 */
	public static final void checkArgument(boolean expression, Object errorMessage) {
		if (!expression) {
			// A null message still fails, with an Error that has no detail text.
			if (errorMessage != null) {
				throw new Error(String.valueOf(errorMessage));
			} else {
				throw new Error();
			}
		}
	}

}
