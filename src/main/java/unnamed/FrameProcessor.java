package unnamed;

/**
 * Work done on a received video frame; Backends.FrameListener.onProcessResult hands on its result.
 */
public class FrameProcessor {
    public static class Result {
    }
}
