package app.relight;

/**
 * A parser of one tagged segment of the relight JPEG trailer (depth map, relight info,
 * blurred image); the decoder picks one per segment tag.
 */
interface SegmentParser {
}
