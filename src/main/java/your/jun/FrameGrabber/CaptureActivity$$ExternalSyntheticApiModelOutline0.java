/*
 * Declares an empty final class with no fields or methods, so nothing in it runs.
 */
package your.jun.FrameGrabber;

public final class CaptureActivity$$ExternalSyntheticApiModelOutline0 {
}
