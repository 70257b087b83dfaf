package app.settings;

public interface RangeCallback {
    void onValuesChanged(long bookmarkID, int initialRange, int endingRange, long id, long timeStamp, int type);

}
