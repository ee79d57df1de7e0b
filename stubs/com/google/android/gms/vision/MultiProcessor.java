package com.google.android.gms.vision;

import android.util.SparseArray;

/** Stand-in for Mobile Vision's MultiProcessor: one tracker per tracked item, told when it comes, stays and goes. */
public class MultiProcessor<T> implements Detector.Processor<T> {

    private final Factory<T> factory;
    private final SparseArray<Tracker<T>> trackers = new SparseArray<>();

    MultiProcessor(Factory<T> factory) {
        this.factory = factory;
    }

    @Override
    public void receiveDetections(Detector.Detections<T> detections) {
        SparseArray<T> items = detections.getDetectedItems();
        for (int i = trackers.size() - 1; i >= 0; i--) {
            // One frame without the item ends its tracker in this stub, unlike Mobile Vision,
            // which calls onMissing and waits a few frames before onDone.
            if (items.indexOfKey(trackers.keyAt(i)) < 0) {
                trackers.valueAt(i).onMissing(detections);
                trackers.valueAt(i).onDone();
                trackers.removeAt(i);
            }
        }
        for (int i = 0; i < items.size(); i++) {
            Tracker<T> tracker = trackers.get(items.keyAt(i));
            if (tracker == null) {
                tracker = factory.create(items.valueAt(i));
                trackers.put(items.keyAt(i), tracker);
                tracker.onNewItem(items.keyAt(i), items.valueAt(i));
            } else {
                tracker.onUpdate(detections, items.valueAt(i));
            }
        }
    }

    public interface Factory<T> {
        Tracker<T> create(T item);
    }

    public static class Builder<T> {
        private final Factory<T> factory;

        public Builder(Factory<T> factory) {
            this.factory = factory;
        }

        public MultiProcessor<T> build() {
            return new MultiProcessor<>(factory);
        }
    }
}
