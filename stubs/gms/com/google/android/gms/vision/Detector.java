// Stand-in for Google Play services' vision Detector (not served by any package registry).
// It keeps the processor it is given; detections handed to receiveDetections reach it as the
// camera would hand them.
package com.google.android.gms.vision;

import android.util.SparseArray;

public class Detector<T> {
    private Processor<T> processor;

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    /** Lets the processor go, releasing it first. */
    public void release() {
        if (processor != null) {
            processor.release();
            processor = null;
        }
    }

    /** Hands detections to the processor, as a running camera source does with each frame. */
    public void receiveDetections(Detections<T> detections) {
        if (processor != null) {
            processor.receiveDetections(detections);
        }
    }

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {
        private final SparseArray<T> items;

        public Detections(SparseArray<T> items) {
            this.items = items;
        }

        public SparseArray<T> getDetectedItems() {
            return items;
        }
    }
}
