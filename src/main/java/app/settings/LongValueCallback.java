package app.settings;

public interface LongValueCallback {
    public void setMinimum(long minimum);

    public void setMaximum(long maximum);

    public void setOffset(long offset);

    public void setDuration(long duration);

    public void setTimestamp(long timestamp);
}
