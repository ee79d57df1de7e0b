package com.google.android.gms.vision;

import android.util.SparseArray;

/** Stand-in for Mobile Vision's Detector (a service on the phone, not here): finds items in camera frames and hands them to its processor. */
public abstract class Detector<T> {

    private Processor<T> processor;

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    /** Detects the items of one NV21 frame and hands them on to the processor. */
    public void receiveFrame(byte[] nv21, int width, int height) {
        // Takes raw NV21 bytes; the library's receiveFrame takes a Frame.
        processor.receiveDetections(new Detections<T>(detect(nv21, width, height)));
    }

    /** The items found in one frame, keyed by tracking id. */
    public abstract SparseArray<T> detect(byte[] nv21, int width, int height);

    public interface Processor<T> {
        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {
        private final SparseArray<T> items;

        Detections(SparseArray<T> items) {
            this.items = items;
        }

        public SparseArray<T> getDetectedItems() {
            return items;
        }
    }
}
