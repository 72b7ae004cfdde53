// Stand-in for the Lakala cloud POS track data of a swiped card (no registry serves it).
package com.lkl.cloudpos.aidl.magcard;

public class TrackData {
    private final String secondTrackData;

    public TrackData(String secondTrackData) {
        this.secondTrackData = secondTrackData;
    }

    public String getSecondTrackData() {
        return secondTrackData;
    }
}
