package app.image.placeholder;

/**
 * Marker type of the image placeholders; it declares no members.
 */
public interface ImageHandler {
}
