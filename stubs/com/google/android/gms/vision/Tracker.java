package com.google.android.gms.vision;

/** Stand-in for Mobile Vision's Tracker: follows one item while it stays in view. */
public abstract class Tracker<T> {

    public void onNewItem(int id, T item) {
    }

    public void onUpdate(Detector.Detections<T> detections, T item) {
    }

    public void onMissing(Detector.Detections<T> detections) {
    }

    public void onDone() {
    }
}
