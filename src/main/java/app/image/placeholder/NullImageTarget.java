/*
 * Empty ImageHandler implementation that declares no members of its own.
 */
package app.image.placeholder;

public final class NullImageTarget implements ImageHandler {
}
